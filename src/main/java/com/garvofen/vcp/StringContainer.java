/*
 * Bundles a Databyte with its byte count, and the constructors leave AllocatedSize at zero.
 */
package com.garvofen.vcp;

class StringContainer
{
	public StringContainer()
	{
	}
	public StringContainer(final Databyte str, int count)
	{
		StrPtr = str;
		Size = count;
	}
	public Databyte StrPtr;
	public int Size;
	public int AllocatedSize;
}
