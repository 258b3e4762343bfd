/*
 * Drives the web view of ScreenWebApp. It shows the progress bar while a page loads and hides it
 * when loading finishes. It keeps http and https links inside the view and sends any other scheme
 * to an app registered for it.
 */
package com.garvofen.att.codescanner.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

final class WebAppViewClient extends WebViewClient {
    private final ProgressBar progressBar;
    final ScreenWebApp app;

    WebAppViewClient(final ScreenWebApp app, final ProgressBar progressBar) {
        super();
        this.app = app;
        this.progressBar = progressBar;
    }
    
    
    public final void onPageFinished(WebView view, String url) {
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true tells the WebView that the URL was handled here and must not be loaded,
        // while false lets it load normally. A tel: or mailto: URL is started as an intent and
        // returns true, and an https: URL returns false.
        boolean flag = false;
        // Non-web schemes are handed to other apps
        if ((!url.startsWith("http:")) && (!url.startsWith("https:")))
        {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            try {
                this.app.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this scheme
            }
            // Stays true even when no app was found, so the WebView never tries to load the
            // non-web URL itself.
            flag = true;
        }
        return flag;
    }
}
