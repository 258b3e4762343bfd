/*
 * A scanners kit covering QR code (type 0), DataMatrix (type 1) and 1D barcodes (type 2).
 */
package com.garvofen.decoder.common.decoder;

public interface QRDM1DScannersKit extends ScannersKit {
}
