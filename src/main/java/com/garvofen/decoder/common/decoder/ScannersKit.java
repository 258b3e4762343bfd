/*
 * A set of scanner implementations that scan results are stamped with.
 */
package com.garvofen.decoder.common.decoder;

public interface ScannersKit {
}
