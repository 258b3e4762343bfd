/*
 * Access to finder patterns by corner (see CornersEnumeration).
 */
package com.garvofen.decoder.qrcode;

interface PatternAccess extends CornersEnumeration {
}
