/*
 * Hides Stream's menu button layout when the animation it listens to ends; start and repeat events
 * do nothing.
 */
package com.garvofen.att.codescanner;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements
Animation.AnimationListener {
        /** Stream. */
        final Stream owner;

        /**
         * Constructor.
         * 
         * @param owner
         *            Stream.
         */
        VisibilityAnimationListener(final Stream owner) {
                this.owner = owner;
        }

        @Override
        public void onAnimationEnd(final Animation pA) {
                // GONE also releases the layout's space, unlike INVISIBLE.
                this.owner.menuButtonsLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(final Animation pA) {
                // Nothing.
        }

        @Override
        public void onAnimationStart(final Animation pA) {
                // Nothing.
        }
}
