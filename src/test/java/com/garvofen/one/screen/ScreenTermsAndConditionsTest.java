/*
 * Tests of the terms and conditions opened to be read (not accepted), from the profile's
 * "why activate" part and from a link in the help page: both show the local HTML terms. Pausing
 * the screen leaves it alive.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTermsAndConditionsTest {

    private static final String TERMS = "file:///android_asset/complete_terms_conditions_en.html";

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
    }

    /** Opens the terms as started by the caller and checks they show the local page to read. */
    private static void assertShowsLocalTerms(Intent intent) throws Exception {
        assertEquals(ScreenTermsAndConditions.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("load", false));
        ScreenTermsAndConditions terms = Robolectric.buildActivity(ScreenTermsAndConditions.class, intent).setup().get();
        WebView web = (WebView) terms.findViewById(R.id.screen_complete_terms_conditions_webview);
        assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.screen_terms_complete_relativelayout).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.complete_term_conditions_menu_layout).getVisibility());
        terms.getAssets().open("complete_terms_conditions_en.html").close();
    }

    @Test
    public void profileViewTermsShowsLocalTerms() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenProfile.class).putExtra("load", true);
        ScreenProfile profile = Robolectric.buildActivity(ScreenProfile.class, intent).setup().windowFocusChanged(true).get();
        profile.findViewById(R.id.screen_profile_why_activate_view_terms).performClick();
        assertShowsLocalTerms(shadowOf(profile).getNextStartedActivityForResult().intent);
    }

    @Test
    public void helpTermsLinkShowsLocalTerms() throws Exception {
        ScreenHelp help = Robolectric.buildActivity(ScreenHelp.class).setup().get();
        WebView web = (WebView) help.findViewById(R.id.screen_help_webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TERMS));
        assertShowsLocalTerms(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void pausingTheTermsDoesNotDestroyThem() {
        final List<Activity> destroyed = new ArrayList<Activity>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) { destroyed.add(activity); }
        });
        Robolectric.buildActivity(ScreenTermsAndConditions.class).setup().pause();
        assertTrue(destroyed.isEmpty());
    }
}
