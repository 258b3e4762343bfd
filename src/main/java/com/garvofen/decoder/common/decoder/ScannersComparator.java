/*
 * Orders scanners by ascending getPriority for the dispatchers' sort: a negative result places the
 * first scanner earlier, and equal priorities compare as zero.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.compatibility.Comparator;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 */
public class ScannersComparator implements Comparator {

	public int compare(Object obj1, Object obj2) {
		return ((ICodeScanner)obj1).getPriority()-((ICodeScanner)obj2).getPriority();
	}

}
