/*
 * Owner of the finder patterns (TPattern): it lends them its shared scratch buffers.
 */
package com.garvofen.decoder.qrcode;

interface PatternsOwner {

    int[] getIntBuffer();

    float[] getFloatBuffer();

    Object[] getObjectBuffer();
}
