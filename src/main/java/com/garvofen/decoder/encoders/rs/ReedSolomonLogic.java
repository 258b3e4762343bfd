/*
 * Galois-field arithmetic for Reed-Solomon coding. init keeps a caller-supplied exponent table as
 * gexp and builds the inverse table glog from it; gmult multiplies through those two tables.
 * mult_polys multiplies polynomials through the shared buffer multPolyIntermidiateBuffer. A
 * subclass must therefore set MAXDEG, allocate that buffer with at least MAXDEG*2 entries and call
 * init before any multiplication.
 */
package com.garvofen.decoder.encoders.rs;

import com.garvofen.decoder.compatibility.Arrays;

public class ReedSolomonLogic {

    protected int[] gexp;
    protected int[] glog;

    protected int NPAR;
    protected int MAXDEG;
    protected int multPolyIntermidiateBuffer[];

    protected void init(int fieldTable[]) {
        init_galois_tables(fieldTable);

    }

    protected void init_galois_tables(int fieldTable[]) {
        this.gexp = fieldTable;
        // now log
        int i, z;
        glog = new int[256];
        // For each value i, glog[i] becomes the first exponent z with gexp[z] == i. A value that
        // never appears in the table keeps log 0.
        for (i = 0; i < 256; i++) {
            for (z = 0; z < 256; z++) {
                if (gexp[z] == i) {
                    glog[i] = z;
                    break;
                }
            }
        }
    }

    protected void mult_polys(int[] dst, int[] p1, int[] p2) {
        mult_polys(dst, p1, p2, MAXDEG * 2);
    }

    protected void mult_polys(int[] dst, int[] p1, int[] p2, int maxDestPower) {
        int i, j, maxI;
        int tmp1[] = multPolyIntermidiateBuffer;
        int doublePar = MAXDEG << 1;

        Arrays.fill(dst, 0, maxDestPower);

        // Each pass multiplies the first MAXDEG coefficients of p2 by p1[i], shifts the product up
        // by i places and XORs it into dst, since addition in this field is XOR. Only p1 terms
        // below min(MAXDEG, maxDestPower - 1) contribute.
        for (i = 0, maxI = Math.min(MAXDEG, maxDestPower - 1); i < maxI; i++) {
            // The upper half is zeroed every pass so that values left by the previous shift cannot
            // leak into this product.
            for (j = MAXDEG; j < doublePar; j++) {
                tmp1[j] = 0;
            }

            for (j = 0; j < MAXDEG; j++) {
                tmp1[j] = gmult(p2[j], p1[i]);
            }

            for (j = doublePar - 1; j >= i; j--) {
                tmp1[j] = tmp1[j - i];
            }
            for (j = i; j < maxDestPower; j++) {
                dst[j] ^= tmp1[j];
            }
        }
    }

    protected int gmult(int a, int b) {
        if (a == 0 || b == 0) {
            return (0);
        }

        int i = glog[a];
        int j = glog[b];
        // Exponents add modulo 255, the size of the multiplicative group. For example, logs 200
        // and 100 give gexp[45].
        return (gexp[(i + j) % 255]);
    }

}
