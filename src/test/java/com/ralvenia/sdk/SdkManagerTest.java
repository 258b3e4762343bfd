/*
 * The SDK calls offered to a caller: SdkManager.getDecoder with the app's key gives the locked
 * SecurityDecoder, DecoderInstance takes a frame and a picture, DecodingService starts.
 */
package com.ralvenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.DecoderInstance;
import com.ralvenia.sdk.decoder.DecodingService;
import com.ralvenia.sdk.decoder.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void callerGetsTheLockedDecoderAndTheHelpersRun() {
        Decoder decoder = SdkManager.getDecoder(RuntimeEnvironment.getApplication(), "YOUR_SDK_ACCOUNT_KEY");
        assertEquals("com.ralvenia.sdk.decoder.SecurityDecoder", decoder.getClass().getName());
        assertTrue(decoder.initialize());
        assertFalse(decoder.decode(new byte[640 * 480], 640, 480));
        assertNull(decoder.parse("hello", Tag.BarcodeType.QRCODE));

        DecoderInstance instance = new DecoderInstance();
        instance.decode(new byte[64 * 48], 64, 48);
        instance.decode(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertNull(instance.getDecodedTag());

        DecodingService service = Robolectric.buildService(DecodingService.class).create().get();
        assertNull(service.onBind(new Intent(RuntimeEnvironment.getApplication(), DecodingService.class)));
    }
}
