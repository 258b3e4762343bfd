/*
 * Marker for configuration shared by the image-based scanners.
 */
package com.garvofen.decoder.common.decoder;

public interface CommonScannerConfiguration {
}
