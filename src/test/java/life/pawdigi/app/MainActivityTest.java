/*
 * Checks MainActivity under Robolectric: its theme and window after launch, its WebView settings,
 * and the script it injects when insets change, after a page load and on timed retries. Injection
 * is detected through the shadow's last evaluated script. A test first evaluates a marker, then
 * advances the main looper, so seeing the pd-native script again shows that a new injection ran.
 */
package life.pawdigi.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.getcapacitor.BridgeWebViewClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * The expected dark colour for both bars, the content root and the WebView background.
   */
  private static final int DARK = Color.parseColor("#07122A");
  private static final String MARK = "marker";

  /**
   * JUnit builds a new instance for each test, so every test gets a freshly set-up activity.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final View contentRoot = activity.findViewById(android.R.id.content);
  /**
   * The WebView is taken to be the content root's first child.
   */
  private final WebView webView = (WebView) ((ViewGroup) contentRoot).getChildAt(0);

  @Test
  public void launchHandsOverFromSplashToDarkEdgeToEdgeWindow() {
    Window window = activity.getWindow();
    assertEquals(R.style.AppTheme_NoActionBar, activity.getThemeResId());
    // False means the content draws behind the system bars and has to apply the insets itself.
    assertFalse(window.decorFitsSystemWindows());
    assertEquals(DARK, window.getStatusBarColor());
    assertEquals(DARK, window.getNavigationBarColor());
    assertEquals(DARK, ((ColorDrawable) contentRoot.getBackground()).getColor());
  }

  @Test
  public void webViewIsConfiguredAndTaggedOnce() {
    loadPage();
    WebSettings settings = webView.getSettings();
    assertEquals(DARK, shadowOf(webView).getBackgroundColor());
    assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertEquals(100, settings.getTextZoom());
    assertFalse(settings.supportZoom());
    assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
    String userAgent = settings.getUserAgentString();
    assertTrue(userAgent.endsWith(" PawDigiApp/1.0"));
    // The suffix is already known to be present, so equal first and last indexes mean the token
    // occurs only once.
    assertEquals(userAgent.indexOf("PawDigiApp"), userAgent.lastIndexOf("PawDigiApp"));
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  public void insetsReachThePageInCssPixelsOnEveryChange() {
    // At xxhdpi the density is 3, so 72 px top and 48 px bottom become 24.0px and 16.0px in CSS.
    dispatchInsets(72, 48);
    assertTrue(script().contains("classList.add('pd-native')"));
    assertTrue(script().contains("'--pd-safe-top','24.0px'"));
    assertTrue(script().contains("'--pd-safe-bottom','16.0px'"));
    // A second inset change must produce a new script: 96 / 3 = 32.0px.
    dispatchInsets(96, 48);
    assertTrue(script().contains("'--pd-safe-top','32.0px'"));
  }

  @Test
  public void finishedPageLoadReinjectsNowAndLater() {
    assertTrue(shadowOf(webView).getWebViewClient() instanceof BridgeWebViewClient);
    loadPage();
    assertTrue(script().contains("pd-native"));
    webView.evaluateJavascript(MARK, null);
    // Moves the clock 250 ms on; the marker is replaced only if a delayed injection runs in that
    // span.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
    assertTrue(script().contains("pd-native"));
  }

  @Test
  public void startRetriesTheInjection() {
    // The waits add up, so the checks fall 300, 900 and 2000 ms after setup, and each needs a
    // fresh injection after its marker.
    for (long delay : new long[] {300, 600, 1100}) {
      webView.evaluateJavascript(MARK, null);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(delay));
      assertTrue(script().contains("pd-native"));
    }
  }

  @Test
  public void zeroDensityCountsAsOne() {
    // The test expects a zero density to count as 1, so 72 px stays 72.0px instead of being
    // divided by zero.
    activity.getResources().getDisplayMetrics().density = 0f;
    dispatchInsets(72, 0);
    assertTrue(script().contains("'--pd-safe-top','72.0px'"));
  }

  private void loadPage() {
    webView.evaluateJavascript(MARK, null);
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    webView.loadUrl("http://localhost/");
    shadowOf(getMainLooper()).idle();
  }

  private void dispatchInsets(int top, int bottom) {
    contentRoot.dispatchApplyWindowInsets(new WindowInsets.Builder()
      .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, top, 0, 0))
      .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, bottom))
      .build());
  }

  private String script() {
    return shadowOf(webView).getLastEvaluatedJavascript();
  }
}
