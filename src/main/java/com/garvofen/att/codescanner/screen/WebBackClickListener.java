/*
 * Steps back through the web view's history, and closes ScreenWebApp only when there is no earlier
 * page.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class WebBackClickListener implements android.view.View.OnClickListener {
    final ScreenWebApp app;
    
    WebBackClickListener(final ScreenWebApp app)
    {
      this.app = app;
    }
    
    public final void onClick(View v)
    {
      if (this.app.webView.canGoBack()) {
        this.app.webView.goBack();
      } else {
        this.app.finish();
      }
    }
}
