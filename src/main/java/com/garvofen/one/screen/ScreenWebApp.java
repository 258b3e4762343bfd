/*
 * Hosts a web page in a WebView and decides what the back key and the menu's back button do, based
 * on a wa_ba query parameter in each page's URL. onCreate reads the start URL from the intent,
 * adds wa_ba=wa_close when it is absent, and sets a WebViewClient that keeps http and https links
 * inside the view and hands other schemes to the system. Each page start rebuilds the shared
 * backActionInfo from that page's URL. navigateToPreviousPage later reads it to go back in
 * history, close the screen or load a redirect URL. A ViewSwitcher moves to its second child after
 * the first page finishes, and from then on a progress bar slides in on each load.
 */
package com.garvofen.one.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ScreenWebApp extends ActivityBase {
	
	public static final String EXTRA_URL = "url";
	/**
	 * Duration in milliseconds of both progress-bar slide animations.
	 */
	public static final int LENGTH_ANIM = 250; 
	private WebView mWebView;
	private RelativeLayout mMenuButtonsRelativeLayout;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	/**
	 * The open animation moves the progress bar down by its own full height over LENGTH_ANIM ms,
	 * and the close animation runs the same path in reverse.
	 */
	private TranslateAnimation mOpenAnimationProgress;
	private TranslateAnimation mCloseAnimationProgress;
	
	/**
	 * Starts as CLOSE_WEBAPP, so back closes the screen until the first page start replaces it;
	 * onPageStarted replaces it on every load and navigateToPreviousPage reads it.
	 */
	private BackActionInfo backActionInfo = BackActionInfo.getBackActionCloseWebapp(this);	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get Url
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String url = "";
		// If the intent has no extras, getString throws, the Throwable is swallowed and url stays
		// empty.
		try {
			url = extras.getString(EXTRA_URL);
		} catch (Throwable th) { }
		
		// Gives the start page the close behaviour when the caller set none, e.g. a URL ending in
		// '?id=7' becomes one ending in '?id=7&wa_ba=wa_close'.
		if(url.indexOf("&wa_ba")==-1){
			url +="&wa_ba="+BackActionInfo.URL_VALUE_WA_BA_CLOSE;
		}
				
		setContentView(R.layout.screen_webapp);
		
		final ViewSwitcher  switcher = (ViewSwitcher) findViewById(R.id.screen_webapp_switcher);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.screen_webapp_progress);
		
		// Progress animation
	    mOpenAnimationProgress = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1.0f); 
	    mOpenAnimationProgress.setDuration(LENGTH_ANIM);
	    
	    mCloseAnimationProgress = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0); 
	    mCloseAnimationProgress.setDuration(LENGTH_ANIM);
		
		WebViewClient wvc = new WebViewClient() {
					
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
		    }			
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the URL itself; only plain http and
				// https links end up false and load in place.
				boolean bReturn = true;
				// Any URL containing youtube.com/ is opened by an outside activity, even over
				// https, and is never loaded in the WebView.
				if(url.contains("youtube.com/")){
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					ScreenWebApp.this.startActivity(intent);
					
				} else {
					
					if(url.startsWith("http:") || url.startsWith("https:")) { 
						bReturn = false;
					} else {					
						// Other schemes go to whichever app handles them; if none does,
						// ActivityNotFoundException is ignored, nothing opens, and the WebView
						// still skips the URL.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						try {
							ScreenWebApp.this.startActivity(intent);
						} catch (ActivityNotFoundException e) { }
					}				
				}
				
				return bReturn;		    	
		    }
			
			// Show the progress animation when a page starts loading
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	// The second child is shown only after a page has finished, so the first load
		    	// shows the first child instead of the progress bar.
		    	if (switcher.getDisplayedChild() == 1) {
		    		progressBar.startAnimation(mOpenAnimationProgress);
		    		progressBar.setVisibility(View.VISIBLE);
		    	}
		    	
		    	// Runs at each page start, redirects included, so the back behaviour follows the
		    	// page being loaded.
		    	updateBackActionInfo(url);
		    }
		    
		    // Close the animation when the page finished loading
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	// Switches to the second child only once; later page finishes leave the switcher
		    	// as it is.
		    	if (switcher.getDisplayedChild() == 0) {
		    		switcher.showNext();
		    	}
		    	
		    	progressBar.startAnimation(mCloseAnimationProgress);
	    		progressBar.setVisibility(View.GONE);
		    	
		    	mWebView.requestFocus(View.FOCUS_DOWN);
		    	
		    	AppConfig.log("WebApp", "WEBAPP URL", url);
		    }
		    
		    // Keeps the previous session id when the new URL has none. A missing or empty wa_ba, a
		    // malformed URL, or any parse failure, such as a URL with no query or a parameter
		    // without '=', falls back to BROWSER_BACK, which carries no session id.
		    private void updateBackActionInfo(String url){
		    	try {
		    		backActionInfo = BackActionInfo.getBackActionInfo(new URL(url), backActionInfo, ScreenWebApp.this);
		    		if(backActionInfo.isWaBaValueEmpty()){
		    			throw new Exception("wa_ba parameter is mandatory, but empty in url "+url);
		    		}
		    	} catch (MalformedURLException e) {
		    		backActionInfo = BackActionInfo.getBackActionBrowserBack(ScreenWebApp.this);
		    	} catch (Exception ex) {
		    		backActionInfo = BackActionInfo.getBackActionBrowserBack(ScreenWebApp.this);
				}
		    }
		    
		};

		mWebView = (WebView) findViewById(R.id.screen_webapp_webview);			
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
			}
		});
		
		mWebView.getSettings().setJavaScriptEnabled(true);		
		mWebView.getSettings().setPluginsEnabled(true);
		
		if (SdkUtils.buildVersion >= Build.VERSION_CODES.FROYO) {
			mWebView.getSettings().setPluginsEnabled(true);
		}
		
		mWebView.setWebViewClient(wvc);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.loadUrl(url);
		mWebView.requestFocus(View.FOCUS_DOWN);				
		
		// Menu animation
		mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_webapp_menu_relativelayout);
		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
		
		Button backButton = (Button) findViewById(R.id.screen_webapp_menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppConfig.sendCapptainEvent("screen_webapp_menu_back_button");
				// Runs the same back logic as the hardware back key.
				ScreenWebApp.this.navigateToPreviousPage();
			}
		});
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back and menu presses that are not repeats are consumed here, and every other key goes
    	// to the parent class.
    	boolean bReturn = true;
    	
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	AppConfig.sendCapptainEvent("screen_webapp_physical_back_button");
            this.navigateToPreviousPage();
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
        	AppConfig.sendCapptainEvent("screen_webapp_physical_menu_button");
        	
        	final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	
        	// If no view has focus, getCurrentFocus returns null, the call throws and is ignored,
        	// and the menu still toggles.
        	try {
        		imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0); 
        	} catch (Exception ex) { }

            this.openOrCloseMenu();
        } else {
        	bReturn = super.onKeyDown(keyCode, event);
        }
        
        return bReturn;
    }	
	
    private void openOrCloseMenu() {
    	// Visibility is the menu's only state, and GONE means closed. When closing, the close
    	// animation is started before the layout is hidden.
    	if(mMenuButtonsRelativeLayout.getVisibility() == RelativeLayout.GONE) {
    		mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.VISIBLE);	
    		mMenuButtonsRelativeLayout.startAnimation(mMenuOpenAnimation);		
		} else {
			mMenuButtonsRelativeLayout.startAnimation(mMenuCloseAnimation);
	    	mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.GONE);
		}
	}
	
    private void navigateToPreviousPage(){
    	// A page loaded with wa_ba=wa_back gives BROWSER_BACK and wa_close gives CLOSE_WEBAPP. Any
    	// other value, such as wa_ba=home, gives OTHER_BACK.
    	switch (backActionInfo.getAction()) {
        	case BROWSER_BACK:
        		// If we use the browsers back system
        	    if(mWebView.canGoBack())
        	    {
                    mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.GONE);
        	    	mWebView.goBack();
        	    	break;
        	    }
                finish();
        		break;
        	case CLOSE_WEBAPP:
        		finish();
				break;
			case OTHER_BACK:
                // Loads the redirect built from the current page's wa_ba value and session id
                // inside this same WebView.
                mWebView.loadUrl(backActionInfo.getOtherBackRedirectURL());
				break;
			default:
				// do nothing
		}
    }
    
    /**
     * Holds the back behaviour for one page URL: the action chosen from wa_ba, the raw wa_ba
     * value, and a session id carried forward from page to page.
     */
    private static class BackActionInfo {
    	
    	private static final String URL_VALUE_WA_BA_CLOSE = "wa_close";
    	private static final String URL_VALUE_WA_BA_BACK = "wa_back";
    	private static final String URL_KEY_WA_BA = "wa_ba";
    	private static final String URL_REDIRECT_OTHER_BACK_RESOURCE_KEY = "back_request_url";
    	
    	private static final String URL_KEY_SESSION_ID = "jsessionid";
    	
    	/**
    	 * Used when a URL has no wa_ba; the Action constructor always overrides it.
    	 */
    	private Action action = Action.OTHER_BACK;
    	private String sessionId;
    	private String waBaValue;
    	
    	private Context context;
    	
    	private BackActionInfo(Action _action, Context _context){
    		this.action = _action; 
    		this.context = _context;
    	}
    	
    	/**
    	 * Reads jsessionid and wa_ba from the query and matches wa_back and wa_close without
    	 * regard to case. If this URL has no jsessionid, the previous info's id is kept, so an id
    	 * seen once survives later pages that omit it.
    	 */
    	private BackActionInfo(URL url, BackActionInfo previousBackActionInfo, Context _context) {
    		String query = url.getQuery();
    		sessionId = getKeyValue(query, URL_KEY_SESSION_ID);
    		
    		waBaValue = getKeyValue(query, URL_KEY_WA_BA);
    		
    		this.context = _context;
    		
    		if(waBaValue !=null){
	    		if(waBaValue.equalsIgnoreCase(URL_VALUE_WA_BA_BACK)){
	    			action = Action.BROWSER_BACK;
	    		} else if(waBaValue.equalsIgnoreCase(URL_VALUE_WA_BA_CLOSE)){
	    			action = Action.CLOSE_WEBAPP;
	    		} else {
	    			action = Action.OTHER_BACK;
	    		}
    		}
    		
    		if((previousBackActionInfo.getSessionId() != null) && (this.sessionId == null))
    		{
    			this.sessionId = previousBackActionInfo.getSessionId();
    		}
    			
    	}
    	
    	// Create a BackActionInfo with the url
    	public static BackActionInfo getBackActionInfo(URL url, BackActionInfo previousBackActionInfo, Context _context){
    		return new BackActionInfo(url, previousBackActionInfo, _context);
    	}
    	
    	// Create a BackActionInfo with CLOSE_WEBAPP
    	public static BackActionInfo getBackActionCloseWebapp(Context _context){
    		return new BackActionInfo(Action.CLOSE_WEBAPP, _context);
    	}
    	
    	// Create a BackActionInfo with BROWSER_BACK
    	public static BackActionInfo getBackActionBrowserBack(Context _context){
    		return new BackActionInfo(Action.BROWSER_BACK, _context);
    	}
    	
    	
    	
    	// Return the sessionID
    	public String getSessionId(){
    		return sessionId;
    	}
    	
    	// Check if the sessionID has value
    	public boolean isSessionIdValueEmpty(){
    		return ((sessionId==null) || (sessionId.equals(""))); 
    	}
    	
    	// Return the wa_ba action
    	public Action getAction(){
    		return action;
    	}
    	
    	// Return the wa_ba value
    	public String getWaBaValue(){
    		return waBaValue;
    	}
    	
    	// Check if the wa_ba has value
    	public boolean isWaBaValueEmpty(){
    		return ((waBaValue==null) || (waBaValue.equals(""))); 
    	}
    	
    	// Return the OtherBackRedirectURL with the format 'back_request_url?wa_ba;jsessionid'
    	public String getOtherBackRedirectURL(){
    		// The base URL comes from a string resource tagged back_request_url. With wa_ba 'home'
    		// and session 'abc' the result is base + '?wa_ba=home;jsessionid=abc'; with no session
    		// id the ';jsessionid=' part is left off.
    		String URL_REDIRECT_OTHER_BACK = SdkUtils.getRessourceStringFromTag(context,URL_REDIRECT_OTHER_BACK_RESOURCE_KEY);
    		String redirectUrl = URL_REDIRECT_OTHER_BACK+"?"+URL_KEY_WA_BA+"="+this.getWaBaValue();
    		
    		if(!isSessionIdValueEmpty()){
    			redirectUrl += ";"+URL_KEY_SESSION_ID+"="+this.getSessionId();
    			AppConfig.log("WebApp", "WEBAPP BACK SERVICE", redirectUrl);
    		}
    		
    		return redirectUrl;
    	}
    	
    	// Return the key value in a url query
    	private String getKeyValue(String query, String key){
    		Map <String, String> map = getQueryMap(query);
    		return map.get(key);
    	}
    	
    	// Return a Map with the key value in a url query
    	private Map<String, String> getQueryMap(String query){
    		// Splits on ?, ; and & alike, so 'a=1&wa_ba=wa_back;jsessionid=X' yields a=1,
    		// wa_ba=wa_back and jsessionid=X. A piece with no '=' makes the [1] index throw, which
    		// updateBackActionInfo catches, and a repeated key keeps its last value.
    		String[] params = query.split("[?;&]");
    		Map<String, String> map = new HashMap<String, String>();
    		
    		for (String param : params){
    		    String name = param.split("=")[0];
    		    String value = param.split("=")[1];
    		    map.put(name, value);
    		}
    		
    		return map;
    	}
    	
    	public static enum Action{
    		BROWSER_BACK,
    		CLOSE_WEBAPP,
    		OTHER_BACK;
    	}

    }

}
