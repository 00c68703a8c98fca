/*
 * Runs the app's Capacitor bridge activity edge to edge, with dark system bars, a dark WebView
 * background and zoom turned off, and keeps the web page told how tall the system bars are. The
 * insets listener stores the status and navigation bar sizes in device pixels, and
 * injectCssSafeArea turns them into CSS pixels set as custom properties on the document root.
 * Setup is both posted from onCreate and called directly in onStart, so flags keep the WebView
 * settings and client wrapping to a single run. Injection repeats on inset changes, page loads and
 * timed retries, because insets and page loads can arrive in either order.
 */
package life.pawdigi.app;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;

public class MainActivity extends BridgeActivity {

  /**
   * Last status-bar and navigation-bar insets in device pixels; they stay 0 until the insets
   * listener first runs, so earlier injections write 0px.
   */
  private int lastSafeTopPx = 0;
  private int lastSafeBottomPx = 0;
  private boolean webClientWrapped = false;
  private boolean webSettingsApplied = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    SplashScreen.installSplashScreen(this);
    super.onCreate(savedInstanceState);

    // Modo edge-to-edge: deja que la app pinte detras de barras del sistema.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    getWindow().setStatusBarColor(Color.parseColor("#07122A"));
    getWindow().setNavigationBarColor(Color.parseColor("#07122A"));
    WindowInsetsControllerCompat insetController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    if (insetController != null) {
      insetController.setAppearanceLightStatusBars(false);
      insetController.setAppearanceLightNavigationBars(false);
    }

    View contentRoot = findViewById(android.R.id.content);
    if (contentRoot != null) {
      contentRoot.setBackgroundColor(Color.parseColor("#07122A"));
      // Posted so these run after the content view is laid out; the WebView methods return early
      // if the bridge has no WebView yet.
      contentRoot.post(this::bindSafeAreaInsets);
      contentRoot.post(this::configureWebView);
      contentRoot.post(this::wrapWebViewClient);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Repeats the setup directly; the once-flags make this harmless when the posted calls have
    // already run.
    bindSafeAreaInsets();
    configureWebView();
    wrapWebViewClient();
    View contentRoot = findViewById(android.R.id.content);
    if (contentRoot != null) {
      // Staggered re-injections at 300, 900 and 2000 ms resend the values in case a document
      // loaded after the earlier injections.
      contentRoot.postDelayed(this::injectCssSafeArea, 300);
      contentRoot.postDelayed(this::injectCssSafeArea, 900);
      contentRoot.postDelayed(this::injectCssSafeArea, 2000);
    }
  }

  private void configureWebView() {
    // Returns before setting the flag when the WebView is missing, so a later call from onStart, a
    // post or onPageFinished can still apply the settings.
    if (webSettingsApplied || bridge == null || bridge.getWebView() == null) return;

    WebView webView = bridge.getWebView();
    webView.setBackgroundColor(Color.parseColor("#07122A"));
    webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setTextZoom(100);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setAllowFileAccess(true);
    settings.setAllowContentAccess(true);
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    // Marca el user agent para identificar la app nativa.
    String userAgent = settings.getUserAgentString();
    if (userAgent != null && !userAgent.contains("PawDigiApp")) {
      settings.setUserAgentString(userAgent + " PawDigiApp/1.0");
    }

    webSettingsApplied = true;
  }

  private void wrapWebViewClient() {
    if (webClientWrapped || bridge == null || bridge.getWebView() == null) return;
    // Extends BridgeWebViewClient and calls super so the bridge keeps its own page handling.
    bridge.getWebView().setWebViewClient(new BridgeWebViewClient(bridge) {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        configureWebView();
        injectCssSafeArea();
        // Injects again 250 ms after load, so the values are written a second time after
        // onPageFinished.
        view.postDelayed(() -> injectCssSafeArea(), 250);
      }
    });
    webClientWrapped = true;
  }

  private void bindSafeAreaInsets() {
    View contentRoot = findViewById(android.R.id.content);
    if (contentRoot == null) return;

    ViewCompat.setOnApplyWindowInsetsListener(contentRoot, (view, insets) -> {
      Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
      Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

      // Negative insets are clamped to 0.
      lastSafeTopPx = Math.max(statusBars.top, 0);
      lastSafeBottomPx = Math.max(navBars.bottom, 0);
      injectCssSafeArea();
      // Returns the insets unconsumed so child views still receive them.
      return insets;
    });

    ViewCompat.requestApplyInsets(contentRoot);
  }

  private void injectCssSafeArea() {
    if (bridge == null || bridge.getWebView() == null) return;

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // Falls back to 1 when density is 0 or below, which avoids division by zero. For example, a 63
    // px status bar at density 2.625 becomes 24.0 CSS px.
    float density = displayMetrics.density <= 0f
      ? 1f
      : displayMetrics.density;

    float topCss = lastSafeTopPx / density;
    float bottomCss = lastSafeBottomPx / density;

    // Float concatenation writes values such as "24.0px"; the pd-native class lets page styles
    // target the native app.
    String js = "(function(){"
      + "var r=document.documentElement;"
      + "r.classList.add('pd-native');"
      + "r.style.setProperty('--pd-safe-top','" + topCss + "px');"
      + "r.style.setProperty('--pd-safe-bottom','" + bottomCss + "px');"
      + "})();";

    // The result callback is null, so the script's return value is ignored.
    bridge.getWebView().evaluateJavascript(js, null);
  }
}
