// Stand-in for Capacitor's Android runtime, which Maven Central does not serve: only what MainActivity calls.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BridgeActivity extends Activity {

  protected Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The web app's host: one WebView as the content view, wrapped in the bridge.
    WebView webView = new WebView(this);
    setContentView(webView);
    bridge = new Bridge(webView);
    webView.setWebViewClient(new BridgeWebViewClient(bridge));
  }
}
