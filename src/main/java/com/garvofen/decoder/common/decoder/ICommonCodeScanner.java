/*
 * A dispatcher that runs several format scanners over one frame (CommonCodesScanner,
 * JavaCodesScanner); ScannersKit.getCommonScanner hands one out.
 */
package com.garvofen.decoder.common.decoder;

public interface ICommonCodeScanner {
}
