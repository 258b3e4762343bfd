/*
 * Test of the tutorial's stepping: next and previous move through the four pages and the buttons
 * of the first, middle and last pages follow.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.garvofen.att.codescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTutorialTest {

    /** Visibility of previous, next and finish. */
    private static String buttons(ScreenTutorial tutorial) {
        String res = "";
        for (int id : new int[] { R.id.screen_tutorial_prev_button, R.id.screen_tutorial_next_button, R.id.screen_tutorial_finish_button }) {
            res += tutorial.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return res;
    }

    @Test
    public void pagesStepForwardAndBack() {
        ScreenTutorial tutorial = Robolectric.buildActivity(ScreenTutorial.class).setup().get();
        View next = tutorial.findViewById(R.id.screen_tutorial_next_button);
        View prev = tutorial.findViewById(R.id.screen_tutorial_prev_button);
        assertEquals("010", buttons(tutorial));
        assertNotNull(((ImageView) tutorial.findViewById(R.id.screen_tutorial_page)).getDrawable());

        next.performClick();
        assertEquals("110", buttons(tutorial));
        next.performClick();
        next.performClick();
        assertEquals("101", buttons(tutorial));
        prev.performClick();
        assertEquals("110", buttons(tutorial));
        prev.performClick();
        prev.performClick();
        assertEquals("010", buttons(tutorial));
    }
}
