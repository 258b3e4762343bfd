/*
 * Marker for the 1D barcode scanner's configuration.
 */
package com.garvofen.decoder.barcode;

interface ScannerConfiguration {
}
