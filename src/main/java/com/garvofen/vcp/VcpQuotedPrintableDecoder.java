/*
 * Decodes quoted-printable vCard values, in which each '=' followed by two digits from
 * VCP_HEX_SYMBOLS stands for one byte. DecodeQuotedPrintableA rejects input containing any byte
 * that is neither printable nor a space, puts StrCpyA's result for the encoded bytes into a
 * StringContainer, then lets Decode rewrite it in place. Any malformed escape makes the whole
 * result null. The same digit table is used by the encoder to write escapes.
 */
package com.garvofen.vcp;

// contains private functions for Quoted Printable decoding in VCard      
class VcpQuotedPrintableDecoder {

    // hex digits table
    public static final com.garvofen.vcp.Databyte VCP_HEX_SYMBOLS = new Databyte("0123456789ABCDEF");
    /**
     * Wraps the digit table in a container so VcpFindbyte can search it; a digit's index in the
     * table is its value.
     */
    public static final com.garvofen.vcp.StringContainer _hexSymbols = new com.garvofen.vcp.StringContainer(VCP_HEX_SYMBOLS, 
														  VCP_HEX_SYMBOLS.length());

    private static boolean HexCodeTobyte(com.garvofen.vcp.StringContainer cont, int numberPos, byte[] decodedbyte) {
        boolean ok = false;
        // Both digits must lie inside the container, so an '=' in one of the last two bytes fails.
        // Example: "4A" gives indexes 4 and 10, so the byte is 4*16+10 = 74.
        if (numberPos + 1 < cont.Size) {
            byte ch1 = com.garvofen.vcp.VcpStringUtils.ChAt(cont, numberPos);
            int firstDigit = com.garvofen.vcp.VcpStringUtils.VcpFindbyte(_hexSymbols, ch1, 0, true);

            byte ch2 = com.garvofen.vcp.VcpStringUtils.ChAt(cont, numberPos + 1);
            int secondDigit = com.garvofen.vcp.VcpStringUtils.VcpFindbyte(_hexSymbols, ch2, 0, true);

            if (firstDigit != -1 && secondDigit != -1) {
                decodedbyte[0] = (byte) (firstDigit * 16 + secondDigit);
                ok = true;
            }
        }

        return ok;
    }

    private static boolean Decode(com.garvofen.vcp.StringContainer cont) {
        boolean decoded = true;
        int pos = 0;
        
        while (pos < cont.Size && pos != -1) {
            // '='
            pos = com.garvofen.vcp.VcpStringUtils.VcpFindbyte(cont, (byte) 61, pos, false);

            if (pos != -1) {
            	byte[] decodedbyte = new byte[1]; 
                boolean ok = HexCodeTobyte(cont, pos + 1, decodedbyte);

                if (ok) {
                    // The '=' slot is overwritten with the decoded byte and the two digits are
                    // removed, so the next search starts right after the decoded byte, and a
                    // decoded byte that happens to be '=' is never read as a new escape.
                    cont.StrPtr.setAt(pos, decodedbyte[0]);

                    pos++;

                    // delete two bytes
                    com.garvofen.vcp.VcpStringUtils.RemovebytesAt(pos, 2, cont);
                } else {
                    // One bad escape, such as '=' followed by a non-hex byte or by too few bytes,
                    // aborts the whole decode.
                    decoded = false;
                    break;
                }
            }
        }

        return decoded;
    }

    private static boolean AllbytesPrintable(com.garvofen.vcp.Databyte encodedVal, int bytesToDecode) {
        boolean valid = true;
        int pos = 0;

        for (; pos < bytesToDecode; pos++) {
            byte ch = encodedVal.getAt(pos);

            boolean isPrintable = com.garvofen.vcp.VcpStringUtils.IsPrintable(ch);
            if (!isPrintable && ch != ' ' ) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    public static com.garvofen.vcp.Databyte DecodeQuotedPrintableA(com.garvofen.vcp.Databyte encodedVal, int bytesToDecode) {
        com.garvofen.vcp.StringContainer cont = new com.garvofen.vcp.StringContainer();
        boolean allbytesPrintable = AllbytesPrintable(encodedVal, bytesToDecode);

        if (allbytesPrintable) {
            cont.StrPtr = com.garvofen.vcp.VcpStringUtils.StrCpyA(encodedVal, bytesToDecode);
            cont.Size = bytesToDecode;

            if (!Decode(cont)) {
                cont.StrPtr = null;
            }
        }

        return cont.StrPtr;
    }
}
