/*
 * The pure-Java engine as StandardDecoder drives it (all three decoders, decode of a grey frame,
 * getDecodedString, getCodeType): one test per symbology, a frame without a code, and the checks
 * the scanners make on bad input.
 */
package com.garvofen.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvofen.decoder.barcode.BarcodeScanner;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.CommonCodesScanner;
import com.garvofen.decoder.common.decoder.ICodeScanner;
import com.garvofen.decoder.datamatrix.DatamatrixScanner;
import com.garvofen.decoder.qrcode.QRCodeScanner;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;

public class JavaDecoderTest {

    private final JavaDecoder decoder = new JavaDecoder();

    {
        decoder.setDecodersToUse(JavaDecoder.AvailableDecoders.DECODER_QR | JavaDecoder.AvailableDecoders.DECODER_DM | JavaDecoder.AvailableDecoders.DECODER_1D);
    }

    private void assertDecodes(BarcodeFormat format, String text, int codeType) throws Exception {
        assertTrue(decoder.decode(CodeFrames.frame(format, text), CodeFrames.WIDTH, CodeFrames.HEIGHT));
        assertEquals(text, decoder.getDecodedString());
        assertEquals(codeType, decoder.getCodeType());
    }

    @Test
    public void qrCode() throws Exception {
        assertDecodes(BarcodeFormat.QR_CODE, "http://example.com/scan?id=42", JavaDecoder.AvailableDecoders.DECODER_QR);
    }

    @Test
    public void dataMatrix() throws Exception {
        assertDecodes(BarcodeFormat.DATA_MATRIX, "Lot 2024-17 Box 5", JavaDecoder.AvailableDecoders.DECODER_DM);
    }

    /** Upper-case C40 text ("ZZ" ends each triplet), a Macro 05 message and Latin-1 text come back whole. */
    @Test
    public void dataMatrixC40MacroAndLatin1Text() throws Exception {
        assertDecodes(BarcodeFormat.DATA_MATRIX, "ZZZZZZZZZZZZ", JavaDecoder.AvailableDecoders.DECODER_DM);
        assertDecodes(BarcodeFormat.DATA_MATRIX, "[)>\u001E05\u001DABC123\u001E\u0004", JavaDecoder.AvailableDecoders.DECODER_DM);
        assertDecodes(BarcodeFormat.DATA_MATRIX, "caf\u00e9", JavaDecoder.AvailableDecoders.DECODER_DM);
    }

    @Test
    public void ean13() throws Exception {
        assertDecodes(BarcodeFormat.EAN_13, "5901234123457", JavaDecoder.AvailableDecoders.DECODER_1D);
    }

    @Test
    public void ean8() throws Exception {
        assertDecodes(BarcodeFormat.EAN_8, "96385074", JavaDecoder.AvailableDecoders.DECODER_1D);
    }

    @Test
    public void upcA() throws Exception {
        assertDecodes(BarcodeFormat.UPC_A, "036000291452", JavaDecoder.AvailableDecoders.DECODER_1D);
    }

    /** A frame without a code clears the previous frame's result. */
    @Test
    public void frameWithoutCode() throws Exception {
        assertDecodes(BarcodeFormat.QR_CODE, "first", JavaDecoder.AvailableDecoders.DECODER_QR);
        assertFalse(decoder.decode(CodeFrames.blank(), CodeFrames.WIDTH, CodeFrames.HEIGHT));
        assertNull(decoder.getDecodedString());
        assertEquals(0, decoder.getCodeType());
    }

    /** A frame shorter than width x height fails in every scanner, and decode still returns. */
    @Test
    public void shortFrame() {
        assertFalse(decoder.decode(new byte[100], CodeFrames.WIDTH, CodeFrames.HEIGHT));
        assertNull(decoder.getDecodedString());
    }

    @Test
    public void scannerChecks() throws Exception {
        byte[] frame = CodeFrames.blank();
        ICodeScanner[] scanners = { new QRCodeScanner(), new DatamatrixScanner(), new BarcodeScanner() };
        for (ICodeScanner scanner : scanners) {
            try {
                scanner.scan(frame, CodeFrames.WIDTH, CodeFrames.HEIGHT, CodeSnapshot.IMAGE_TYPE_8);
                fail("scan before init: " + scanner);
            } catch (IllegalStateException expected) {
            }
            scanner.init();
            try {
                scanner.scan(frame, CodeFrames.WIDTH, CodeFrames.HEIGHT, 7);
                fail("unknown image type: " + scanner);
            } catch (IllegalArgumentException expected) {
            }
            assertFalse(scanner.scan(frame, CodeFrames.WIDTH, CodeFrames.HEIGHT, CodeSnapshot.IMAGE_TYPE_8));
            try {
                scanner.getScanResultAsString();
                fail("result of a failed scan: " + scanner);
            } catch (IllegalStateException expected) {
            }
        }
        CommonCodesScanner common = new CommonCodesScanner();
        common.init();
        assertFalse(common.wasCodeFound());
        assertFalse(common.scan(frame, CodeFrames.WIDTH, CodeFrames.HEIGHT, CodeSnapshot.IMAGE_TYPE_8));
        try {
            new QRCodeScanner().init(10);
            fail("attempts count 10");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new DatamatrixScanner().init(0);
            fail("attempts count 0");
        } catch (IllegalArgumentException expected) {
        }
    }
}
