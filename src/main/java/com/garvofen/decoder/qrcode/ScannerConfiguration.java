/*
 * Marker for the QR code scanner's configuration.
 */
package com.garvofen.decoder.qrcode;

interface ScannerConfiguration {
}
