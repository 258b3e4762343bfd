/*
 * Splits a byte string on a delimiter into newly copied fields, with flags that control empty
 * fields and backslash escaping. SplitA scans the string and asks CheckDelimiter whether each
 * delimiter counts. For each field it moves the Databyte index to the field start so AddFieldA can
 * copy from there, then restores the index. AddFieldA grows the result array by one slot per field
 * and advances the shared counter, which SplitA reports at the end through the one-element
 * fieldsCount array.
 */
package com.garvofen.vcp;

// Contains private functions for splitting strings used in VCard
class VcpSplit {

    
    // constants of functionality of Split behavior
    public static class SplitBehaviorFlags {

        // skip empty items (i.e. AAA;;BB will be split to: AAA, BB)
        public static final int SplitterSkipEmptyParts = 1;
        // keep an empty trailing item after the last delimiter
        public static final int SplitterKeepEmptyParts = 2;
        // count all backslashes before each delimiter. If before delimiter even number of \, then split used as usual,
        // if odd - delimiter will be treated as usual byteacter
        public static final int SplitterCheckBackslash = 4;
    }
    
    // count number of backslashes directly before current position
    private static int CountBackslashes(int delimiterPos, com.garvofen.vcp.Databyte str) {
        int backslashesCount = 0;
        int pos = delimiterPos - 1;
        
        while (pos >= 0 && str.getAt(pos) == '\\') {
            backslashesCount++;
            pos--;
        }

        return backslashesCount;
    }

    // check if delimiter counted by rules
    private static boolean CheckDelimiter(int delimiterPos, com.garvofen.vcp.Databyte str, int flags) {
        boolean valid = true;
        
        // With the backslash flag, an odd run of backslashes before the delimiter escapes it: one
        // backslash before ';' keeps the ';' as text, while two backslashes form an escaped
        // backslash and the ';' still splits.
        if ((flags & SplitBehaviorFlags.SplitterCheckBackslash) == SplitBehaviorFlags.SplitterCheckBackslash) {
            int backslashesCount = CountBackslashes(delimiterPos, str);
            
            if (backslashesCount != 0 && backslashesCount % 2 != 0) {
                valid = false;
            }
        }

        return valid;
    }

    // adds found field inside of the fields array
    private static com.garvofen.vcp.Databyte[] AddFieldA(com.garvofen.vcp.Databyte fieldBegining, int fieldLength,
            int[] fieldsCount, com.garvofen.vcp.Databyte[] fieldsArray) {
        
        // Expects fieldsArray to hold exactly fieldsCount[0] entries, which it copies into a new
        // array one slot longer; building n fields therefore copies about n*n/2 references in
        // total.
        int addedFieldIndex = fieldsCount[0];
        int newBlockSize = fieldsCount[0] + 1;
        com.garvofen.vcp.Databyte field = com.garvofen.vcp.VcpStringUtils.StrCpyA(fieldBegining, fieldLength);
        com.garvofen.vcp.Databyte[] temp;
        
        if (fieldsArray != null) {
            
            int i = 0;        	
            temp = new com.garvofen.vcp.Databyte[newBlockSize];
            
            for (i = 0; i < fieldsArray.length; i++)
            {
            	temp[i] = fieldsArray[i];
            }
            
        } else {
            temp = new com.garvofen.vcp.Databyte[newBlockSize];
        }

        temp[addedFieldIndex] = field;
        ++fieldsCount[0];

        return temp;
    }

    // check if string field is empty
    private static boolean IsFieldEmpty(int fieldBegin, int fieldLength, com.garvofen.vcp.Databyte str) {
        int fieldEnd = 0;
        int pos = 0;
        
        boolean isEmpty = true;

        // A field counts as empty when its length is zero or none of its bytes passes IsPrintable.
        if (fieldLength != 0) {
            fieldEnd = fieldBegin + fieldLength;
            
            for (pos = fieldBegin; pos < fieldEnd; pos++) {
                if (com.garvofen.vcp.VcpStringUtils.IsPrintable(str.getAt(pos))) {
                    return false;
                }
            }
        }

        return isEmpty;
    }

    // Split the string by the delimiter into a new array of fields
    public static com.garvofen.vcp.Databyte[] SplitA(com.garvofen.vcp.Databyte str, byte delimiter, int flags, int[] fieldsCount) {
        int pos = 0;
        int fieldBeginigPos = 0;
        int fieldLength;
        int[] counter = new int[1];
        com.garvofen.vcp.Databyte[] fieldsArray = (com.garvofen.vcp.Databyte[]) null;
        int strSize = com.garvofen.vcp.VcpStringUtils.StrSize(str);

        while (pos < strSize) {
            byte ch = str.getAt(pos);

            if (ch == delimiter && CheckDelimiter(pos, str, flags)) {
                // The field spans from fieldBeginigPos up to the delimiter, excluding it.
                fieldLength = pos - fieldBeginigPos;

                boolean isEmpty = IsFieldEmpty(fieldBeginigPos, fieldLength, str);
                // With SplitterSkipEmptyParts, "AAA;;BB" yields AAA and BB; without the flag, the
                // empty field between the delimiters is kept, giving AAA, an empty field and BB.
                if (isEmpty && (flags & SplitBehaviorFlags.SplitterSkipEmptyParts) == SplitBehaviorFlags.SplitterSkipEmptyParts) {
                    pos++;
                    fieldBeginigPos = pos;
                    continue;
                } else {
                    // AddFieldA copies from the Databyte's current index, so the index is shifted
                    // to the field start and restored afterwards, leaving str as the caller gave
                    // it.
                    str.setIndex(str.getIndex() + fieldBeginigPos);
                    fieldsArray = AddFieldA(str, fieldLength, counter, fieldsArray);
                    str.setIndex(str.getIndex() - fieldBeginigPos);
                    fieldBeginigPos = pos + 1;
                }
            }
            ++pos;
        }

        // The trailing field is added when bytes remain after the last delimiter, even blank ones
        // with the skip flag set, or when SplitterKeepEmptyParts asks for it: "AA;" gives just AA,
        // or AA and an empty field with the keep flag. An empty string returns null with a count
        // of 0 unless the keep flag is set.
        if (fieldBeginigPos < strSize || (flags & SplitBehaviorFlags.SplitterKeepEmptyParts) == SplitBehaviorFlags.SplitterKeepEmptyParts) {
            str.setIndex(str.getIndex() + fieldBeginigPos);
            fieldsArray = AddFieldA(str, strSize - fieldBeginigPos, counter, fieldsArray);
            str.setIndex(str.getIndex() - fieldBeginigPos);
        }

        fieldsCount[0] = counter[0];

        return fieldsArray;
    }
}
