package com.garvofen.att.codescanner;

import android.view.View;
import android.view.animation.Animation;

/**
 * Only the end of the animation is handled.
 */
final class StreamAnimationListener implements Animation.AnimationListener {
    final Stream stream;

    StreamAnimationListener(Stream stream) {
        this.stream = stream;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // View.GONE hides the view and frees its layout space once the animation ends.
        stream.animatedView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
