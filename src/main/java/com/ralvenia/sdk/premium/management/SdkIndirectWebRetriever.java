/*
 * Resolves an indirect tag to a web address. getUrl() builds the signed redirect URL, and
 * processWebRespond() takes the Location header of the response as the result.
 * isRedirectionAllowed() returns false, and only the header decides success.
 */
package com.ralvenia.sdk.premium.management;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.Parser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class SdkIndirectWebRetriever extends Parser.IndirectRetriever {
	public String mUrl = null;
	private int mReturnCode;
    /**
     * Set through setIsKeyword() before getUrl(). When true, the format sent is keyword instead of
     * the tag's barcode type.
     */
    private boolean mIsKeyword = false;

	public SdkIndirectWebRetriever(Tag tag, String indirectDataId) {
		super(tag, indirectDataId);
	}

	@Override
	public String getUrl() {
        // A 1D barcode is sent with type product and the webapp flag. Any other tag is sent with
        // type web and neither flag. The expression !isProduct ? false : true equals isProduct.
        boolean isProduct = (Tag.BarcodeType.BARCODE_1D == getTag().getBarcodeType());
		return (getSdkDataHolder().loadRedirectUrl(getIndirectDataId(), !mIsKeyword ? getTag().getBarcodeType().value : SdkDataHolder.URL_PARAM_FORMAT.KEYWORD.value, isProduct ? SdkDataHolder.URL_PARAM_TYPE.PRODUCT.value : SdkDataHolder.URL_PARAM_TYPE.WEB.value, !isProduct ? false : true, false).toString());
	}

	@Override
	public boolean isRedirectionAllowed() {
		return (false);
	}

	@Override
	public void processWebRespond(HttpResponse response) {
		boolean result = false;

		try {
			// If reading the status throws, mReturnCode keeps its previous value, which is 0
			// before any response.
			mReturnCode = response.getStatusLine().getStatusCode();
		} catch (Throwable e) {
			// nothing to do
		}

		// Success depends only on a Location header, not on the status. For example, a 302 with a
		// header gives DATA_OK, and a 200 without one gives DATA_FAILED.
		Header urlLocation = response.getFirstHeader("Location");
		if (urlLocation != null) {
			mUrl = urlLocation.getValue();
			result = true;
		}

		// Forward result
		if (result) {
			setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_OK);
		} else {
			setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
		}
	}

	@Override
	public String getData() {
		return (mUrl);
	}

	public int getReturnCode() {
		return (mReturnCode);
	}

    public void setIsKeyword(boolean isKeyword) {
        mIsKeyword = isKeyword;
    }
}
