/*
 * Runs a set of barcode scanners over one camera frame and keeps the first successful result.
 * setDecodersToUse fills fixed slots in mDecoders (QR code, DataMatrix, 1D) from a bit mask.
 * decode then resets and tries each filled slot in slot order, recording the decoded text and a
 * code type taken from the slot's position. getDecodedString and getCodeType read back the result
 * of the latest decode call.
 */
package com.garvofen.decoder;

import com.garvofen.decoder.barcode.BarcodeScanner;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ICodeScanner;
import com.garvofen.decoder.datamatrix.DatamatrixScanner;
import com.garvofen.decoder.qrcode.QRCodeScanner;

/**
 *  The class is Java version 2D code scanner. Use it to scan for QR codes, DataMatrix 2D matrix
 * codes and 1D bar codes.
 */
public class JavaDecoder {

    /**
     * Slot i holds the scanner whose AvailableDecoders constant equals 1 << i: slot 0 is QR, slot
     * 1 is DataMatrix and slot 2 is 1D.
     */
    ICodeScanner[] mDecoders = new ICodeScanner[3];
    String mDecodedString = null;
    int mCodeType = 0;

    public static final class AvailableDecoders {

        /**
         * use QRCodeScanner
         */
        public static final int DECODER_QR = 1;
        /**
         * use DatamatrixScanner
         */
        public static final int DECODER_DM = 2;
        /**
         * use BarcodeScanner
         */
        public static final int DECODER_1D = 4;
    }

    /**
     * Set the set of codes will be recognized by the scanner. Set it using logical OR of constants
     * from {@link AvailableDecoders}. Decoders already in use are kept.
     *
     * @param mask
     * @return always false
     */
    public boolean setDecodersToUse(int mask) {
        boolean ret = false;
        if ((mask & AvailableDecoders.DECODER_QR) != 0) {
            // A slot that is already filled keeps its scanner, so bits left out of the mask never
            // remove one. For example, mask 5 = DECODER_QR | DECODER_1D fills slots 0 and 2.
            if (mDecoders[0] == null) mDecoders[0] = new QRCodeScanner();
        }
        if ((mask & AvailableDecoders.DECODER_DM) != 0) {
            if (mDecoders[1] == null) mDecoders[1] = new DatamatrixScanner();
        }
        if ((mask & AvailableDecoders.DECODER_1D) != 0) {
            if (mDecoders[2] == null) mDecoders[2] = new BarcodeScanner();
        }

        return ret;
    }

    /**
     * Use the method to get decoded string after scanning.
     *
     * @return string representation of scanning result or null in case of errors
     */
    public String getDecodedString() {
        return mDecodedString;
    }

    /**
     * Use the method to get the type of the decoded code after scanning.
     *
     * @return one of the {@link AvailableDecoders} constants, or 0 if nothing was decoded
     */
    public int getCodeType() {
        return mCodeType;
    }

    /**
     * The routine scans the given 2D image for a barcodes. It evaluates the enabled scanners in the
     * order QR code, DataMatrix, 1D bar code. The process will stop as soon as a code is decoded.
     *
     * @param data   byte array of pixels from the camera
     * @param width
     * @param height
     * @return the method return true if scan was successful and the string containing post-processed
     *         result. False is  returned if scan has not ended successfully or the result string can not be
     *         parsed properly
     */
    public boolean decode(byte[] data, int width, int height) {
        boolean ret = false;
        // Results are cleared first so a failed scan leaves 0 and null rather than the previous
        // frame's result.
        mCodeType = 0;
        mDecodedString = null;
        for (int i = 0; i != mDecoders.length; i++) {
            ICodeScanner scanner = mDecoders[i];

            if (scanner != null) {
                // reset the scanner before scanning
                if (scanner instanceof QRCodeScanner) {
                    ((QRCodeScanner) scanner).init(1);
                } else if (scanner instanceof DatamatrixScanner) {
                    ((DatamatrixScanner) scanner).init(1);
                } else {
                    // QR and DataMatrix scanners are reset through their own init(1); any other
                    // scanner uses the interface's init().
                    scanner.init();
                }
                // perform scanning
                try {
                    if (scanner.scan(data, width, height, CodeSnapshot.IMAGE_TYPE_8)) {
                        // The slot index becomes the type: a hit in slot 1 gives 1 << 1 = 2, which
                        // is DECODER_DM.
                        mCodeType = (1 << i);
                        mDecodedString = scanner.getScanResultAsString();
                        ret = true;
                        break;
                    }
                } catch (Throwable e) {
                    // An exception from one scanner is printed and the loop goes on to the next
                    // slot, so one failing scanner does not stop the others.
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }
}
