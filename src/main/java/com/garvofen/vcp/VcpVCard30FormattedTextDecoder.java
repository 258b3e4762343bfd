/*
 * Returns a new copy of the first bytesToDecode bytes in which each backslash-n pair is
 * overwritten in place by CR LF, so the length is unchanged.
 */
package com.garvofen.vcp;

class VcpVCard30FormattedTextDecoder
{

    public static Databyte DecodeVCard30FormattedTextA(Databyte encodedVal, int bytesToDecode){
        StringContainer cont = new StringContainer();
        cont.StrPtr = VcpStringUtils.StrCpyA(encodedVal, bytesToDecode);
        cont.Size = bytesToDecode;
        Databyte temp;
        for(int i = 0; i < cont.Size; ++i)
        {
            temp = new Databyte("\\n");
            // FindSequence ignores case, so "\N" is also replaced. i jumps to the match, and ++i
            // then moves past it.
            i = VcpStringUtils.FindSequence(cont, temp, i);
            if (i != -1)
            {
                // A pair preceded by another backslash is left as it is.
                if(VcpStringUtils.ChAt(cont, i - 1) == '\\') continue;
                cont.StrPtr.setAt(i, (byte)'\r');
                cont.StrPtr.setAt(i + 1, (byte)'\n');
            }
            else break;
        }
        return cont.StrPtr;
    }

}
