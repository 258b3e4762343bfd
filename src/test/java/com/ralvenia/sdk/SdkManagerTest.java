/*
 * The SDK calls offered to a caller: SdkManager.getDecoder with the app's key gives the locked
 * SecurityDecoder; DecoderInstance decodes a camera frame or a picture and gives the code's Tag,
 * or none for a frame without a code.
 */
package com.ralvenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garvofen.decoder.CodeFrames;
import com.google.zxing.BarcodeFormat;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.DecoderInstance;
import com.ralvenia.sdk.decoder.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void callerGetsTheLockedDecoder() {
        Decoder decoder = SdkManager.getDecoder(RuntimeEnvironment.getApplication(), "YOUR_SDK_ACCOUNT_KEY");
        assertEquals("com.ralvenia.sdk.decoder.SecurityDecoder", decoder.getClass().getName());
        assertTrue(decoder.initialize());
        assertFalse(decoder.decode(new byte[640 * 480], 640, 480));
        assertNull(decoder.parse("hello", Tag.BarcodeType.QRCODE));
    }

    @Test
    public void decoderInstanceGivesTheTagOfAFrameOrAPicture() throws Exception {
        DecoderInstance instance = new DecoderInstance();
        instance.decode(CodeFrames.frame(BarcodeFormat.QR_CODE, "Frame text"), CodeFrames.WIDTH, CodeFrames.HEIGHT);
        assertEquals("Frame text", instance.getDecodedTag().getRawBarcode());

        byte[] grey = CodeFrames.frame(BarcodeFormat.QR_CODE, "Picture text");
        int[] pixels = new int[grey.length];
        for (int i = 0; i < grey.length; i++)
            pixels[i] = Color.rgb(grey[i] & 0xff, grey[i] & 0xff, grey[i] & 0xff);
        instance.decode(Bitmap.createBitmap(pixels, CodeFrames.WIDTH, CodeFrames.HEIGHT, Bitmap.Config.ARGB_8888));
        assertEquals("Picture text", instance.getDecodedTag().getRawBarcode());

        instance.decode(CodeFrames.blank(), CodeFrames.WIDTH, CodeFrames.HEIGHT);
        assertNull(instance.getDecodedTag());
    }
}
