/*
 * Detects and corrects symbol errors in a block of ints by Reed-Solomon decoding with the
 * inherited 256-element field tables. init sizes the work buffers from the largest correction
 * count, and setUp(maxDeg, nPar, skipSymbols) sets the polynomial size and parity count.
 * performCorrection computes the syndromes, runs Berlekamp-Massey to build the error locator
 * Lambda and evaluator Omega, finds error positions with a Chien search and fixes each symbol with
 * the Forney formula. All buffers are instance fields reused between calls, so one instance
 * decodes one block at a time.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.encoders.rs.ReedSolomonLogic;

/**
 * <p>Class which corrects errors in data using the Reed-Solomon algorithm</p>
 *
 */
public class ReedSolomonErrorCorrection extends ReedSolomonLogic {

    /**
     * Initializes the fields, creating arrays using known buffer size
     * @param maxEccPerBlock maximum count of correctable errors per decoding block
     * @param gfield specific Galois field for data encoding
     */
    protected void  init(int maxEccPerBlock, int[] gfield){

        // Initializes the fields array, which used with Galois table function
        super.init(gfield);

        // Buffer of found error locations
        ErrorLocs = new int[256];
        // Buffers are twice as big as the maximum amount of correction symbols per code word
        int MAXDEG_MAX = maxEccPerBlock << 1;
        // Array of syndromes, computed from the data
        synBytes = new int[MAXDEG_MAX];
        // Error locator polynomial
        Lambda = new int[MAXDEG_MAX];
        // Error evaluator polynomial
        Omega = new int[MAXDEG_MAX];
        // buffer for Berlekamp-Massey algorithm
        psi = new int[MAXDEG_MAX];
        // Buffer for recalculated data for Berlekamp-Massey algorithm
        psi2 = new int[MAXDEG_MAX];
        // buffer for Berlekamp-Massey algorithm
        correctionPoly = new int[MAXDEG_MAX];
        // Temporary buffer for intermediate data during polynomial operations like multiplication, division and so on
        multPolyIntermidiateBuffer = new int[MAXDEG_MAX*2];

    }

    /**
     * <p>Not supported by this class, use {@link #setUp(int, int, int)} instead.</p>
     *
     * @param eccPerBlock an amount of correctable errors per encoded block
     */
    protected void setUp(int eccPerBlock){
        // Blocks the one-argument form so the polynomial size and syndrome count always come from
        // setUp(int, int, int).
        throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not implemented in this ReedSolomonErrorCorrection.");
    }

    /**
     * <p>Sets the amount of correctable errors per encoded block. 
     * This method is provided to optimize common session processing.</p>
     *
     * @param maxDeg maximal polynomial power of calculations, similar to field max size
     * @param nPar corrected data bytes count
     * @param skipSymbols skip this number of EC symbols
     */
    protected void setUp(int maxDeg, int nPar, int skipSymbols){
        // p is subtracted from NPAR everywhere, so only NPAR - p syndromes are computed and used:
        // nPar 10 with skipSymbols 2 leaves 8. MAXDEG must not exceed the buffer size chosen in
        // init, because every loop up to MAXDEG indexes those buffers.
        this.p = skipSymbols;
        this.MAXDEG = maxDeg;
        this.NPAR = nPar;
    }

    /**
     * Checks the data for errors and corrects them.
     *
     * @param data error field buffer for correction
     * @param startIndex start position in errors field index
     * @param length length of correctable area in error field
     * @return <b>true</b> only if all errors has been corrected
     */
    protected boolean performCorrection(int[] data, int startIndex, int length){
        // Cleared first so getNErrors reports 0 for a block without errors.
        NErrors = 0;
        boolean hasError = false;
        boolean CorrectionResult = false;
        // Fill syndromes buffer by zero value
        Arrays.fill(synBytes, 0, MAXDEG);
        // Compute the syndromes of the data
        decode_data(data, startIndex, length);
        // Check if there's an error
        for (int k=0; k<NPAR-p; k++) {
            if (synBytes[k] != 0) {
                hasError = true;
                break;
            }
        }
        // If there's an error, run correction
        if (hasError) {
            CorrectionResult = correct_errors_erasures(data, startIndex, length);
        }

        // The result is false only when a syndrome was non-zero and correction failed; an
        // error-free block returns true with data untouched.
        if (hasError && !CorrectionResult) {
            return false;
        }else{
            return true;
        }

    }

    /**
     * Computes the syndromes of the data
     * @param data error field buffer for correction
     * @param startIndex start position in errors field index
     * @param Length length of correctable area in error field
     *
     */
    private void decode_data(int[]data, int startIndex, int Length) {
        int sum;

        // Each syndrome evaluates the block as a polynomial, first element highest degree, at
        // gexp[j+1] by Horner's rule: for a block a, b the sum is gmult(gexp[j+1], a) XOR b.
        for (int j = 0; j < NPAR-p; j++) {
            sum = 0;
            for (int i = startIndex; i < startIndex + Length; i++) {
                sum = data[i] ^ gmult(gexp[j+1], sum);
            }
            synBytes [j] = sum;
        }
    }

    /**
     *
     * @param data error field buffer for correction
     * @param startIndex start position in errors field index
     * @param length length of correctable area in error field
     * @return correction result. If not corrected, false
     */
    private boolean correct_errors_erasures(int[]data, int startIndex, int length) {
        int PolynomPower; // Degree of the error locator polynomial
        // Positions count back from the last symbol of the block, so position pos is written at
        // data[lastDataIndex - pos]: with startIndex 10 and length 20, pos 3 lands on data[26].
        int lastDataIndex =startIndex+length-1;

        // Begin Berlekamp Massey Analogue
        PolynomPower = Modified_Berlekamp_Massey ();
        // End Berlekamp Massey Analogue

        // Find error locations
        Find_Roots(PolynomPower);
        // Correction goes ahead only when the number of roots found equals the locator degree;
        // fewer roots, or a degree of 0, returns false.
        if (NErrors == PolynomPower && NErrors > 0) {
            // Error location outside the data block - cannot fix
            for (int i = 0; i < NErrors; i++){
                int pos = ErrorLocs[i];
                // A position at or beyond length would fall before startIndex, so the whole
                // correction is refused before any symbol is changed.
                if (pos >= length) {
                    return false;
                }
            }

            // Success! Now applying Forney formula
            for (int i = 0; i < NErrors; i++){
                int pos = ErrorLocs[i];
                // Calculating constants
                int num = 0;
                // num evaluates Omega at the inverse power of the position, each coefficient times
                // gexp[(255 - pos) * j % 255]. denom below evaluates the formal derivative of
                // Lambda at the same point, where even terms drop out because 2 equals 0 in this
                // field, and err is their quotient.
                for (int j=0; j<MAXDEG; j++) {
                    num ^= gmult(Omega[j], gexp[((255 - pos) * j % 255)]);
                } 
                int denom = 0;
                // Only odd coefficients of the derivative are used
                for (int j=1; j<MAXDEG; j += 2) {
                    denom ^= gmult(Lambda[j], gexp[( (255 - pos) * (j-1) % 255)]);
                }
                // Calculating the error value for the errored symbol
                int err = gmult(num, ginv(denom));

                // Correcting the errored symbol
                data[lastDataIndex - pos] ^= err;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Berlekamp - Massey algorithm
     * @return degree of the error locator polynomial
     */
    private int Modified_Berlekamp_Massey () {
        // Initialize correction polynomial
        Arrays.fill(correctionPoly, 0, MAXDEG);
        // correctionPoly starts as z and psi, the running locator, as 1; k marks the step of the
        // last length change and L is the current locator length.
        correctionPoly[1] = 1;
        Arrays.fill(psi, 0, MAXDEG);
        psi[0] = 1;
        int k = -1;
        int L = 0;
        int L2, d;
        for (int n = 0; n < NPAR-p; n++) {
            d = compute_discrepancy (psi, synBytes, L, n);

            // A zero discrepancy leaves psi unchanged. Otherwise psi2 = psi + d times
            // correctionPoly, and when L < n - k the length grows to n - k and correctionPoly
            // becomes the old psi divided by d, taken before psi is replaced.
            if (d != 0) {
                for (int i = 0; i < MAXDEG; i++) {
                    psi2[i] = psi[i]^gmult(d, correctionPoly[i]);
                }

                if (L < (n-k)){
                    L2 = n - k;
                    k = n-L;
                    // Here, d is not zero, so ginv () works okay.
                    for (int i = 0; i < MAXDEG; i++) {
                        correctionPoly[i] = gmult(psi[i], ginv (d));
                    }
                    L = L2;
                }

                for (int i = 0; i < MAXDEG; i++) {
                    psi[i] = psi2[i];
                }
            }

            // Shifting by z every step keeps correctionPoly aligned with the next syndrome index.
            mul_z_poly(correctionPoly);
        }

        // Copy the error locator polynomial
        for (int i = 0; i < MAXDEG; i++) {
            Lambda[i] = psi[i];
        }
        compute_modified_omega ();

        // The degree is the highest non-zero index of Lambda; a locator with only its constant
        // term gives 0.
        k = 0;
        for (int i = 1; i < MAXDEG; i++) {
            if (Lambda[i] != 0) {
                k = i;
            }
        }
        // This returns the highest degree.
        return k;
    }

    /**
     * Function which computes the discrepancy of the polynomial
     * @param lambda current polynomial
     * @param S syndromes
     * @param L current polynomial length
     * @param n current step
     * @return the discrepancy
     */
    private int compute_discrepancy(int []lambda, int []S, int L, int n) {
        int sum = 0;

        // Sums lambda[i] times S[n-i] for i up to L, which is zero when the current locator
        // already predicts syndrome n.
        for (int i = 0; i <= L; i++) {
            sum = sum ^ gmult(lambda[i], S[n-i]);
        }

        return sum;
    }

    /**
     * Finds the multiplicative inverse of an element in the Galois field
     * 
     * @param elt non-zero field element
     * @return inverse element
     */
    private int ginv(int elt) {

        // The inverse is gexp at minus the logarithm, reduced mod 255: elt 1 has log 0 and yields
        // gexp[0]. elt must be non-zero, since 0 has no inverse in the field.
        return gexp[(255 - glog[elt]) % 255];
    }

    /**
     * Computes Omega from Lambda and the syndromes.
     * (Omega = Syndrome(z)*Lambda(z) mod z^(NPAR-p))
     */
    private void compute_modified_omega () {
        mult_polys (Omega, Lambda, synBytes, NPAR-p);
        Arrays.fill(Omega, NPAR - p, MAXDEG, 0);
    }

    /**
     * Multiply by z, i.e., shift right by 1
     *
     * @param src polynomial to shift
     */
    private void mul_z_poly(int[] src) {
        // The coefficient at MAXDEG-1 is dropped by the shift.
        for (int i = MAXDEG-1; i > 0; i--) {
            src[i] = src[i-1];
        }
        src[0] = 0;
    }

    /**
     * Finding roots of polynom
     * Checking every possible variant
     *
     * @param PolynomPower Degree of the polynomial
     */
    private void Find_Roots(int PolynomPower) {
        int sum; // holds the sum eval(a^i)
        // A locator of degree t is searched only when 2t is at most NPAR - p + 1; above that
        // NErrors stays 0 and the caller returns false. With NPAR - p of 8, degree 4 is searched
        // and degree 5 is rejected.
        if (PolynomPower*2 > (NPAR-p+1)){
            NErrors = 0;
        } else {
            // Chien's search
            for (int r = 1; r < 256; r++) {
                sum = 0;

                /*
                 * Sum all the coefficients gmult each x^i coefficient;
                 * this is computing the eval(a^r)
                 */
                for (int k = 0; k < PolynomPower+2; k++) {
                    sum = sum ^ gmult(gexp[(k*r)%255], Lambda[k]);
                }

                /*
                 * If we can cancel the polynomial, we have found a root!
                 */
                if (sum == 0) {
                    ErrorLocs[NErrors] = (255 - r);
                    NErrors++;
                }
            }
        }
    }

    /** Gets the number of errors found during the last correction
     *  @return int number of found errors
     */
    protected int getNErrors(){
        // Count from the most recent performCorrection; it is 0 when no error was found or the
        // locator degree was too high.
        return NErrors;
    }

    /** Number of EC symbols to skip. Use combined with last SetUp() call*/
    protected int p;
    /** Holds buffer of found error locations */
    private int[] ErrorLocs;
    /** Syndromes, computed from data. Size depend on data length */
    private int[] synBytes;
    /** Found errors count */
    protected int NErrors;
    /** Correction polynomial */
    private int[] correctionPoly;
    /** Buffer for Berlekamp-Massey algorithm */
    private int[] psi;
    /** Buffer for recalculated data for Berlekamp-Massey algorithm */
    private int[] psi2;
    /** Holds the error locator polynomial */
    private int[] Lambda;
    /** Holds the error evaluator polynomial */
    private int[] Omega;

}
