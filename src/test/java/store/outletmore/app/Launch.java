package store.outletmore.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the manifest's launch intent, then create, start, resume and
 * visible. Prints what the first screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public final class Launch {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    System.out.println("Started " + type.getName());
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof WebView) {
      System.out.println("[page] " + shadowOf((WebView) view).getLastLoadedUrl());
    } else if (view instanceof TextView) {
      System.out.println(((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
