/*
 * Keeps a set of format-specific scanners, keyed by their class, and runs them on one snapshot in
 * ascending priority order until one reports a found code. Scanners can be registered as ready
 * instances or by class, in which case they are created and initialized here. Every add or remove
 * sets a dirty flag, so the next scan rebuilds and re-sorts the ordered list while holding the
 * object lock. The chosen scanner's result is kept and answers every later result query, so those
 * queries are only meaningful after a scan.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.compatibility.ExtendedVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 * This class performs control of the individual scanners for the
 * various code formats.
 */
public class CommonCodesScanner extends CodeScanner implements ICommonCodeScanner {
	/**
	 * Shared by every instance and handed out unchanged by getScannersKit.
	 */
	protected static ScannersKit scannersKit = new JavaScannersKit();

	protected static CodeScanResult emptyResult = new CodeScanResult(scannersKit);

	/**
	 * @exclude
	 */
	ScannersComparator comparator;
	/**
	 * @exclude
	 */
	boolean changed;
	/**
	 * @exclude
	 */
	protected ICodeScanner hasResult;
	/**
	 * @exclude
	 */
	ICodeScanResult result;
	/**
	 * @exclude
	 */
	protected Hashtable scanners;

    /**
	 * @exclude
	 */
	ExtendedVector sortedScanners;


	/**
	 * @exclude
	 */
	public void init()  {
		super.init();
		scanners = new Hashtable();
        sortedScanners = new ExtendedVector();
		comparator = new ScannersComparator();
		// Starting dirty makes the first scan build sortedScanners from the table even though
		// nothing has been added yet.
		changed = true;
		result = emptyResult;
    }

	/**
	 * @exclude
	 */
	synchronized public void addScanner(ICodeScanner scanner) {
		changed = true;
		// The table is keyed by class, so adding a second instance of the same class replaces the
		// first; either way the change only takes effect at the next scan.
		scanners.put(scanner.getClass(), scanner);
    }

	/**
	 * @exclude
	 */
	synchronized public void removeScanner(Class clazz) {
		changed = true;
	    // Removal is also by class; removing a class that was never added leaves the table
	    // unchanged.
	    scanners.remove(clazz);
	}
	/**
	 * @exclude
	 */
	synchronized public Vector getScannerClasses()
    {
        // Returns a new Vector in the hashtable's enumeration order, not priority order, so
        // editing it does not affect the registered scanners.
        Vector result = new Vector();

        Enumeration e = scanners.keys();
        while(e.hasMoreElements())
        	result.addElement(e.nextElement());

        return result;
    }
	/**
	 * @exclude
	 */
	public Quadrangle getCodeArea() 
	{

		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Sorry, not implemented yet.");
	}
	/**
	 * @exclude
	 */
	public int getPriority() {
		return 0;
	}
	/**
	 * @exclude
	 */
	public ICodeScanResult getScanResult() {
		return result;
	}
	/**
	 * @exclude
	 */
	public byte[] getScanResultAsByteArray() {
		return result.getResultAsByteArray();
	}
	/**
	 * @exclude
	 */
	public String getScanResultAsString() 
	{
		if (!result.isCodeDecoded())
			throw new IllegalStateException("Code area is not found. Check the result of the code area search with codeAreaWasFound() method.");

		return null;
	}
	/**
	 * @exclude
	 */
	public String getScannerVersion() {
		return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
	}
	/**
	 * @exclude
	 */
	public boolean hasResult() {
		return result.isCodeDecoded();
	}
	/**
	 * @exclude
	 */
	public boolean scan(CodeSnapshot image) throws ScannerException, DataFormatException
	{
		System.out.println("Common code scanner execution");
		// Guards against a scan before init, when the scanner table and sorted list would not
		// exist yet.
		if (!isInitialized())
			throw new IllegalStateException("You should initialize scanner instance first");

		ICodeScanResult localResult = null;
		// The rebuild runs under the same lock as addScanner and removeScanner, so the table
		// cannot change while it is being copied; the loop below then reads sortedScanners without
		// the lock.
		synchronized (this) {
	    	if (changed) {
	    		sortedScanners.removeAllElements();

				Enumeration e = scanners.elements();
				while(e.hasMoreElements())
		        	sortedScanners.addElement(e.nextElement());

				// The comparator orders by ascending getPriority, so scanners with priorities 2, 0
				// and 1 run in the order 0, 1, 2.
				sortedScanners.sort(comparator);
				changed = false;
			}
		}

		int count = sortedScanners.size();

		// The loop stops at the first scanner whose result reports a found code, even if that code
		// could not be decoded; if none finds one, localResult ends as the last scanner's result.
		for (int i=0; i<count; i++)
		{
			ICodeScanner scanner = (ICodeScanner) sortedScanners.elementAt(i);
			System.out.print("scanning with "+scanner.getClass());
			boolean temp = scanner.scan(image);
			System.out.println(" sucessful: "+temp);

			localResult = scanner.getScanResult();

			if (localResult.isCodeFound())
				break;
		}
		// localResult is still null only when no scanner is registered.
		if(localResult != null)
			result = localResult;
		else
			result = emptyResult;
        
		System.out.println("commonCodeScanner finished");
		// Reports whether the kept result was decoded, which is stricter than found.
		return result.isCodeDecoded();
	}
	/**
	 * @exclude
	 */
	public boolean wasCodeAreaFound() {
		return result.isCodeFound();
	}
	/**
	 * @exclude
	 */
	public boolean wasCodeFound() {
		return result.isCodeFound();
	}
	/**
	 * @exclude
	 */
	public void addScanner(Class clazz)
    {
		try
		{
			// newInstance needs an accessible no-argument constructor, and a class that does not
			// implement ICodeScanner fails the cast; each failure becomes an
			// IllegalArgumentException. The instance is initialized before it is registered.
			ICodeScanner instance = (ICodeScanner) clazz.newInstance();
			instance.init();
			addScanner(instance);
		}
		catch(InstantiationException e)
		{
			throw new IllegalArgumentException("could not create istance of a clazz: "+e.toString());
		}
		catch(IllegalAccessException e)
		{
			throw new IllegalArgumentException("clazz argument should represent avaliable ICodeScanner sub-class: "+e.toString());
		}
		catch(ClassCastException e)
		{
			throw new IllegalArgumentException("clazz argument should represent ICodeScanner sub-class");
		}
    }

	/**
	 * @exclude
	 */
	public ScannersKit getScannersKit()
	{
		return scannersKit;
	}
	/**
	 * @exclude
	 */
	public void addScanner(int type) {
		
	}
	/**
	 * @exclude
	 */
	public void removeScanner(int type) {
		
	}
	/**
	 * @exclude
	 */
	public Vector getActiveScannersTypes() {
		return null;
	}
	/**
	 * @exclude
	 */
	public int getCodeType() {
		return 0;
	}

}
