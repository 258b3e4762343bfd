/*
 * The two reach receivers, reached through their manifest entries: boot starts the reach agent,
 * a push message is handed on to it with its title and text.
 */
package com.evriza.capptain.android.sdk.reach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evriza.capptain.android.sdk.CapptainMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CapptainReachTest {

    @Test
    public void bootAndPushMessageReachTheAgent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Intent push = new Intent(CapptainMessageReceiver.ACTION_MESSAGE).putExtra(CapptainMessageReceiver.EXTRA_TITLE, "News")
                .putExtra(CapptainMessageReceiver.EXTRA_MESSAGE, "New codes to scan");
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        assertTrue(shadowOf(app).hasReceiverForIntent(push));

        app.sendBroadcast(boot);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        boolean forwarded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("capptain")) {
            forwarded |= item.msg.equals("message News: New codes to scan");
        }
        assertTrue(forwarded);
    }
}
