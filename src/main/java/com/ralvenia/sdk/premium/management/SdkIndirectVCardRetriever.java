/*
 * Fetches vCard data for an indirect tag. getUrl() asks the shared SdkDataHolder for a signed URL
 * with type vcard and the socket flag set. processWebRespond() stores the status and body, then
 * reports DATA_OK for 200 or 302, DATA_NONE for any other status, and DATA_FAILED when reading
 * throws.
 */
package com.ralvenia.sdk.premium.management;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.net.HttpURLConnection;

public class SdkIndirectVCardRetriever extends Parser.IndirectRetriever {
	private String mData = null;
	/**
	 * Starts at 200, so getReturnCode() reports OK before any response is processed.
	 */
	private int mReturnCode = HttpURLConnection.HTTP_OK;

	public SdkIndirectVCardRetriever(Tag tag, String indirectDataId) {
		super(tag, indirectDataId);
	}

	@Override
	public String getUrl() {
		return (getSdkDataHolder()
				.loadRedirectUrl(getIndirectDataId(), getTag().getBarcodeType().value,
						SdkDataHolder.URL_PARAM_TYPE.VCARD.value, false, true).toString());
	}

	@Override
	public boolean isRedirectionAllowed() {
		return (true);
	}

	@Override
	public void processWebRespond(HttpResponse response) {
		boolean result = false;

		try {
			mReturnCode = response.getStatusLine().getStatusCode();
			// The body is read before the status test, so getData() returns it even when the
			// result is DATA_NONE.
			mData = EntityUtils.toString(response.getEntity());

			if ((HttpURLConnection.HTTP_OK == mReturnCode)
					|| (HttpURLConnection.HTTP_MOVED_TEMP == mReturnCode)) {
				result = true;
			}

			// Forward result
			if (result) {
				setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_OK);
			} else {
				setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_NONE);
			}
		} catch (Exception e) {
			mData = null;
			setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
		}
	}

	@Override
	public String getData() {
		return (mData);
	}

	public int getReturnCode() {
		return (mReturnCode);
	}
}
