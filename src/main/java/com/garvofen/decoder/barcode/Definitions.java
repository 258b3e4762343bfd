/*
 * Marker for the 1D barcode definitions the code writes as literals: barcode types 1 = UPC-A,
 * 2 = UPC-E, 3 = EAN-13, 4 = EAN-8; bar colours 1 = dark, 2 = light.
 */
package com.garvofen.decoder.barcode;

interface Definitions {
}
