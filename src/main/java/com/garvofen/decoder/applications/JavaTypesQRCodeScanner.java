/*
 * Adds a way to read a QR code scan result as a long, packing up to eight result bytes with the
 * first byte lowest.
 */
package com.garvofen.decoder.applications;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.qrcode.QRCodeScanner;

/**
 *  QRCode scanner that can return its result as Java types.
 */
public class JavaTypesQRCodeScanner extends QRCodeScanner {

    /**
     * Use this function to get QRCode result as a long value. The result bytes are combined with the
     * first byte as the lowest one, so the result arrays bigger than 8 (sizeof(long)) elements are not
     * allowed. In the case of invalid data formats, Illegal format exception is generated
     *
     * @return result as a long value
     */
    public long getResultAsLong() throws IllegalDataFormatException {

        // This check runs before the byte conversion, so a scanner with no result fails with
        // IllegalStateException rather than with a format error.
        if (result == null)
            throw new IllegalStateException("Last search attempt was unsuccessful. Scanner does does not have result.");

        byte[] preResult = getResultAsByteArray();
        if (preResult == null || preResult.length == 0 || preResult.length > 8) {
            throw new IllegalDataFormatException("QRCode does not contains properly encoded long value");
        }

        long rslt = 0;
        // The loop walks from the last byte down to index 1, shifting left by 8 after each one.
        // Masking with 0xff stops negative bytes from sign-extending. For bytes {0x01, 0x02}, step
        // i=1 gives 0x02, which shifts to 0x200; the return then ORs in byte 0, giving 0x201.
        for (int i = preResult.length - 1; i > 0; --i) {
            rslt |= ((long) preResult[i]) & 0x000000ff;
            rslt <<= 8;
        }

        return rslt | (((long) preResult[0]) & 0xff);
    }
}
