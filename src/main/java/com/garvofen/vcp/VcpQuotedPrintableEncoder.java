/*
 * Encodes a StringContainer in place to quoted-printable. Every byte that is neither printable nor
 * a space, and every literal '=', is replaced by '=' and two hex digits from the decoder's table,
 * so VcpQuotedPrintableDecoder can restore it.
 */
package com.garvofen.vcp;

// contains private functions for Quoted Printable encoding in VCard      

class VcpQuotedPrintableEncoder {
    
    private static void Encodebyte(byte ch, com.garvofen.vcp.Databyte encodedbyteStr) {

        // The byte is masked to 0..255 before shifting, and the low nibble is obtained by shifting
        // it into the top of a byte and back. Example: 0xE9 gives upper 14 and lower 9, written as
        // "=E9".
        byte upperBits = (byte)((ch & 0x0FF) >>> 4) ;    
        byte lowerBitsMovedToUpper = (byte)(ch << 4);
        byte lowerBits = (byte)((lowerBitsMovedToUpper & 0x0FF) >>> 4);

        com.garvofen.vcp.Databyte hexbytes = com.garvofen.vcp.VcpQuotedPrintableDecoder.VCP_HEX_SYMBOLS;
        // '='
        encodedbyteStr.setAt(0, (byte) 61); 

        encodedbyteStr.setAt(1, hexbytes.getAt(upperBits));
        
        encodedbyteStr.setAt(2, hexbytes.getAt(lowerBits));
        encodedbyteStr.setAt(3, (byte) 0); // zero byte
    }

    // replaces the byte at the position with its Quoted Printable encoded form
    private static void ReplaceToEncodedbyteA(int pos, com.garvofen.vcp.StringContainer cont) {
        // Four bytes: '=', two digits and a terminating zero, all written by Encodebyte.
        com.garvofen.vcp.Databyte encodedbyte = new Databyte("=\0\0\0"); 
                
        byte ch = com.garvofen.vcp.VcpStringUtils.ChAt(cont, pos);

        Encodebyte(ch, encodedbyte);
        com.garvofen.vcp.VcpStringUtils.RemovebytesAt(pos, 1, cont);
        com.garvofen.vcp.VcpStringUtils.InsertSubstringA(pos, encodedbyte, cont);
    }

    public static void EncodeToQuotedPrintableA(com.garvofen.vcp.StringContainer cont) {
        byte ch;
        int pos = 0;

        while (pos < cont.Size) {
            ch = com.garvofen.vcp.VcpStringUtils.ChAt(cont, pos);

            if ((!com.garvofen.vcp.VcpStringUtils.IsPrintable(ch) &&  ch != ' ') || ch == '=') {
                ReplaceToEncodedbyteA(pos, cont);
                // Skips the three bytes just inserted, so the new '=' is not encoded again, which
                // would otherwise repeat without end.
                pos += 3;
            }
            else
            {
            	pos++;
            }
        }
    }
}
