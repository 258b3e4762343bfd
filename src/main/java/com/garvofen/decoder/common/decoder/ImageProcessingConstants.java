/*
 * Marker for the image-processing constants of CodeSnapshot.
 */
package com.garvofen.decoder.common.decoder;

public interface ImageProcessingConstants {
}
