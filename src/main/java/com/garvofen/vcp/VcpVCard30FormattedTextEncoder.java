/*
 * Rewrites a container in place so that every LF or CR LF becomes the two bytes backslash and n.
 */
package com.garvofen.vcp;

class VcpVCard30FormattedTextEncoder
{

    private static void ReplaceLineBreakA(int lfPos, StringContainer cont) {
        int newLineStartPos = lfPos;
        int bytesToRemove = 1;

        // A CR just before the LF is removed with it, so CR LF yields a single escape.
        if (VcpStringUtils.ChAt(cont, lfPos - 1) == '\r') {
            newLineStartPos--;
            bytesToRemove++;
        }

        VcpStringUtils.RemovebytesAt(newLineStartPos, bytesToRemove, cont);
        VcpStringUtils.InsertSubstringA(newLineStartPos, new Databyte("\\n"), cont);
    }

    public static void EncodeToVCard30FormattedTextA(StringContainer cont) {
        int pos = 0;
        while(true) {
            // Searching again from pos still moves forward, because that byte now holds a
            // backslash rather than LF.
            pos = VcpStringUtils.VcpFindbyte(cont, (byte)'\n', pos, false);
            if (pos == VcpStringUtils.InvalidPos) break;
            ReplaceLineBreakA(pos, cont);
        }
    }

}
