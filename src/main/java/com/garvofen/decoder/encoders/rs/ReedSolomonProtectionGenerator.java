/*
 * Computes Reed-Solomon parity for a codeword. setUp sizes the register and buffers from the
 * parity count and builds the generator polynomial. addProtection then feeds the data symbols
 * through an LFSR and appends NPAR parity symbols. The field table must already be loaded through
 * init, because compute_genpoly reads gexp.
 */
package com.garvofen.decoder.encoders.rs;

import com.garvofen.decoder.compatibility.Arrays;

public class ReedSolomonProtectionGenerator extends ReedSolomonLogic {

    int[] genPoly;
    protected int pBytes[];
    protected int LFSR[];

    public void setUp(int paritySize) {
        NPAR = paritySize;
        MAXDEG = paritySize << 1;

        LFSR = new int[NPAR + 1];

        genPoly = new int[(MAXDEG) << 1];
        multPolyIntermidiateBuffer = new int[(MAXDEG) << 1];
        compute_genpoly();
    }

    public void addProtection(int[] codeWord,
                              int dataSize) {
        int i, j;
        int dbyte;


        Arrays.fill(LFSR, 0);


        for (i = 0; i < dataSize; i++) {
            // The feedback symbol is the data symbol XOR the highest register. Every register
            // shifts up one place and adds genPoly[j] times that feedback.
            dbyte = codeWord[i] ^ LFSR[NPAR - 1];
            for (j = NPAR - 1; j > 0; j--) {
                LFSR[j] = LFSR[j - 1] ^ gmult(genPoly[j], dbyte);
            }
            LFSR[0] = gmult(genPoly[0], dbyte);
        }

        // copy in parity bytes
        for (i = 0; i < NPAR; i++) {
            // codeWord must have room for dataSize + NPAR entries. The highest register is written
            // first, so parity appears in reverse register order.
            codeWord[i + dataSize]
                    = LFSR[NPAR - 1 - i];
        }
    }

    protected void compute_genpoly() {
        int i;
        int tp[] = new int[256];
        int tp1[] = new int[256];

        // multiply (x + a^n) for n = 1 to NPAR
        tp1[0] = 1;

        for (i = 1; i <= NPAR; i++) {
            tp[0] = gexp[i];      // set up x+a^n
            tp[1] = 1;

            // After step i, genPoly holds (x + a^1)...(x + a^i), with tp holding the constant term
            // first. The copy back into tp1 feeds the next multiplication.
            mult_polys(genPoly, tp, tp1);

            System.arraycopy(genPoly, 0, tp1, 0, MAXDEG);
        }
    }
}
