/*
 * Vector that can sort its elements in place with a Comparator.
 */
package com.garvofen.decoder.compatibility;

import java.util.Vector;

public class ExtendedVector extends Vector {

    /**
     * Stable sort of the elements in the order the comparator gives.
     */
    public synchronized void sort(final Comparator comparator) {
        java.util.Arrays.sort(elementData, 0, elementCount, new java.util.Comparator() {
            public int compare(Object obj1, Object obj2) {
                return comparator.compare(obj1, obj2);
            }
        });
    }
}
