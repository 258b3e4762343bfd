/*
 * Runs the same priority-ordered dispatch as the common scanner, but starts from raw image bytes
 * that it loads into one reusable CodeSnapshot before running the scanners. Scanners are
 * registered by numeric type: JavaScannersKit maps the type to a class, which is then
 * instantiated, and the table keyed by class holds at most one scanner per type. A dirty flag set
 * by add and remove makes the next scan rebuild and sort the ordered list. init must be called
 * before anything else.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.compatibility.ExtendedVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 * This class performs control of the individual scanners for the
 * various code formats.
 */
class JavaCodesScanner implements ICommonCodeScanner
{
	/**
	 * A default result built once for the kit; it is used until a scan runs a scanner, and
	 * whenever no scanner is registered.
	 */
	protected static CodeScanResult emptyResult = new CodeScanResult(JavaScannersKit.getInstance());

	protected ScannersComparator comparator;

	protected boolean changed;

	/**
	 * @exclude
	 */
	protected CodeSnapshot codeSnapshot;

	protected ICodeScanner hasResult;

	protected ICodeScanResult result;

	protected Hashtable scanners;

	protected ExtendedVector sortedScanners;

	/**
	 * Only init sets this, and scan throws IllegalStateException while it is false.
	 */
	boolean initialized=false;
	/**
	 * @exclude
	 */
	public void init()
	{
		scanners = new Hashtable();
		sortedScanners = new ExtendedVector();
		comparator = new ScannersComparator();
		changed = true;
		result = emptyResult;
		// The snapshot is created once and prepared again by each scan that has scanners, so it
		// always holds the latest image.
		codeSnapshot = new CodeSnapshot();
		initialized = true;
    }

	/**
	 * @exclude
	 */
	synchronized public void addScanner(ICodeScanner scanner)
	{
		changed = true;
		scanners.put(scanner.getClass(), scanner);
    }
	/**
	 * @exclude
	 */
	synchronized public void removeScanner(int type)
	{
		changed = true;
	    // The type is converted to its scanner class because that class is the table key
	    // addScanner uses; an unknown type throws in getScanner before the table is touched.
	    scanners.remove(JavaScannersKit.getInstance().getScanner(type));
	}
	/**
	 * @exclude
	 */
	public ICodeScanResult getScanResult()
	{
		return result;
	}
	/**
	 * @exclude
	 */
	public String getScannerVersion() 
	{
		return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
	}
	/**
	 * @exclude
	 */
	public boolean scan(byte[] imageData,int width,int height, int imageType) throws ImageFormatException, ScannerException, DataFormatException
	{
		if (!initialized)
			throw new IllegalStateException("You should initialize scanner instance first");

		// This lock is shared with addScanner and removeScanner, so the table cannot change while
		// it is copied and sorted.
		synchronized (this)
		{
	    	if (changed)
	    	{
	    		sortedScanners.removeAllElements();

				Enumeration e = scanners.elements();
				while(e.hasMoreElements())
		        	sortedScanners.addElement(e.nextElement());

				sortedScanners.sort(comparator);
				changed = false;
			}
		}

		int count = sortedScanners.size();
		// With no scanners registered the image is not prepared at all, and scan returns the empty
		// result's isCodeDecoded.
		if(count>0)
			codeSnapshot.prepare(imageData, width, height, imageType);
		else
			result = emptyResult;


		for (int i=0; i<count; i++)
		{
			ICodeScanner scanner = (ICodeScanner) sortedScanners.elementAt(i);
			System.out.print("scanning with "+scanner.getClass());
			scanner.scan(codeSnapshot);

			// Each scanner overwrites result, so after the loop it holds either the first result
			// with a found code or the last scanner's result.
			result = scanner.getScanResult();
System.out.println(" scan result - "+result);
			if (result.isCodeFound())
				break;
		}

		return result.isCodeDecoded();
	}
	/**
	 * @exclude
	 */
	public void addScanner(int type)
	{
		try
		{
			// Types 0, 1 and 2 map to scanner classes; any other type makes getScanner throw
			// IllegalArgumentException, which passes straight out of this method.
			Class clazz = JavaScannersKit.getInstance().getScanner(type);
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
	public Vector getActiveScannersTypes()
    {
        // Asks each registered scanner for its own code type and boxes it; the order follows
        // hashtable enumeration, not priority.
        Vector ret = new Vector();
        Enumeration e = scanners.elements();

        while(e.hasMoreElements())
        {
        	ICodeScanner cur = (ICodeScanner)e.nextElement();
            ret.addElement(new Integer(cur.getCodeType()));
        }
        return ret;
    }

}
