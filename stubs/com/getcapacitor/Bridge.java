// Stand-in for Capacitor's Android runtime, which Maven Central does not serve: only what MainActivity calls.
package com.getcapacitor;

import android.webkit.WebView;

public class Bridge {

  private final WebView webView;

  public Bridge(WebView webView) {
    this.webView = webView;
  }

  public WebView getWebView() {
    return webView;
  }
}
