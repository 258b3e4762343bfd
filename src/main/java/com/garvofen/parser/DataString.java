/*
 * Wraps a byte array with a movable cursor, Pointer, so parsing code can walk bytes much like a C
 * pointer. add(int) and sub(int) return new objects that share the same array at a moved cursor,
 * while increment and decrement move this object's own cursor. add(DataString) and sub(DataString)
 * only combine cursor values. Text conversion treats a zero byte as the end, and Realloc gives a
 * grown, zero-filled copy.
 */
package com.garvofen.parser;

public class DataString {
    public DataString()
    {
        Data = null;
        Pointer = 0;
    }

    /**
     * Deep copy: the new array is independent of object's, and the cursor is kept.
     */
    public DataString(DataString object)
    {
        Data = new byte[object.Data.length];
        for (int i=0; i < object.Data.length; i ++)
        {
            Data[i] = object.Data[i];
        }
        Pointer = object.Pointer;
    }

    /**
     * Shares the given array rather than copying it, so writes through either object are seen by
     * both.
     */
    public DataString(byte[] data)
    {
        Data = data;
        Pointer = 0;
    }

    public DataString(byte[] data, int pointer)
    {
        Data = new byte[data.length];
        Pointer = pointer;
        for (int i=0; i < data.length; i ++)
        {
            Data[i] = data[i];
        }
    }

    /**
     * True while the cursor still lies inside the array, that is, before the end has been passed.
     */
    public boolean IsNotNull()
    {
        return Pointer < Data.length;
    }

    public DataString(int size)
    {
        Data = new byte[size];
        Pointer = 0;
    }

    /**
     * Each char is cast to byte, so only its low eight bits are kept.
     */
    public DataString(String data)
    {
        Data = new byte[data.length()];
        for (int i=0; i < data.length(); i++)
        {
            Data[i] = (byte)data.charAt(i);
        }
        Pointer = 0;
    }

    public byte GetCurrent()
    {
        return Data[Pointer];
    }

    public void SetCurrent(byte value)
    {
        Data[Pointer] = value;
    }

    public DataString increment()
    {
        Pointer ++;
        return this;
    }

    public DataString decrement()
    {
        Pointer--;
        return this;
    }

    public int sub(DataString other)
    {
        return Pointer - other.Pointer;
    }

    public DataString sub(int offset)
    {
        DataString ret = new DataString(Data);
        ret.Pointer = Pointer - offset;
        return ret;
    }

    public int add(DataString other)
    {
        return Pointer + other.Pointer;
    }

    public DataString add(int offset)
    {
        DataString ret = new DataString(Data);
        ret.Pointer = Pointer + offset;
        return ret;
    }

    /**
     * Returns a new object with a zero-filled array of newLength and cursor 0, holding the first
     * min(old length, newLength) bytes. For example, 3 bytes grown to 5 give b0 b1 b2 0 0. A null
     * argument or null array gives an all-zero buffer.
     */
    public static DataString Realloc(DataString dataString, int newLength)
    {
        DataString result = new DataString(newLength);
        if ((dataString != null) && (dataString.Data != null))
        {
            int length;
            if (dataString.Data.length > newLength)
            {
                length = newLength;
            }
            else
            {
                length = dataString.Data.length;
            }
            for (int i=0; i < length; i++)
            {
                result.Data[i] = dataString.Data[i];
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        String res = "*** Error converting DataString to String";
        try {
            // Text ends at the first zero byte or at the array end and is decoded with the default
            // charset. Any exception, such as a null Data, yields the error text instead.
            int tempLength = 0;
            while ((tempLength < Data.length) && (Data[tempLength] != 0))
            {
                tempLength++;
            }
            res = new String(Data, 0, tempLength);
        } catch (Throwable t) {}
        return res;
    }

    public String toString(String charset)
    {
        String res = "*** Error converting DataString to String";
        try {
            int tempLength = 0;
            while ((tempLength < Data.length) && (Data[tempLength] != 0))
            {
                tempLength++;
            }
            // An unknown charset name throws inside the try, so the error text is returned.
            res = new String(Data, 0, tempLength, charset);
        } catch (Throwable t) {}
        return res;
    }


    public byte[] Data;
    public int Pointer;
}
