/*
 * Builds a single-activity storefront shell: a header with back, favorite and share buttons, a
 * thin progress bar, a content stage and a five-tab bar. Four tabs each own a lazily created
 * WebView inside a frame with a hidden error overlay, while index 2 renders a native list of
 * bookmarks kept as a JSON array in the activity's private preferences. Navigations, downloads and
 * popups are passed through StoreUrl.classify, so store pages load in the WebView, external links
 * go to other apps and blocked ones are refused. The shared selected index decides whether a
 * page's callbacks may drive the progress bar and header buttons, and each tab's history is saved
 * into the instance-state bundle and restored when that tab is first selected.
 */
package store.outletmore.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MainActivity extends ComponentActivity {

  private static final int INK = Color.rgb(25, 26, 23);
  private static final int GOLD = Color.rgb(140, 104, 49);
  /**
   * Indexed in step with labels, pages, containers, errors and tabs; the null at index 2 marks the
   * tab that has no web page, and select never calls createPage for that index.
   */
  private final String[] paths = new String[]{"/", "/shop/", null, "/cart/", "/my-account/"};
  private final String[] labels = new String[]{"الرئيسية", "المتجر", "المفضلة", "السلة", "حسابي"};
  /**
   * Each slot stays null until its tab is first selected, which is why the lifecycle methods and
   * navigateBack check for null.
   */
  private final WebView[] pages = new WebView[5];
  private final FrameLayout[] containers = new FrameLayout[5];
  private final LinearLayout[] errors = new LinearLayout[5];
  private final Button[] tabs = new Button[5];
  /** Temporary windows not yet discarded, destroyed with the activity. */
  private final List<WebView> windows = new ArrayList<>();
  /**
   * Kept from onCreate so pages created later can restore their history, and so
   * onSaveInstanceState can carry forward bundles for pages not yet reopened.
   */
  private Bundle restored;
  /**
   * Objects with url and title keys, rewritten to the favorites preference after each change;
   * toggleFavorite stops adding at 100 entries.
   */
  private JSONArray bookmarks;
  private FrameLayout stage;
  private ProgressBar progress;
  private Button favorite;
  private Button share;
  private int selected = 0;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    restored = savedState;
    try {
      // A stored value that fails to parse falls back to an empty list instead of aborting
      // startup.
      bookmarks = new JSONArray(getPreferences(MODE_PRIVATE).getString("favorites", "[]"));
    } catch (JSONException ignored) {
      bookmarks = new JSONArray();
    }
    WebView.setWebContentsDebuggingEnabled(false);
    CookieManager.getInstance().setAcceptCookie(true);
    LinearLayout shell = column();
    shell.setBackgroundColor(Color.rgb(255, 253, 250));
    shell.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    // Pads the whole shell by the system bars, display cutout and keyboard so header and tab bar
    // stay visible; API 30 and up use typed insets, older versions the system-window values, and
    // the insets are returned unconsumed in both cases.
    shell.setOnApplyWindowInsetsListener((view, insets) -> {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Insets system = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
        view.setPadding(system.left, system.top, system.right, system.bottom);
        return insets;
      }
      view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
      return insets;
    });

    LinearLayout header = new LinearLayout(this);
    header.setGravity(Gravity.CENTER_VERTICAL);
    header.setPadding(dp(8), 0, dp(8), 0);
    Button back = button("رجوع", v -> navigateBack());
    header.addView(back, new LinearLayout.LayoutParams(dp(60), dp(52)));
    TextView brand = new TextView(this);
    brand.setText(R.string.brand_name);
    brand.setTextSize(18);
    brand.setTextColor(INK);
    brand.setGravity(Gravity.CENTER);
    brand.setLetterSpacing(.16f);
    // Zero width with weight 1 lets the brand take whatever space the fixed-width buttons leave.
    header.addView(brand, new LinearLayout.LayoutParams(0, dp(52), 1));
    favorite = button("♡", v -> toggleFavorite());
    favorite.setTextSize(26);
    favorite.setContentDescription("حفظ المنتج في المفضلة");
    header.addView(favorite, new LinearLayout.LayoutParams(dp(48), dp(52)));
    share = button("مشاركة", v -> shareProduct());
    header.addView(share, new LinearLayout.LayoutParams(dp(72), dp(52)));
    shell.addView(header);

    progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    shell.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

    stage = new FrameLayout(this);
    // Weight 1 makes the stage fill the height between the progress bar and the tab bar.
    shell.addView(stage, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    LinearLayout tabBar = new LinearLayout(this);
    tabBar.setBackgroundColor(Color.WHITE);
    for (int i = 0; i < labels.length; i++) {
      // Copied into an effectively final local so each tab's listener captures its own number.
      int index = i;
      tabs[i] = button(labels[i], v -> select(index));
      tabs[i].setTextSize(12);
      tabBar.addView(tabs[i], new LinearLayout.LayoutParams(
          0, dp(60), 1));
    }
    shell.addView(tabBar);
    setContentView(shell);
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        navigateBack();
      }
    });
    // Reopens the saved tab after recreation; select clamps any stored value into the range 0 to
    // 4.
    select(savedState == null ? 0 : savedState.getInt("selected", 0));
  }

  private LinearLayout column() {
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }

  /**
   * Converts density-independent units to pixels, rounding to nearest: at density 2.75, dp(52) is
   * 143.
   */
  private int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  private Button button(String text, View.OnClickListener click) {
    Button button = new Button(this);
    button.setText(text);
    button.setTextColor(GOLD);
    button.setAllCaps(false);
    button.setTextSize(13);
    // Both the TextView and View minimum widths are zeroed so narrow buttons can shrink to their
    // text.
    button.setMinWidth(0);
    button.setMinimumWidth(0);
    button.setPadding(dp(4), 0, dp(4), 0);
    button.setBackgroundColor(Color.TRANSPARENT);
    button.setOnClickListener(click);
    return button;
  }

  /**
   * Creates the WebView and error overlay for one tab, stores them at index in pages, containers
   * and errors, and either restores saved history or loads the tab's path on BASE; select only
   * calls it for indexes with a non-null path.
   */
  private void createPage(int index) {
    FrameLayout holder = new FrameLayout(this);
    containers[index] = holder;
    WebView web = new WebView(this);
    pages[index] = web;
    WebSettings settings = web.getSettings();
    // JavaScript and DOM storage are on; file and content access are off, mixed content is
    // refused, and new windows are possible only through onCreateWindow below.
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setAllowFileAccess(false);
    settings.setAllowContentAccess(false);
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setSupportMultipleWindows(true);
    settings.setSafeBrowsingEnabled(true);
    // Appends an app marker to the default user agent sent with every request from this page.
    settings.setUserAgentString(settings.getUserAgentString() + " OutletNative/0.1.0 Android");
    // Third-party cookies are refused per WebView, so each new tab page needs this call.
    CookieManager.getInstance().setAcceptThirdPartyCookies(web, false);
    holder.addView(web, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    LinearLayout failure = column();
    this.errors[index] = failure;
    failure.setBackgroundColor(Color.rgb(255, 253, 250));
    failure.setGravity(Gravity.CENTER);
    failure.setPadding(dp(24), dp(24), dp(24), dp(24));
    TextView message = new TextView(this);
    message.setText("تعذّر تحميل المتجر.\nتحقق من الاتصال ثم حاول مجددًا.");
    message.setTextSize(17);
    message.setGravity(Gravity.CENTER);
    message.setTextColor(INK);
    failure.addView(message);
    Button retry = button("إعادة المحاولة", v -> {
      failure.setVisibility(View.GONE);
      web.reload();
    });
    failure.addView(retry);
    failure.setVisibility(View.GONE);
    holder.addView(failure, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    web.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView ignored, WebResourceRequest request) {
        // Subframe navigations never open other apps: returning false lets the frame load, and
        // only a BLOCK result cancels it silently.
        if (!request.isForMainFrame()) {
          return StoreUrl.classify(request.getUrl().toString()) == StoreUrl.Destination.BLOCK;
        }
        // route returns false only for store URLs, letting the WebView load them; every other
        // main-frame link is handled outside the page.
        return route(request.getUrl().toString());
      }

      @Override
      public void onPageStarted(WebView ignored, String url, Bitmap icon) {
        failure.setVisibility(View.GONE);
        // These callbacks also fire for background tabs, so only the visible tab touches the
        // shared progress bar and header buttons.
        if (selected == index) {
          progress.setVisibility(View.VISIBLE);
          updateActions();
        }
      }

      @Override
      public void onPageFinished(WebView ignored, String url) {
        // Writes cookies to persistent storage after each page load.
        CookieManager.getInstance().flush();
        if (selected == index) {
          progress.setVisibility(View.INVISIBLE);
          updateActions();
        }
      }

      @Override
      public void onReceivedError(WebView ignored, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures show the overlay; a failing image or script leaves the page
        // visible.
        if (request.isForMainFrame()) {
          failure.setVisibility(View.VISIBLE);
          if (selected == index) {
            progress.setVisibility(View.INVISIBLE);
          }
        }
      }

      @Override
      public void onReceivedHttpError(WebView ignored, WebResourceRequest request, WebResourceResponse error) {
        // Only status 500 and above show the overlay; pages with 4xx statuses are shown as the
        // server rendered them.
        if (request.isForMainFrame() && error.getStatusCode() >= 500) {
          failure.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onReceivedSslError(WebView ignored, SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load instead of proceeding past the certificate error.
        handler.cancel();
        failure.setVisibility(View.VISIBLE);
      }
    });
    web.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView ignored, int value) {
        if (selected == index) {
          progress.setProgress(value);
        }
      }

      @Override
      public boolean onCreateWindow(WebView ignored, boolean dialog, boolean userGesture, Message result) {
        // Returning false refuses windows opened without a user gesture.
        if (!userGesture) {
          return false;
        }
        // Temporary window: its first navigation is routed back into this page, then it is discarded.
        WebView child = new WebView(MainActivity.this);
        // Tracked so onDestroy can release it if it is never navigated.
        windows.add(child);
        child.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // A store URL is loaded into the tab that opened the popup; other URLs were already
            // sent out or refused by route.
            if (!route(url)) {
              web.loadUrl(url);
            }
            windows.remove(child);
            child.destroy();
            return true;
          }
        });
        // Attaching the child to the transport and sending the message hands it to the page as the
        // new window; returning true tells the WebView the window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) result.obj;
        transport.setWebView(child);
        result.sendToTarget();
        return true;
      }

      @Override
      public void onPermissionRequest(PermissionRequest request) {
        request.deny();
      }
    });
    web.setDownloadListener((url, userAgent, disposition, mime, length) -> {
      // Anything not BLOCK, store URLs included, is handed to another app rather than downloaded
      // here.
      if (StoreUrl.classify(url) != StoreUrl.Destination.BLOCK) {
        openExternal(url);
      }
    });
    Bundle pageState = restored == null ? null : restored.getBundle("page" + index);
    // restoreState returns null when the bundle cannot be applied, which falls back to a fresh
    // load of the tab's path.
    if (pageState == null || web.restoreState(pageState) == null) {
      web.loadUrl(StoreUrl.BASE + paths[index]);
    }
  }

  /**
   * Returns false only for STORE URLs, meaning the caller should let the WebView load them;
   * EXTERNAL URLs are sent to another app, BLOCK URLs get a toast, and both return true.
   */
  private boolean route(String raw) {
    StoreUrl.Destination destination = StoreUrl.classify(raw);
    if (destination == StoreUrl.Destination.STORE) {
      return false;
    }
    if (destination == StoreUrl.Destination.EXTERNAL) {
      openExternal(raw);
    } else {
      Toast.makeText(this, "لا يمكن فتح هذا الرابط داخل التطبيق", Toast.LENGTH_SHORT).show();
    }
    return true;
  }

  private void openExternal(String raw) {
    try {
      // CATEGORY_BROWSABLE limits targets to activities that accept being opened from a link.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(raw))
          .addCategory(Intent.CATEGORY_BROWSABLE));
    } catch (ActivityNotFoundException ignored) {
      Toast.makeText(this, "لا يوجد تطبيق لفتح الرابط", Toast.LENGTH_SHORT).show();
    }
  }

  private void select(int index) {
    // Clamps the index, so select(7) shows tab 4 and select(-1) shows tab 0.
    selected = Math.max(0, Math.min(4, index));
    // The stage holds one child at a time; detaching a container keeps its WebView alive in pages.
    stage.removeAllViews();
    for (int i = 0; i < tabs.length; i++) {
      tabs[i].setTextColor(i == selected ? GOLD : INK);
      tabs[i].setBackgroundColor(i == selected ? Color.rgb(245, 238, 226) : Color.WHITE);
      tabs[i].setSelected(i == selected);
    }
    if (selected == 2) {
      renderFavorites();
    } else {
      // Read before createPage so a page built just now, already loading, is not reloaded below.
      boolean existing = pages[selected] != null;
      if (pages[selected] == null) {
        createPage(selected);
      }
      stage.addView(containers[selected], new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // On a revisit the cart is reloaded while it still shows exactly BASE plus /cart/.
      if (existing && selected == 3 && (StoreUrl.BASE + "/cart/").equals(pages[selected].getUrl())) {
        pages[selected].reload();
      }
    }
    // Hidden on every switch; the next onPageStarted of the visible tab shows it again.
    progress.setVisibility(View.INVISIBLE);
    updateActions();
  }

  private String currentProduct() {
    // Null on the favorites tab, before a page exists, or when the URL is not a product; otherwise
    // a link rebuilt from BASE and the raw path.
    return selected == 2 || pages[selected] == null
        ? null : StoreUrl.productLink(pages[selected].getUrl());
  }

  /**
   * Linear search by exact url, skipping non-object entries; -1 when absent.
   */
  private int savedIndex(String url) {
    for (int i = 0; i < bookmarks.length(); i++) {
      JSONObject item = bookmarks.optJSONObject(i);
      if (item != null && url.equals(item.optString("url"))) {
        return i;
      }
    }
    return -1;
  }

  private void updateActions() {
    String product = currentProduct();
    favorite.setEnabled(product != null);
    share.setEnabled(product != null);
    // Disabled buttons are dimmed to 35 percent opacity as well.
    favorite.setAlpha(product == null ? .35f : 1);
    share.setAlpha(product == null ? .35f : 1);
    boolean saved = product != null && savedIndex(product) >= 0;
    favorite.setText(saved ? "♥" : "♡");
    favorite.setContentDescription(saved ? "إزالة المنتج من المفضلة" : "حفظ المنتج في المفضلة");
  }

  private void persistFavorites() {
    getPreferences(MODE_PRIVATE).edit()
        .putString("favorites", bookmarks.toString()).apply();
  }

  private void toggleFavorite() {
    String product = currentProduct();
    if (product == null) {
      return;
    }
    // Captured before the list changes so the final toast reports the action actually taken.
    int saved = savedIndex(product);
    if (saved >= 0) {
      bookmarks.remove(saved);
    } else {
      // The 100-entry cap applies only to adding; removing always works.
      if (bookmarks.length() >= 100) {
        Toast.makeText(this, "يمكنك حفظ ١٠٠ منتج في المفضلة", Toast.LENGTH_SHORT).show();
        return;
      }
      try {
        // If getTitle returns null, org.json drops the title key and renderFavorites falls back to
        // its default label.
        bookmarks.put(new JSONObject()
            .put("url", product).put("title", pages[selected].getTitle()));
      } catch (JSONException ignored) {
        return;
      }
    }
    persistFavorites();
    updateActions();
    Toast.makeText(this, saved >= 0 ? "تمت الإزالة" : "حُفظ المنتج على هذا الجهاز",
        Toast.LENGTH_SHORT).show();
  }

  private void shareProduct() {
    String product = currentProduct();
    if (product == null) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, product);
    startActivity(Intent.createChooser(intent, "مشاركة المنتج"));
  }

  /**
   * Rebuilds the whole list on every call, skipping entries that are not objects or whose url no
   * longer passes StoreUrl.isProduct.
   */
  private void renderFavorites() {
    ScrollView scroll = new ScrollView(this);
    LinearLayout content = column();
    content.setPadding(dp(22), dp(24), dp(22), dp(24));
    TextView title = new TextView(this);
    title.setText("منتجاتك المفضلة");
    title.setTextSize(25);
    title.setTextColor(INK);
    content.addView(title);
    TextView note = new TextView(this);
    note.setText("محفوظة على هذا الجهاز. اضغط القلب من صفحة المنتج لإضافته.");
    note.setTextColor(GOLD);
    note.setPadding(0, dp(10), 0, dp(24));
    content.addView(note);
    for (int i = 0; i < bookmarks.length(); i++) {
      JSONObject item = bookmarks.optJSONObject(i);
      if (item == null) {
        continue;
      }
      String url = item.optString("url");
      if (!StoreUrl.isProduct(url)) {
        continue;
      }
      LinearLayout row = new LinearLayout(this);
      row.setGravity(Gravity.CENTER_VERTICAL);
      Button open = button(item.optString("title", "عرض المنتج"), v -> {
        // Selecting tab 1 first guarantees pages[1] exists before loadUrl.
        select(1);
        pages[1].loadUrl(url);
      });
      open.setTextColor(INK);
      open.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      row.addView(open, new LinearLayout.LayoutParams(0, dp(80), 1));
      Button remove = button("حذف", v -> new AlertDialog.Builder(this)
          .setMessage("حذف المنتج من المفضلة؟")
          .setNegativeButton("إلغاء", null)
          .setPositiveButton("حذف", (dialog, which) -> {
            // The url is looked up again at confirmation time, since the entry's index may have
            // shifted.
            int saved = savedIndex(url);
            if (saved >= 0) {
              bookmarks.remove(saved);
            }
            persistFavorites();
            // Re-selecting tab 2 clears the stage and renders the updated list.
            select(2);
          })
          .show());
      row.addView(remove, new LinearLayout.LayoutParams(dp(54), dp(60)));
      content.addView(row);
    }
    // Tests the stored array length, not the number of rows shown.
    if (bookmarks.length() == 0) {
      content.addView(button("اكتشف المتجر", v -> select(1)));
    }
    scroll.addView(content);
    stage.addView(scroll);
  }

  private void navigateBack() {
    // Web history comes first, then the home tab, then finishing: on the cart tab with no history,
    // back shows the home tab; on the home tab with none, the activity closes.
    if (selected != 2 && pages[selected] != null && pages[selected].canGoBack()) {
      pages[selected].goBack();
    } else if (selected != 0) {
      select(0);
    } else {
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("selected", selected);
    // Keys follow the form page plus index, matching what createPage reads back.
    for (int i = 0; i < pages.length; i++) {
      Bundle pageState = new Bundle();
      if (pages[i] != null) {
        pages[i].saveState(pageState);
        outState.putBundle("page" + i, pageState);
      } else if (restored != null && restored.containsKey("page" + i)) {
        // Keep state of pages that were restored but not yet reopened.
        outState.putBundle("page" + i, restored.getBundle("page" + i));
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Flushes cookies and pauses every created WebView, including those of hidden tabs.
    CookieManager.getInstance().flush();
    for (WebView page : pages) {
      if (page != null) {
        page.onPause();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (WebView page : pages) {
      if (page != null) {
        page.onResume();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Each page stops loading and is detached from its holder before being destroyed.
    for (WebView page : pages) {
      if (page != null) {
        page.stopLoading();
        if (page.getParent() instanceof ViewGroup) {
          ((ViewGroup) page.getParent()).removeView(page);
        }
        page.destroy();
      }
    }
    // Only popups that never navigated remain here; the others destroyed themselves.
    for (WebView window : windows) {
      window.destroy();
    }
    super.onDestroy();
  }
}
