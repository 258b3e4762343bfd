/*
 * Maps the numeric scanner types 0, 1 and 2 to the QR code, Data Matrix and barcode scanner
 * classes, and creates the dispatcher that uses that mapping. A single lazily created instance is
 * shared through getInstance, and the protected constructor keeps other code from making more.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.barcode.BarcodeScanner;
import com.garvofen.decoder.datamatrix.DatamatrixScanner;
import com.garvofen.decoder.qrcode.QRCodeScanner;

/**
 *
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 */
public class JavaScannersKit implements QRDM1DScannersKit {
	/**
	 * Created on the first getInstance call and returned by every call after it.
	 */
	protected static JavaScannersKit instance;
    public static final String name = "MT java scanners";

	protected JavaScannersKit()
	{
	}

	/**
	 * @exclude
	 */
    public Class getScanner(int type)
    {
        Class c;

        // 0 - QR code, 1 - Data Matrix, 2 - barcode
        if(type == 0)
			c = QRCodeScanner.class;
        else
        if(type == 1)
			c = DatamatrixScanner.class;
		else
        if(type == 2)
			c = BarcodeScanner.class;
        else
			throw new IllegalArgumentException("Unknow scanner type: " + type);

        // Any other type, for example 3, throws IllegalArgumentException instead of returning a
        // class.
        return c;
    }
	/**
	 * @exclude
	 */
    public ICommonCodeScanner getCommonScanner()
    {
        // Each call returns a new dispatcher that is not yet initialized; its init must run before
        // it can scan.
        return new JavaCodesScanner();
    }
	/**
	 * @exclude
	 */
    public String toString()
    {
        return name;
    }

	/**
	 * @exclude
	 */
	public static JavaScannersKit getInstance()
	{
		if(instance == null)
			instance = new JavaScannersKit();
		return instance;
	}
}
