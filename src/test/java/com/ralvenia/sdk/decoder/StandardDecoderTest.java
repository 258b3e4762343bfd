/*
 * Decoding behind the keys: a grey camera frame through StandardDecoder, which has no native
 * library here and so runs the Java engine on its decoder thread, to the Tag its callback reports,
 * one test per symbology, then a frame without a code.
 */
package com.ralvenia.sdk.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.garvofen.decoder.CodeFrames;
import com.google.zxing.BarcodeFormat;
import com.ralvenia.sdk.decoder.Decoder.DecodeResult;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StandardDecoderTest {

    private final StandardDecoder decoder = new StandardDecoder();
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    @After
    public void shutdown() {
        decoder.shutdown();
    }

    /** Decodes the frame as the scan screen does (decode and viewfinder areas set) and waits for the callback. */
    private Tag decode(byte[] frame, DecodeResult expected) throws Exception {
        assertTrue(decoder.initialize());
        decoder.setDecodeResultCallback((decodeResult, tag) -> results.add(new Object[] { decodeResult, tag }));
        decoder.setDecodeArea(new Rect(80, 40, 560, 440));
        decoder.setViewfinderArea(new Rect(120, 80, 520, 400));
        long end = System.currentTimeMillis() + 5000;
        // The decoder thread makes its handler asynchronously; decode refuses frames until then.
        while (!decoder.decode(frame, CodeFrames.WIDTH, CodeFrames.HEIGHT)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Object[] result = results.poll(30, TimeUnit.SECONDS);
        assertEquals(expected, result[0]);
        return (Tag) result[1];
    }

    private void assertDecodes(BarcodeFormat format, String text, BarcodeType type) throws Exception {
        Tag tag = decode(CodeFrames.frame(format, text), DecodeResult.SUCCESSFUL);
        assertEquals(type, tag.getBarcodeType());
        assertEquals(text, tag.getRawBarcode());
    }

    @Test
    public void qrCode() throws Exception {
        assertDecodes(BarcodeFormat.QR_CODE, "http://example.com/scan?id=42", BarcodeType.QRCODE);
    }

    @Test
    public void dataMatrix() throws Exception {
        assertDecodes(BarcodeFormat.DATA_MATRIX, "Lot 2024-17 Box 5", BarcodeType.DATAMATRIX);
    }

    @Test
    public void ean13() throws Exception {
        assertDecodes(BarcodeFormat.EAN_13, "5901234123457", BarcodeType.BARCODE_1D);
    }

    @Test
    public void ean8() throws Exception {
        assertDecodes(BarcodeFormat.EAN_8, "96385074", BarcodeType.BARCODE_1D);
    }

    @Test
    public void upcA() throws Exception {
        assertDecodes(BarcodeFormat.UPC_A, "036000291452", BarcodeType.BARCODE_1D);
    }

    @Test
    public void frameWithoutCode() throws Exception {
        assertNull(decode(CodeFrames.blank(), DecodeResult.FAILED));
    }

    /** Shut down before its thread has made its handler, the decoder still lets that thread end. */
    @Test
    public void shutdownRightAfterInitializeEndsTheThread() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 10; i++) {
            assertTrue(decoder.initialize());
            decoder.shutdown();
        }
        long end = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getClass().getName().endsWith("$DecoderThread")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
                assertFalse("decoder thread still running", thread.isAlive());
            }
    }
}
