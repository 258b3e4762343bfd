/*
 * Refreshes the stored scan history in the background. It reads history rows from the database and
 * turns short URLs that match a configured prefix into numeric ids. It posts all ids, the locale
 * and a hash signature to a server. The XML reply, read from ParseXmlHistoryUpdate's static sDns
 * and sItem lists, replaces the prefix list and gives each item's title, brand and image. Two maps
 * carry state from the first loop to the second: mapSubstitute turns numeric ids back into short
 * URLs, and map1D marks 1D barcodes with their user-edited flag. A ScreenHistory is told when the
 * update starts and when it finishes.
 */
package com.garvofen.one.thread;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.utils.ImageUtils;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.asynctaskmanager.AsyncTaskEx;
import com.garvofen.one.asynctaskmanager.IAsyncTaskManager;
import com.garvofen.one.beans.HistoryUpdateItem;
import com.garvofen.one.parsing.ParseXmlHistoryUpdate;
import com.garvofen.one.screen.ScreenHistory;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The task takes no input and reports no progress or result. All output goes to the database and
 * settings, and the UI hears about it only through the callbacks below.
 */
public class ThreadHistoryUpdaterEx extends AsyncTaskEx<Void, Void, Void> {
    
    /**
     * Seven of these, 604,800,000 ms, is the age after which a cached product image is downloaded
     * again.
     */
    private static final int ONE_DAY    = 86400000; // 24 * 60 * 60 * 1000
    private static final int ONE_HOUR   = 3600000;  // 60 * 60 * 1000

    /**
     * The activity given at construction. doInBackground uses it for resources, locale and image
     * storage, while the notify callbacks use the activity from getActivity() or from the attach
     * callbacks.
     */
    private Activity mActivity;

    public ThreadHistoryUpdaterEx(IAsyncTaskManager asyncTaskManager, Activity activity) {
        super(asyncTaskManager, activity);
        
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        // The reload is always requested, because doInBackground catches every error itself, so
        // this also runs after a failed request.
        notifyUpdateFinished(getActivity(), true);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Items are written one by one, so a cancelled run may already have changed rows; the
        // screen reloads here too.
        notifyUpdateFinished(getActivity(), true);
    }

    /**
     * Puts str into cv under key, turned from HTML into plain text, and records key so
     * insertOrUpdateItem knows which columns were touched. A null or empty str is skipped, which
     * leaves the stored column as it was.
     */
    public void addToContentValues(String str, String key, ContentValues cv, List<String> lUpdatedKeys) {
        if (str != null && !str.equals("")) {
            lUpdatedKeys.add(key);
            cv.put(key, Html.fromHtml(str).toString());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Map<String, String> mapSubstitute = new HashMap<String, String>();
        Map<String, Boolean> map1D = new HashMap<String, Boolean>();
        
        // INIT THE CONNECTION OBJECT
        HttpParams hpHttpParams = new BasicHttpParams();
        // Redirects are off, and both the connect and socket timeouts are 10 seconds. A stalled
        // server therefore ends the request with an IOException, which is caught below.
        HttpClientParams.setRedirecting(hpHttpParams, false);
        HttpClient httpClient = new DefaultHttpClient(hpHttpParams);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);               // 10 Secondes
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);   
        
        // FIRST PART, GETTING ALL ITEM-ID
        DatabaseUtils dbUtils = ApplicationDataHolder.Instance_2().getDatabaseUtils();
        
        // An empty prefix setting gets a default of two ';'-separated prefixes before it feeds
        // both the database query and the split below.
        if(ApplicationDataHolder.Instance_2().getOtherSettings().getPrefixDNS().length() <= 0) {
            ApplicationDataHolder.Instance_2().getOtherSettings().setPrefixDNS("HTTP://SHORT1.EXAMPLE/;HTTP://SHORT2.EXAMPLE/");   // ThE DNSs
        }
        Cursor cursorItem = dbUtils.getItemsForHistoryUpdate(ApplicationDataHolder.Instance_2().getOtherSettings().getPrefixDNS());
        String arrayDns[] = ApplicationDataHolder.Instance_2().getOtherSettings().getPrefixDNS().split(";");
        // The cursor starts on the first row and moves once per iteration, so exactly getCount()
        // rows are read. With zero rows only the locale and signature are sent.
        cursorItem.moveToFirst();
        int total = cursorItem.getCount();
        List<BasicNameValuePair> listArgs = new ArrayList<BasicNameValuePair>(total);
        String selected;
        try {
        for(int iId = 0;iId < total;iId++) {
            selected = cursorItem.getString(cursorItem.getColumnIndex("selected"));
            if(selected.trim().toLowerCase().startsWith("http://")) {
                for(String dns : arrayDns) {
                    if(selected.trim().toLowerCase().startsWith(dns.toLowerCase())) {
                        // short URL path is a base-36 id
                        String shortId;
                        try {
                            shortId = Long.toString(Long.parseLong(selected.substring(dns.length()).replaceAll("/", ""), 36));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        mapSubstitute.put(shortId, selected);
                        selected = shortId;
                    }
                }
            }
            
            // For 1D barcodes, the sent id is recorded with whether the user edited the row. The
            // reply loop uses this to keep the user's own title.
            if(Tag.BarcodeType.BARCODE_1D.value.equalsIgnoreCase(cursorItem.getString(cursorItem.getColumnIndex("type")))) {
                map1D.put(selected, ("true".equalsIgnoreCase(cursorItem.getString(cursorItem.getColumnIndex("user_edited")))));
            }
            
            try {
                // Ids go in at position iId, in cursor order, before the locale and signature are
                // appended.
                listArgs.add(iId, new BasicNameValuePair("id", selected));
            } catch(Throwable th) {
            }
            cursorItem.moveToNext();
        }
        } catch (RuntimeException e) {
            cursorItem.close();
            httpClient.getConnectionManager().shutdown();
            throw e;
        }
        // The hashed input is the sent parameters without the leading '&', e.g.
        // "id=361&id=abc&locale=en", followed by the misc_hash_tool string. It covers the ids and
        // the locale in send order, but not the signature itself.
        String signature = "";
        try {
            for(BasicNameValuePair item: listArgs) {
                signature += "&id=" + item.getValue();
            }
            
            String locale = SdkUtils.getLanguage(mActivity);
            listArgs.add(new BasicNameValuePair("locale", locale));
            signature += "&locale=" + locale;
            
            if(signature.length() > 0) {
                signature = signature.substring(1);
            }
            
            signature = SdkUtils.hashRequest(signature + mActivity.getResources().getString(R.string.misc_hash_tool));
            listArgs.add(new BasicNameValuePair("signature", signature));
        } catch (Throwable excp) {
            Log.e("ralvenia", excp.getMessage(), excp);
        }
        
        // The cursor is closed only once listArgs is complete. All later work uses the list and
        // the two maps.
        cursorItem.close();
        String urlHistorUpdate = mActivity.getResources().getString(R.string.misc_server_address_history_update);
        String urlHistorUpdateImage = mActivity.getResources().getString(R.string.misc_server_address_history_update_image);
        // httpCallPrint only feeds the log line. The request sends listArgs as a UTF-8
        // form-encoded POST body.
        String httpCallPrint = urlHistorUpdate + "?";
        for(BasicNameValuePair item: listArgs) {
            httpCallPrint += "&" + item.getName() + "=" + item.getValue();
        }
        AppConfig.log(getClass(), "HISTORY UPDATE",  httpCallPrint);
        
        HttpPost httpPost = new HttpPost(urlHistorUpdate);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(listArgs, "UTF-8"));
            
            HttpResponse respone = httpClient.execute(httpPost);
            String responseParsed = EntityUtils.toString(respone.getEntity());
            AppConfig.log(getClass(),"history update response", responseParsed);
            ParseXmlHistoryUpdate psr = new ParseXmlHistoryUpdate();
            
            // parse returns -1 on failure, and then nothing is updated.
            if(-1 != psr.parse(responseParsed)) {
                // A non-empty sDns replaces the stored prefix setting with its entries joined by
                // ';' (A and B give "A;B"). The next run uses this for matching.
                if(ParseXmlHistoryUpdate.sDns.size() > 0) {
                    String newDns = "";
                    for(String dns : ParseXmlHistoryUpdate.sDns) {
                        newDns += ";" + dns;
                    }
                    if(newDns.length() > 0) {
                        newDns = newDns.substring(1);
                    }
                    ApplicationDataHolder.Instance_2().getOtherSettings().setPrefixDNS(newDns);
                }
                
                int siz = ParseXmlHistoryUpdate.sItem.size();  
                for(int iIndex = 0; iIndex < siz; iIndex++) {
                    HistoryUpdateItem itemWeb = ParseXmlHistoryUpdate.sItem.get(iIndex);
                    if(itemWeb != null) {
                        String id = itemWeb.getItem("content");
                        String title = itemWeb.getItem("title");
                        String urlImage = itemWeb.getItem("imageUrl");
                        String brand = itemWeb.getItem("brand");
                        // The server returns the numeric id that was sent. Mapping it back
                        // restores the original short URL, so the rows are found by their stored
                        // selected value.
                        if(mapSubstitute.containsKey(id)) {
                            id = mapSubstitute.get(id);
                        }
                        
                        // IMAGE DATA
                        if (urlImage != null && urlImage.length() > 0) {
                            // The extension is whatever follows the last '.', so "img.png" gives
                            // "png". The file name is id.ext with slashes and backslashes changed
                            // to '_' and ".." to '_', so it holds no directory separators.
                            String ext = urlImage.substring(urlImage.lastIndexOf(".") + 1);
                            String fileName = (id + "." + ext).replaceAll("[/\\\\]", "_").replace("..", "_");
                            String folderName = mActivity.getResources().getString(R.string.app_name);
                            // The image path is appended to the image server address with a
                            // 128x128 size request. This full URL is both the cache lookup key and
                            // the net_url stored below, so later runs find the record.
                            urlImage = urlHistorUpdateImage + urlImage + "&dw=128&dh=128";                   // BITMAP SIZE
                            
                            AppConfig.log(getClass(),"IMAGE UPDATE", urlImage);
                            boolean needDownload = true;
                            try {
                                // Any failure in the lookup or in parsing its value leaves
                                // needDownload true, so an uncached image is fetched. A record
                                // less than seven days old, in either direction, skips the
                                // download.
                                long lastTimeUpdated = Long.valueOf(dbUtils.lookup_LastUpdateOfStoredImage(mActivity, "net_url", urlImage));
                                if(Math.abs(System.currentTimeMillis() - lastTimeUpdated) > (ONE_DAY * 7)) {
                                    needDownload = true;
                                } else {
                                    needDownload = false;
                                }
                            } catch(Throwable th) {
                            }
                            if(needDownload) {
                                ImageUtils.IMAGE_RECORDED resultDownload = ImageUtils.saveBitmapFromURL(mActivity, urlImage, folderName, fileName);
                                // Only a successful save updates the image row. External storage
                                // records folder/file, and other kinds record just the file name,
                                // along with the storage kind, the update time and the source URL.
                                if(resultDownload != ImageUtils.IMAGE_RECORDED.FAILED) {
                                    ContentValues cv = new ContentValues();
                                    if(resultDownload == ImageUtils.IMAGE_RECORDED.EXTERNAL) {
                                        cv.put("local_URL", folderName + "/" + fileName);
                                    } else {
                                        cv.put("local_URL", fileName);
                                    }
                                    cv.put("media", resultDownload.value);
                                    cv.put("last_update", System.currentTimeMillis());
                                    cv.put("net_url", urlImage);
                                    dbUtils.insertOrUpdateImage(id, cv);
                                }
                            }
                        }
                        
                        List<String> listOfUpdatedKeys = new ArrayList<String>();
                        ContentValues cv = new ContentValues();
                        
                        // For a user-edited 1D barcode the title is blanked, so addToContentValues
                        // skips it and the user's product_title stays. The brand and selected
                        // values are still written.
                        if( map1D.containsKey(id) && map1D.get(id) )
                            title = "";
                        
                        addToContentValues(title, "product_title", cv, listOfUpdatedKeys);
                        addToContentValues(brand, "brand", cv, listOfUpdatedKeys);
                        addToContentValues(id, "selected", cv, listOfUpdatedKeys);
                        // insertOrUpdateItem matches on the selected column, and listOfUpdatedKeys
                        // names only the columns that got a value.
                        if(cv.size() > 0) {
                            dbUtils.insertOrUpdateItem("selected", id, cv, listOfUpdatedKeys);
                        }
                        
                        
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every failure is only logged. The method still returns null, so onPostExecute runs
            // and the screen reloads.
            Log.d("ralvenia", "UnsupportedEncodingException");
            e.printStackTrace();
        } catch (HttpResponseException e) {
            Log.i("ralvenia","HttpResponseException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("ralvenia","IOException");
            e.printStackTrace();
        } catch(Throwable th) {
            Log.i("ralvenia","Throwable");
            th.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        
        return null;
    }
    
    @Override
    protected void onActivityAttached(Activity attachedActivity) {
        // A newly attached ScreenHistory is told that an update is under way.
        notifyUpdateStarted(attachedActivity);
    }

    @Override
    protected void onActivityDetached(Activity detachedActivity) {
        // A detached screen is told the update is over for it, without a reload, since the task
        // goes on running.
        notifyUpdateFinished(detachedActivity, false);
    }
    
    private void notifyUpdateStarted(Activity activity) {
        // Only ScreenHistory activities are notified; a null or any other activity is ignored.
        if (activity != null && activity instanceof ScreenHistory) {
            ScreenHistory screen = (ScreenHistory) activity;
            screen.updateStarted();
        }
    }
    
    /**
     * needToReload is true on completion and cancellation, and false on detach.
     */
    private void notifyUpdateFinished(Activity activity, boolean needToReload) {
        if (activity != null && activity instanceof ScreenHistory) {
            ScreenHistory screen = (ScreenHistory) activity;
            screen.updateFinished();
            if (needToReload) {
                screen.reloadList();
            }
        }
    }
}
