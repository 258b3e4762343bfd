/*
 * Draws a code with ZXing into a 640x480 grey frame, one byte of luminance per pixel as the
 * camera's Y plane gives it: dark modules on a light background, centred, with a quiet zone.
 */
package com.garvofen.decoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Arrays;
import java.util.Collections;

public final class CodeFrames {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private CodeFrames() {
    }

    /** A frame of one grey level, holding no code. */
    public static byte[] blank() {
        byte[] frame = new byte[WIDTH * HEIGHT];
        Arrays.fill(frame, (byte) 180);
        return frame;
    }

    /**
     * 2D codes get 6 pixels per module; 1D barcodes get 3 pixels per module and bars 150 pixels
     * high.
     */
    public static byte[] frame(BarcodeFormat format, String text) throws Exception {
        boolean is2d = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX;
        BitMatrix code = new MultiFormatWriter().encode(text, format, 0, 0,
                Collections.singletonMap(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE));
        int sx = is2d ? 6 : 3;
        int sy = is2d ? 6 : 150 / code.getHeight();
        byte[] frame = blank();
        int left = (WIDTH - code.getWidth() * sx) / 2;
        int top = (HEIGHT - code.getHeight() * sy) / 2;
        for (int y = 0; y < code.getHeight() * sy; y++)
            for (int x = 0; x < code.getWidth() * sx; x++)
                if (code.get(x / sx, y / sy))
                    frame[(top + y) * WIDTH + left + x] = (byte) 40;
        return frame;
    }
}
