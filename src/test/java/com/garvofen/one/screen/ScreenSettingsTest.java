/*
 * Tests of the settings screen: each switch is saved and read back on the next start, and with
 * location on, LocationService hands the device's position to the data holder, keeping the
 * more accurate fix.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.garvofen.att.codescanner.R;
import com.garvofen.one.utils.LocationService;
import com.garvofen.switcher.ApplicationDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenSettingsTest {

    private static final int[] SWITCHES = {
        R.id.screen_settings_history_autoupdate_checkbox, R.id.screen_settings_sound_checkbox,
        R.id.screen_settings_vibrate_checkbox, R.id.screen_settings_location_checkbox,
        R.id.screen_settings_web_confirm_checkbox, R.id.screen_settings_vcard_confirm_checkbox };

    @Before
    public void setUp() {
        startApplication();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static void startApplication() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
    }

    private static boolean[] states(ScreenSettings screen) {
        boolean[] res = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; ++i) {
            res[i] = ((CheckBox) screen.findViewById(SWITCHES[i])).isChecked();
        }
        return res;
    }

    @Test
    public void eachSwitchIsSavedAndReadBackOnNextStart() {
        ScreenSettings screen = Robolectric.buildActivity(ScreenSettings.class).setup().get();
        boolean[] before = states(screen);
        for (int id : SWITCHES) {
            screen.findViewById(id).performClick();
        }
        startApplication();
        boolean[] after = states(Robolectric.buildActivity(ScreenSettings.class).setup().get());
        for (int i = 0; i < SWITCHES.length; ++i) {
            assertEquals("switch " + i, !before[i], after[i]);
        }
    }

    @Test
    public void locationOnReportsPositionToDataHolder() {
        ScreenSettings screen = Robolectric.buildActivity(ScreenSettings.class).setup().get();
        CheckBox location = (CheckBox) screen.findViewById(R.id.screen_settings_location_checkbox);
        if (location.isChecked()) {
            location.performClick();
        }
        location.performClick();
        assertTrue(ApplicationDataHolder.Instance_2().getParameters().isGeolocalisationOn());

        ApplicationDataHolder.Instance_2().requestLocationUpdates(screen);
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 50, 48.85, 2.35));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.85", ApplicationDataHolder.latitude);
        assertEquals("2.35", ApplicationDataHolder.longitude);

        // at the next request, a closer fix from the network is taken, one 400 m worse is not
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10, 48.86, 2.36));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.86", ApplicationDataHolder.latitude);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 410, 48.87, 2.37));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.86", ApplicationDataHolder.latitude);

        // location off: the stopped service asks for no more fixes
        location.performClick();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 10, 45.76, 4.83));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.86", ApplicationDataHolder.latitude);
    }

    private static Location fix(String provider, float accuracy, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setAccuracy(accuracy);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
