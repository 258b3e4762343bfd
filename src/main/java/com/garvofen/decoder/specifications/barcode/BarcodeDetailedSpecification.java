/*
 * Marker for the EAN/UPC symbol structure (GS1 General Specifications, ISO/IEC 15420) that the
 * 1D barcode classes follow.
 */
package com.garvofen.decoder.specifications.barcode;

public interface BarcodeDetailedSpecification {
}
