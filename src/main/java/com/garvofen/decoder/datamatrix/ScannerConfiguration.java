/*
 * Marker for the DataMatrix scanner's configuration.
 */
package com.garvofen.decoder.datamatrix;

interface ScannerConfiguration {
}
