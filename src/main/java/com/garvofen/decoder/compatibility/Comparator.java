/*
 * Orders two objects for ExtendedVector.sort: negative, zero or positive as the first is less
 * than, equal to or greater than the second.
 */
package com.garvofen.decoder.compatibility;

public interface Comparator {
    int compare(Object obj1, Object obj2);
}
