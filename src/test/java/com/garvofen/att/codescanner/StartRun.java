/*
 * The start command (README): runs the program under Robolectric as its host. It creates the
 * launcher Ralvenia and follows each screen that it opens (Robolectric's next started activity),
 * printing each screen's class and the texts that it shows. Where a screen waits for the user, it
 * presses the button that goes on: accept the terms, save the profile, next or finish in the tutorial.
 * Its name ends in neither Test nor Tests, so `mvn test` leaves it out; run it by name.
 */
package com.garvofen.att.codescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    private static final String[] GO_ON = { "screen_terms_accept_button", "screen_profile_form_save_button",
            "screen_tutorial_next_button", "screen_tutorial_finish_button" };

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(Ralvenia.class).setup().get();
        for (int step = 0; screen != null && step < 12; step++) {
            System.out.println("== " + screen.getClass().getName() + " " + texts(screen));
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("   dialog " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            }
            screen = next(screen, true);
        }
    }

    /** Screens started for a result, with the screen that waits for it and the intent that started them. */
    private static final Map<Activity, Object[]> CALLERS = new HashMap<Activity, Object[]>();
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<Activity, ActivityController<?>>();

    /**
     * The screen that the given one opens next, pressing its go-on button if the user is awaited;
     * a screen that finishes hands its result to the screen that started it for one.
     */
    static Activity next(Activity screen, boolean press) {
        for (int wait = 0; wait < 100; wait++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started.intent).setup();
                    Activity opened = controller.get();
                    CONTROLLERS.put(opened, controller);
                    if (started.requestCode >= 0) {
                        CALLERS.put(opened, new Object[] { screen, started.intent });
                    }
                    return opened;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Object[] caller = CALLERS.get(screen);
            if (screen.isFinishing() && caller != null) {
                CALLERS.remove(screen);
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                screen = (Activity) caller[0];
            }
            if (press && wait % 10 == 9) {
                // The user closes a dialog that waits, and the screen has the focus again.
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    ShadowDialog.getLatestDialog().dismiss();
                }
                if (CONTROLLERS.containsKey(screen)) {
                    CONTROLLERS.get(screen).windowFocusChanged(true);
                }
                for (String name : GO_ON) {
                    View button = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
                    if (button != null && button.isShown()) {
                        button.performClick();
                    }
                }
            }
        }
        return null;
    }

    /** The texts that a screen shows, in layout order. */
    static List<String> texts(Object screen) {
        List<String> out = new ArrayList<String>();
        collect(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
