/*
 * Gives every Parser.ParserCallback method an empty body, so a tag-handling class can extend it
 * and override only the tag kinds it acts on. Subclasses must also provide initialize, which hands
 * over the activity, the parser, an optional callback for indirect retrievals and the delegate
 * that receives results, and shutdown, which releases them. Any callback left as is gets silently
 * ignored: a tag of that kind produces no intent and no report to the delegate.
 */
package com.ralvenia.sdk.premium.parser;

import android.app.Activity;
import android.content.Intent;

import com.ralvenia.sdk.decoder.Tag;

public abstract class AbstractCallBackParser implements Parser.ParserCallback {

    /**
     * Receives the outcome of handling a tag as an Intent for the host to start; the default
     * subclass passes null when a tag gives no action.
     */
    public interface ITagProcessed {
        public void onTagProcessed(Intent intent);
    }

    /**
     * Must run before any callback, since the handlers rely on the references it supplies.
     */
    public abstract void initialize(Activity activity, Parser parser, Parser.ParserCallback superCallback, ITagProcessed delegate);
    public abstract void shutdown();
    
    @Override
    public void onTextTag(String raw_barcode, Tag tag, Object user_data, int flags) {
        // Nothing...
    }
    
    @Override
    public void onAndroidMarketTag(String androidMarketUrl, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    
    @Override
    public void onSmsTag(String number, String text, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    @Override
    public void onMmsTag(String number, String text, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    @Override
    public void onCallTag(String phonenumber, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    @Override
    public void onWebTag(String url, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    @Override
    public void onContactTag(String vCard, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    @Override
    public void onIndirectWebTag(String dataMatrix, Tag tag, Object user_data, int flags) {
        // Nothing...
    }

    @Override
    public void onIndirectContactTag(String dataMatrix, Tag tag, Object user_data, int flags) {
        // Nothing...
    }
    
    /**
     * Started and Finished bracket an indirect download, letting a subclass show and then clear
     * progress UI around it.
     */
    @Override
    public void onIndirectRetrieverStarted(Parser.IndirectRetriever retreiver, Object user_data) {
        // Nothing...
    }

    @Override
    public void onIndirectRetrieverFinished(Parser.IndirectRetriever retreiver, Object user_data) {
        // Nothing...
    }

    @Override
    public void onIndirectWebTagRetrieved(Parser.IndirectRetriever retriever, Object user_data, int error_code) {
        // Nothing...
    }

    @Override
    public void onIndirectContactTagRetrieved(Parser.IndirectRetriever retriever, Object user_data, int error_code) {
        // Nothing...
    }

    @Override
    public void onUnknownTag(Tag tag, Object user_data) {
        // Nothing...
    }
    
    @Override
    public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever retriever, Object user_data) {
        // Nothing...
    }
    
    @Override
    public void onIncorrectTag(Tag tag, Object user_data) {
        // Nothing...        
    }
    
    @Override
    public void onInfo(String info_message, Object user_data) {
        // Nothing...        
    }

    @Override
    public void on1DTag(String productId, Tag tag, Object user_data, int error_code) {
        // Nothing...
    }
    
    @Override
    public void onWifiTag(String ssid, String password, Tag tag, Object user_data, int error_code) {
        // Nothing...        
    }

}
