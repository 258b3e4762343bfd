/*
 * Wraps a byte array with a movable index so code can treat it like a C byte pointer. getAt, setAt
 * and length all work relative to the index, and add makes a second view over the same array at a
 * shifted index. Writes through one view are seen by every view over that array, but Realloc
 * replaces the array only in the object it is called on. getBytes, getStringBytes and both
 * toString forms always read from position zero and ignore the index.
 */
package com.garvofen.vcp;

import java.io.Serializable;

/**
Class to emulate pointer-based 8-bit byte data
<p>
All functions are public and implemented in Java way
<p>
*/
public class Databyte implements Serializable
{
	private static final long serialVersionUID = -3757845578012031710L;

	/**
	Creates a new instance, byte data is null
	*/
	public Databyte()
	{
		_data = null;
	}

	/**
	Creates a new instance from String
	*/
	public Databyte(String data)
	{
		// Encodes with the platform default charset, and a null string throws
		// NullPointerException.
		_data = data.getBytes();
	}

	/**
	Allocates space with given byte capacity, data is zero-filled
	*/
	public Databyte(int size)
	{
		// Java zero-fills new arrays, so the C-style scans below find a terminator at position
		// zero until bytes are written.
		_data = new byte[size];
	}

	/**
	Creates from a byte array
	*/
	public Databyte(byte[] data)
	{
		// The array is kept by reference, so later changes the caller makes to it show through
		// this object.
		_data = data;
	}

	/**
	Changes current data capacity, keeping the existing bytes that still fit
	*/
	public void Realloc(int size)
	{
		byte[] data = new byte[size];
		int min;
		// Copies the smaller of the new and old lengths: growing 3 bytes to 5 keeps all 3 and adds
		// two zeros, while shrinking to 2 drops the last byte. The index is left unchanged.
		if (size > _data.length)
			min = _data.length;
		else
			min = size;
		for (int i = 0; i < min; i++)
			data[i] = _data[i];
		_data = data;
	}

	/**
	Returns a byte in given index relative current index
	*/
	public byte getAt(int index)
	{
		// Only the array's own bounds are checked: with index 4 and argument -1 this reads element
		// 3, and a position outside the array throws ArrayIndexOutOfBoundsException.
		return _data[_index + index];
	}

	/**
	Sets a byte in given index relative current index
	*/
	public void setAt(int index, byte _byte)
	{
		_data[_index + index] = _byte;
	}

	/**
	Copies current byte data and offset given bytes
	<p>
	Remark: the new object contains a reference to the current data, not a copy
	*/
	public Databyte add(int shift)
	{
		Databyte res = new Databyte(_data);
		res._index = _index + shift;
		return res;
	}

	/**
	Returns number of bytes equal or greater the current index
	*/
	public int length()
	{
		// With a 10-byte array and index 3 this gives 7, and it turns negative once the index
		// passes the end.
		return _data.length - _index;
	}

	/**
	Returns current index value
	*/
	public int getIndex()
	{
		return _index;
	}

	/**
	Sets current index, from 0 to the length of data - 1
	*/
	public void setIndex(int index)
	{
		_index = index;
	}

	/**
	Moves current index forward/backward
	*/
	public void addIndex(int shift)
	{
		_index += shift;
	}

	/**
	Returns byte data
	*/
	public byte[] getBytes()
	{
		// Returns a fresh copy of the whole array from position zero, whatever the index is.
		byte[] res = new byte[_data.length];
		for (int i = 0; i < _data.length; i++)
			res[i] = _data[i];
		return res;
	}

	/**
	Returns byte data until zero is reached (C-style)
	*/
	public byte[] getStringBytes()
	{
		int tempLength;
		// Counts the bytes before the first zero, or the full length if there is none.
		for (tempLength = 0; tempLength < _data.length && _data[tempLength] != 0; tempLength++);
		byte[] data = new byte[tempLength];
		for (int i = 0; i < tempLength; i++)
			data[i] = _data[i];
		return data;
	}

	/**
	Converts byte data to String until zero is reached (C-style)
	*/
	@Override
	public String toString()
	{
		int tempLength;
		String res = "*** Error converting Databyte to String";
		// Any failure, including a null array, is swallowed, and this error text is returned
		// instead.
		try
		{
			for (tempLength = 0; tempLength < _data.length && _data[tempLength] != 0; tempLength++);
			// Decodes with the platform default charset.
			res = new String(_data, 0, tempLength);
		}
		catch (Throwable e) {}
		return res;
	}

	/**
	Converts byte data to String with given charset until zero is reached (C-style)
	*/
	public String toString(String charset)
	{
		int tempLength;
		String res = "*** Error converting Databyte to String";
		try
		{
			for (tempLength = 0; tempLength < _data.length && _data[tempLength] != 0; tempLength++);
			// An unknown charset name throws UnsupportedEncodingException, which is caught so the
			// error text comes back.
			res = new String(_data, 0, tempLength, charset);
		}
		catch (Throwable e) {}
		return res;
	}

	// Data 8-bit bytes
	private byte[] _data;
	// Current data index
	private int _index = 0;
}
