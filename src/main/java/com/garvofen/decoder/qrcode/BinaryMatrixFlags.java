/*
 * Marker for the flag bits BinaryMatrixDecoder ORs into the module matrix (finder and separator,
 * timing, format, version and alignment modules).
 */
package com.garvofen.decoder.qrcode;

interface BinaryMatrixFlags {
}
