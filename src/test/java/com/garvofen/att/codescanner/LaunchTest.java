/*
 * The launch chain from the launcher Ralvenia: the first launch through terms, profile and tutorial
 * to the scan screen, leaving from the terms, and later launches through the splash with its launch
 * counters and the profile reminder.
 */
package com.garvofen.att.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvofen.one.screen.ScreenProfile;
import com.garvofen.one.screen.ScreenSplash;
import com.garvofen.one.screen.ScreenTermsAndConditions;
import com.garvofen.one.screen.ScreenTutorial;
import com.garvofen.one.screen.Stream;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationParameters;
import com.garvofen.switcher.ApplicationProfile;
import com.ralvenia.sdk.premium.management.SdkProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void shutdown() {
        ApplicationDataHolder.Instance_2().shutdown();
    }

    /** The screens from the given one on; the profile is filled in with zip code, year of birth and gender. */
    private static List<Class<?>> walk(Activity screen) {
        List<Class<?>> screens = new ArrayList<Class<?>>();
        for (; screen != null && screens.size() < 10; screen = StartRun.next(screen, true)) {
            screens.add(screen.getClass());
            if (screen instanceof ScreenProfile) {
                ((EditText) screen.findViewById(R.id.screen_profile_form_zipcode_edittext)).setText("75011");
                ((Spinner) screen.findViewById(R.id.screen_profile_form_age_spinner)).setSelection(30);
                ((RadioButton) screen.findViewById(R.id.screen_profile_form_gender_female_radiobutton)).setChecked(true);
            }
        }
        return screens;
    }

    /** Parameters as a former launch left them: terms accepted, the profile shown once and not activated. */
    private static ApplicationParameters launchedBefore(int launchesWithoutProfile) {
        ApplicationDataHolder holder = ApplicationDataHolder.Instance_2();
        holder.initialize(RuntimeEnvironment.getApplication(), 100);
        holder.getParameters().setFirstLaunch(false);
        holder.getParameters().setNumLaunchesWithoutActivatedProfile(launchesWithoutProfile);
        holder.getProfile().setDisplayedOnce(true);
        holder.getProfile().setActivated(false);
        return holder.getParameters();
    }

    @Test
    public void firstLaunchGoesThroughTermsProfileAndTutorialToTheScanScreen() {
        List<Class<?>> screens = walk(Robolectric.buildActivity(Ralvenia.class).setup().get());

        assertEquals(Arrays.<Class<?>>asList(Ralvenia.class, ScreenSplash.class, ScreenTermsAndConditions.class,
                ScreenProfile.class, ScreenTutorial.class, Stream.class), screens);
        ApplicationProfile profile = ApplicationDataHolder.Instance_2().getProfile();
        assertFalse(ApplicationDataHolder.Instance_2().getParameters().isFirstLaunch());
        assertTrue(profile.isDisplayedOnce());
        assertEquals("75011", profile.getZipcode());
        assertEquals(30, profile.getYearOfBirth());
        assertEquals(SdkProfile.Gender.Female, profile.getGender());
    }

    @Test
    public void termsCancelLeavesTheApp() {
        Activity terms = Robolectric.buildActivity(ScreenTermsAndConditions.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            terms.findViewById(R.id.screen_terms_cancel_button).performClick();
            throw new AssertionError("cancel did not leave");
        } catch (SecurityException left) {
            assertEquals("exit 0", left.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void laterLaunchCountsItAndGoesFromTheSplashToTheScanScreen() {
        ApplicationParameters parameters = launchedBefore(0);
        parameters.setNumberOfLaunches(3);

        List<Class<?>> screens = walk(Robolectric.buildActivity(Ralvenia.class).setup().get());

        assertEquals(Arrays.<Class<?>>asList(Ralvenia.class, ScreenSplash.class, Stream.class), screens);
        assertEquals(4, parameters.getNumberOfLaunches());
        assertEquals(1, parameters.getNumLaunchesWithoutActivatedProfile());
    }

    @Test
    public void tenthLaunchWithoutProfileShowsTheProfileReminder() {
        launchedBefore(9);

        StartRun.next(Robolectric.buildActivity(Ralvenia.class).setup().get(), false);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.profile_nag_text), message.getText().toString());
    }
}
