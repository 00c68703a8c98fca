/*
 * Launches the app through its own launcher intent under Robolectric at xxhdpi. It then feeds the
 * root view status and navigation bar insets and runs a simulated page load in its WebView.
 * Finally it prints the theme, the bar colours, the user agent and the last evaluated script,
 * asserting nothing.
 */
package life.pawdigi.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The start: Robolectric, the app's host here, launches it as the launcher would and this prints what it set up.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LaunchExample {

  @Test
  public void launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The activity comes from the manifest's launcher entry rather than a fixed class; with no
    // launcher entry this is null and the next line throws.
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launched =
      Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start, resume and visible before returning it.
    Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();

    View contentRoot = activity.findViewById(android.R.id.content);
    // At xxhdpi (density 3) these 72 and 48 pixels are 24 and 16 dp.
    contentRoot.dispatchApplyWindowInsets(new WindowInsets.Builder()
      .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 72, 0, 0))
      .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
      .build());
    WebView webView = (WebView) ((ViewGroup) contentRoot).getChildAt(0);
    // Arms the shadow so the following loadUrl fires the client's page-load callbacks.
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    webView.loadUrl("http://localhost/");
    shadowOf(getMainLooper()).idle();

    Window window = activity.getWindow();
    int theme = activity.getThemeResId();
    System.out.printf("theme: %s (0x%08x)%n", context.getResources().getResourceEntryName(theme), theme);
    // Masking with 0xFFFFFF drops the alpha byte, so 0xFF07122A prints as #07122A.
    System.out.printf("status bar: #%06X, navigation bar: #%06X%n",
      window.getStatusBarColor() & 0xFFFFFF, window.getNavigationBarColor() & 0xFFFFFF);
    System.out.println("user agent: " + webView.getSettings().getUserAgentString());
    System.out.println("script: " + shadowOf(webView).getLastEvaluatedJavascript());
  }
}
