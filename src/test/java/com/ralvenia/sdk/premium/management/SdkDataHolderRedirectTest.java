/*
 * Test of the redirect URL that the app's data holder builds (SdkDataHolder.loadRedirectUrl) and
 * opens through the stand-in server of stubs/ (started on the port of custom_server_request_url):
 * it carries the content and the parameters the code adds, the profile values only while the
 * profile is activated, and the server sends the browser on to the content. Also the hour it
 * stores with a scan.
 */
package com.ralvenia.sdk.premium.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.garvofen.att.codescanner.R;
import com.garvofen.server.StandInServer;
import com.garvofen.switcher.ApplicationDataHolder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkDataHolderRedirectTest {

    private static final String CONTENT = "http://example.com/page?a=1&b=2";

    @Test
    public void redirectCarriesContentAndProfileOnlyWhenActivated() throws Exception {
        ApplicationDataHolder holder = ApplicationDataHolder.Instance_2();
        holder.shutdown();
        holder.initialize(RuntimeEnvironment.getApplication(), 100);
        holder.getProfile().setGender(SdkProfile.Gender.Female);
        holder.getProfile().setZipcode("75011");
        holder.getProfile().setYearOfBirth(30);

        holder.getProfile().setActivated(false);
        Uri off = Uri.parse(holder.loadRedirectUrl(CONTENT, "qr", "web", false, false));
        assertEquals("", off.getQueryParameter("gen"));
        assertEquals("", off.getQueryParameter("zipcode"));
        assertEquals("", off.getQueryParameter("age"));

        holder.getProfile().setActivated(true);
        String url = holder.loadRedirectUrl(CONTENT, "qr", "web", false, false);
        Uri on = Uri.parse(url);
        assertEquals(CONTENT, on.getQueryParameter("cont"));
        assertEquals(holder.getParameters().getUUID(), on.getQueryParameter("uuid"));
        assertEquals("qr", on.getQueryParameter("format"));
        assertEquals("web", on.getQueryParameter("type"));
        assertEquals("android", on.getQueryParameter("os"));
        assertEquals("female", on.getQueryParameter("gen"));
        assertEquals("75011", on.getQueryParameter("zipcode"));
        assertEquals("30", on.getQueryParameter("age"));
        assertEquals(64, on.getQueryParameter("signature").length());

        String base = RuntimeEnvironment.getApplication().getString(R.string.custom_server_request_url);
        assertTrue(url.startsWith(base));
        StandInServer server = new StandInServer(Uri.parse(base).getPort(), new File(StandInServer.DEFAULT_DATA)).start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            assertEquals(CONTENT, connection.getHeaderField("Location"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void halfAnHourAfterMidnightIsHourZero() {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.JANUARY, 2, 0, 30, 0);
        assertEquals("00:30:00", SdkDataHolder.getFormattedHour(time.getTimeInMillis()));
    }
}
