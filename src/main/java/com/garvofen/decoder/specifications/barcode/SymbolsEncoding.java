/*
 * EAN/UPC symbol character encoding from the GS1 General Specifications (ISO/IEC 15420). Each
 * digit is 7 modules wide in 4 elements; number set A (odd parity) and B (even parity) start with
 * a light element, number set C (right half) with a dark one. Colours: 1 = dark, 2 = light.
 */
package com.garvofen.decoder.specifications.barcode;

public interface SymbolsEncoding {
    /**
     * Element widths in modules of the digits 0..9 in number set A.
     */
    byte[][] ElementWidth_TABLE_A = new byte[][] {
            {3, 2, 1, 1}, // 0
            {2, 2, 2, 1}, // 1
            {2, 1, 2, 2}, // 2
            {1, 4, 1, 1}, // 3
            {1, 1, 3, 2}, // 4
            {1, 2, 3, 1}, // 5
            {1, 1, 1, 4}, // 6
            {1, 3, 1, 2}, // 7
            {1, 2, 1, 3}, // 8
            {3, 1, 1, 2}  // 9
    };

    /**
     * Number set B: the widths of set A in reverse order.
     */
    byte[][] ElementWidth_TABLE_B = new byte[][] {
            {1, 1, 2, 3}, // 0
            {1, 2, 2, 2}, // 1
            {2, 2, 1, 2}, // 2
            {1, 1, 4, 1}, // 3
            {2, 3, 1, 1}, // 4
            {1, 3, 2, 1}, // 5
            {4, 1, 1, 1}, // 6
            {2, 1, 3, 1}, // 7
            {3, 1, 2, 1}, // 8
            {2, 1, 1, 3}  // 9
    };

    /**
     * Number set C: the widths of set A with the colours swapped.
     */
    byte[][] ElementWidth_TABLE_C = ElementWidth_TABLE_A;

    /**
     * Element colours of every digit in number sets A and B: light, dark, light, dark.
     */
    byte[][] ElementColor_TABLE_A_B = new byte[][] {
            {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1},
            {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}
    };

    /**
     * Element colours of every digit in number set C: dark, light, dark, light.
     */
    byte[][] ElementColor_TABLE_C = new byte[][] {
            {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2},
            {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}
    };

    /**
     * EAN-13: number sets (1 = A, 2 = B) of the six left-half digits for each leading digit 0..9,
     * which the symbol encodes only this way.
     */
    int[][] Number13ForEANTable = new int[][] {
            {1, 1, 1, 1, 1, 1}, // 0
            {1, 1, 2, 1, 2, 2}, // 1
            {1, 1, 2, 2, 1, 2}, // 2
            {1, 1, 2, 2, 2, 1}, // 3
            {1, 2, 1, 1, 2, 2}, // 4
            {1, 2, 2, 1, 1, 2}, // 5
            {1, 2, 2, 2, 1, 1}, // 6
            {1, 2, 1, 2, 1, 2}, // 7
            {1, 2, 1, 2, 2, 1}, // 8
            {1, 2, 2, 1, 2, 1}  // 9
    };

    /**
     * UPC-E with number system 0: number sets (1 = A, 2 = B) of the six digits for each check
     * digit 0..9.
     */
    int[][] Number12ForUPCETable = new int[][] {
            {2, 2, 2, 1, 1, 1}, // 0
            {2, 2, 1, 2, 1, 1}, // 1
            {2, 2, 1, 1, 2, 1}, // 2
            {2, 2, 1, 1, 1, 2}, // 3
            {2, 1, 2, 2, 1, 1}, // 4
            {2, 1, 1, 2, 2, 1}, // 5
            {2, 1, 1, 1, 2, 2}, // 6
            {2, 1, 2, 1, 2, 1}, // 7
            {2, 1, 2, 1, 1, 2}, // 8
            {2, 1, 1, 2, 1, 2}  // 9
    };
}
