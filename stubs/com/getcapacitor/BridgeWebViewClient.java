// Stand-in for Capacitor's Android runtime, which Maven Central does not serve: only what MainActivity calls.
package com.getcapacitor;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

  public BridgeWebViewClient(Bridge bridge) {}
}
