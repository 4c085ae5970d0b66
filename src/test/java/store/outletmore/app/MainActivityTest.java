/*
 * Drives MainActivity through Robolectric from its launcher intent and checks what a user sees and
 * what the activity does with links, load errors, new windows, downloads, permissions, favorites,
 * back presses, recreation and insets. Before each test, clearSaved resets the saved favorites to
 * an empty JSON array, and then launch builds the activity. Helpers walk the decor view tree to
 * find shown text views, the visible WebView and the progress bar, and taps go through
 * performClick. Web callbacks are invoked directly on the clients the activity installed, reached
 * through ShadowWebView, using hand-built request stubs. Favorites are read back from the
 * SharedPreferences file "MainActivity" under the key "favorites".
 */
package store.outletmore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {

  /**
   * The standard in-store product link. Tests append a query, a fragment or a suffix to it to
   * check stripping and matching.
   */
  private static final String PRODUCT = StoreUrl.BASE + "/product/lamp/";
  /**
   * Labels exactly as the activity displays them. view() matches the whole text, so any change in
   * wording or diacritics makes lookups fail with a "not shown" error.
   */
  private static final String HOME = "الرئيسية";
  private static final String SHOP = "المتجر";
  private static final String FAVORITES = "المفضلة";
  private static final String CART = "السلة";
  private static final String ACCOUNT = "حسابي";
  private static final String BACK = "رجوع";
  private static final String RETRY = "إعادة المحاولة";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Kept so tests can drive later lifecycle steps, such as pause, stop, destroy and recreate, on
   * the same activity instance.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  /**
   * Runs before every test so a favorites list written by an earlier test never leaks into the
   * next one.
   */
  @Before
  public void clearSaved() {
    saved("[]");
  }

  // Launches as the host does: the manifest's launcher entry.
  private void launch(Bundle state) {
    // The assertion fails fast if the manifest's launcher entry stops pointing at MainActivity,
    // rather than testing an activity the host would never start.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    // The same Bundle goes to both create and postCreate so a restored state such as a tab index
    // reaches both. visible() attaches the window, which isShown needs in order to return true.
    controller = Robolectric.buildActivity(MainActivity.class, intent)
        .create(state).start().postCreate(state).resume().visible();
    activity = controller.get();
  }

  /**
   * commit writes synchronously, so the value is stored before launch builds the activity.
   */
  private void saved(String favorites) {
    prefs().edit().putString("favorites", favorites).commit();
  }

  private SharedPreferences prefs() {
    return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
  }

  /**
   * Walks the whole tree in pre-order, hidden views included. progress() relies on this because
   * the bar is INVISIBLE when idle, and shown() would drop it.
   */
  private List<View> views() {
    List<View> views = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), views);
    return views;
  }

  /**
   * isShown is true only when the view and every ancestor are visible and attached, so views of
   * inactive tabs drop out.
   */
  private List<View> shown() {
    List<View> views = views();
    views.removeIf(view -> !view.isShown());
    return views;
  }

  private static void collect(View view, List<View> views) {
    views.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), views);
      }
    }
  }

  /**
   * Keeps tree order, not screen order. The launch test compares against this exact sequence.
   */
  private List<String> texts() {
    List<String> texts = new ArrayList<>();
    for (View view : shown()) {
      if (view instanceof TextView) {
        texts.add(((TextView) view).getText().toString());
      }
    }
    return texts;
  }

  /**
   * Returns the first match in tree order. The failure message lists every shown text, so a broken
   * test shows what was on screen.
   */
  private TextView view(String text) {
    for (View view : shown()) {
      if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
        return (TextView) view;
      }
    }
    throw new AssertionError("not shown: " + text + " in " + texts());
  }

  /**
   * performClick returns true only when a click listener ran, so tapping a label with no listener
   * fails the test.
   */
  private void tap(String text) {
    assertTrue(view(text).performClick());
  }

  /**
   * The tab-switch test expects each tab to keep its own WebView, so the first shown one is the
   * active tab's page. Returns null if none is shown.
   */
  private WebView page() {
    for (View view : shown()) {
      if (view instanceof WebView) {
        return (WebView) view;
      }
    }
    return null;
  }

  private ShadowWebView web() {
    return shadowOf(page());
  }

  private ProgressBar progress() {
    for (View view : views()) {
      if (view instanceof ProgressBar) {
        return (ProgressBar) view;
      }
    }
    return null;
  }

  /**
   * Only the URL and the main-frame flag vary between tests. Gesture, method, redirect and headers
   * are fixed.
   */
  private static WebResourceRequest request(String url, boolean mainFrame) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return mainFrame; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  // Opens a product in the visible page, as a finished page load would.
  private void openProduct(String url) {
    // Robolectric does not fire the client by itself, so the finish callback is called by hand.
    // Until it runs, the heart stays disabled, as the progress test shows.
    page().loadUrl(url);
    web().getWebViewClient().onPageFinished(page(), url);
  }

  /**
   * Each call consumes one intent from the shadow's queue and returns null when nothing was
   * started.
   */
  private Intent started() {
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * The expected hand-off to another app: ACTION_VIEW with the BROWSABLE category and the URL left
   * unchanged.
   */
  private void assertOpenedOutside(String url) {
    Intent intent = started();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    assertEquals(url, intent.getDataString());
  }

  @Test
  public void launchShowsHeaderProgressPageAndTabsRightToLeft() {
    // Expected order: the header's back, brand, heart and share labels, then the five tabs. Home
    // is selected and loads the store root.
    launch(null);
    assertEquals(List.of(BACK, activity.getString(R.string.brand_name), "♡", "مشاركة",
        HOME, SHOP, FAVORITES, CART, ACCOUNT), texts());
    assertEquals(View.LAYOUT_DIRECTION_RTL, view(BACK).getLayoutDirection());
    assertTrue(progress() != null);
    assertTrue(view(HOME).isSelected());
    assertEquals(StoreUrl.BASE + "/", web().getLastLoadedUrl());
  }

  @Test
  public void tabsLoadOnFirstVisitKeepTheirPageAndReloadTheCart() {
    // First visits load their own path. Returning to Shop gives the same WebView without a reload,
    // while returning to Cart reloads it once, so the reload count goes from 0 to 1.
    launch(null);
    tap(SHOP);
    WebView shop = page();
    assertEquals(StoreUrl.BASE + "/shop/", web().getLastLoadedUrl());
    assertTrue(view(SHOP).isSelected());
    assertFalse(view(HOME).isSelected());
    tap(CART);
    assertEquals(StoreUrl.BASE + "/cart/", web().getLastLoadedUrl());
    assertEquals(0, web().getReloadInvocations());
    tap(ACCOUNT);
    assertEquals(StoreUrl.BASE + "/my-account/", web().getLastLoadedUrl());
    tap(SHOP);
    assertSame(shop, page());
    tap(CART);
    assertEquals(1, web().getReloadInvocations());
  }

  @Test
  public void linksLoadInAppOpenOutsideOrAreRefused() {
    launch(null);
    // A main-frame store link returns false so the WebView loads it in place. mailto is handed to
    // another app. An http link to the store host is refused with a toast and nothing starts. An
    // external link in a subframe returns false. javascript: is refused even in a subframe.
    WebViewClient client = web().getWebViewClient();
    assertFalse(client.shouldOverrideUrlLoading(page(), request(PRODUCT, true)));
    assertNull(started());
    assertTrue(client.shouldOverrideUrlLoading(page(), request("mailto:a@b.example", true)));
    assertOpenedOutside("mailto:a@b.example");
    assertTrue(client.shouldOverrideUrlLoading(page(), request("http://shop.example/", true)));
    assertNull(started());
    assertEquals("لا يمكن فتح هذا الرابط داخل التطبيق", ShadowToast.getTextOfLatestToast());
    assertFalse(client.shouldOverrideUrlLoading(page(), request("https://maps.example/", false)));
    assertTrue(client.shouldOverrideUrlLoading(page(), request("javascript:alert(1)", false)));
    assertNull(started());
  }

  @Test
  public void outsideLinkWithNoAppToOpenItShowsAToast() {
    launch(null);
    // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
    // matches, so this reaches the toast branch instead of a silent start.
    shadowOf(app).checkActivities(true);
    assertTrue(web().getWebViewClient()
        .shouldOverrideUrlLoading(page(), request("https://maps.example/", true)));
    assertEquals("لا يوجد تطبيق لفتح الرابط", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void onlyTheVisiblePageDrivesProgressAndHeader() {
    launch(null);
    tap(SHOP);
    WebView shop = page();
    tap(HOME);
    // Shop is now hidden. Its start and 40% progress must leave the bar invisible at 0, while the
    // visible page's callbacks drive it.
    shadowOf(shop).getWebViewClient().onPageStarted(shop, PRODUCT, null);
    shadowOf(shop).getWebChromeClient().onProgressChanged(shop, 40);
    assertEquals(View.INVISIBLE, progress().getVisibility());
    assertEquals(0, progress().getProgress());
    web().getWebViewClient().onPageStarted(page(), PRODUCT, null);
    assertEquals(View.VISIBLE, progress().getVisibility());
    web().getWebChromeClient().onProgressChanged(page(), 60);
    assertEquals(60, progress().getProgress());
    // A new load disables the heart until onPageFinished. The same finish also hides the bar
    // again.
    page().loadUrl(PRODUCT);
    assertFalse(view("♡").isEnabled());
    web().getWebViewClient().onPageFinished(page(), PRODUCT);
    assertEquals(View.INVISIBLE, progress().getVisibility());
    assertTrue(view("♡").isEnabled());
  }

  @Test
  public void loadFailuresShowRetryWhichReloads() {
    launch(null);
    WebViewClient client = web().getWebViewClient();
    // An error on a sub-resource and a 404 on the main frame leave retry hidden. A main-frame
    // network error shows it, and tapping it hides it and reloads once.
    client.onReceivedError(page(), request(PRODUCT + "a.png", false), null);
    client.onReceivedHttpError(page(), request(PRODUCT, true),
        new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null));
    assertFalse(texts().contains(RETRY));
    client.onReceivedError(page(), request(PRODUCT, true), null);
    tap(RETRY);
    assertFalse(texts().contains(RETRY));
    assertEquals(1, web().getReloadInvocations());
    // A 503 on the main frame shows retry. A new page start clears it.
    client.onReceivedHttpError(page(), request(PRODUCT, true),
        new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", Map.of(), null));
    assertTrue(texts().contains(RETRY));
    client.onPageStarted(page(), PRODUCT, null);
    assertFalse(texts().contains(RETRY));
    // An SSL error must cancel the handler, not proceed, and show retry. The error object itself
    // is passed as null.
    SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
    client.onReceivedSslError(page(), handler, null);
    assertTrue(shadowOf(handler).wasCancelCalled());
    assertTrue(texts().contains(RETRY));
  }

  /**
   * Builds the transport and message that WebView supplies for a new window. onCreateWindow must
   * return the gesture flag, and the transport carries the child the activity created, or null
   * when it refused.
   */
  private WebView openWindow(boolean gesture) {
    WebView.WebViewTransport transport = page().new WebViewTransport();
    Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
    assertEquals(gesture,
        web().getWebChromeClient().onCreateWindow(page(), false, gesture, message));
    return transport.getWebView();
  }

  @Test
  public void newWindowsNeedAGestureAndRouteTheirFirstLink() {
    launch(null);
    assertNull(openWindow(false));
    // The child's first store link is loaded in the main page, and the child is destroyed. An
    // external first link goes to another app and leaves the main page on PRODUCT.
    WebView child = openWindow(true);
    assertTrue(shadowOf(child).getWebViewClient()
        .shouldOverrideUrlLoading(child, request(PRODUCT, true)));
    assertEquals(PRODUCT, web().getLastLoadedUrl());
    assertTrue(shadowOf(child).wasDestroyCalled());
    child = openWindow(true);
    shadowOf(child).getWebViewClient()
        .shouldOverrideUrlLoading(child, request("https://maps.example/", true));
    assertOpenedOutside("https://maps.example/");
    assertEquals(PRODUCT, web().getLastLoadedUrl());
    // A window that never navigates must still be destroyed along with the activity.
    WebView blank = openWindow(true);
    controller.pause().stop().destroy();
    assertTrue(shadowOf(blank).wasDestroyCalled());
  }

  @Test
  public void downloadsOpenOutsideUnlessBlocked() {
    launch(null);
    // An http download starts nothing. An https one is handed to another app. The remaining
    // arguments are empty strings with a length of 1.
    web().getDownloadListener().onDownloadStart("http://files.example/a.pdf", "", "", "", 1);
    assertNull(started());
    web().getDownloadListener().onDownloadStart("https://files.example/a.pdf", "", "", "", 1);
    assertOpenedOutside("https://files.example/a.pdf");
  }

  @Test
  public void sitePermissionRequestsAreDenied() {
    launch(null);
    // A one-element array lets the anonymous class set a flag, since captured locals must be
    // effectively final. grant() throws, so any grant fails the test.
    boolean[] denied = {false};
    web().getWebChromeClient().onPermissionRequest(new PermissionRequest() {
      public Uri getOrigin() { return Uri.parse(StoreUrl.BASE); }
      public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
      public void grant(String[] resources) { throw new AssertionError("granted"); }
      public void deny() { denied[0] = true; }
    });
    assertTrue(denied[0]);
  }

  @Test
  public void heartSavesAndRemovesTheProductAndSurvivesARestart() throws Exception {
    launch(null);
    // With no product loaded yet, both the heart and share are disabled.
    assertFalse(view("♡").isEnabled());
    assertFalse(view("مشاركة").isEnabled());
    // The saved url must be the bare product link, with ?color=red#reviews removed, plus the page
    // title.
    openProduct(PRODUCT + "?color=red#reviews");
    tap("♡");
    assertEquals("حُفظ المنتج على هذا الجهاز", ShadowToast.getTextOfLatestToast());
    JSONArray saved = new JSONArray(prefs().getString("favorites", ""));
    assertEquals(PRODUCT, saved.getJSONObject(0).getString("url"));
    assertEquals(page().getTitle(), saved.getJSONObject(0).getString("title"));
    // Full teardown and a fresh launch share the same SharedPreferences, so a filled heart after
    // relaunch proves the save persisted. Removing it leaves "[]".
    controller.pause().stop().destroy();
    launch(null);
    openProduct(PRODUCT);
    tap("♥");
    assertEquals("تمت الإزالة", ShadowToast.getTextOfLatestToast());
    assertEquals("[]", prefs().getString("favorites", ""));
    assertTrue(texts().contains("♡"));
  }

  @Test
  public void favoritesAreCappedAtAHundredButCanStillBeRemoved() throws Exception {
    // Seeds exactly 100 entries, PRODUCT0 through PRODUCT99, such as .../lamp/7. PRODUCT itself is
    // not among them, so saving it hits the cap and the count stays 100. Removing PRODUCT + 7
    // drops it to 99.
    JSONArray full = new JSONArray();
    for (int i = 0; i < 100; i++) {
      full.put(new org.json.JSONObject().put("url", PRODUCT + i));
    }
    saved(full.toString());
    launch(null);
    openProduct(PRODUCT);
    tap("♡");
    assertEquals("يمكنك حفظ ١٠٠ منتج في المفضلة", ShadowToast.getTextOfLatestToast());
    assertEquals(100, new JSONArray(prefs().getString("favorites", "")).length());
    openProduct(PRODUCT + 7);
    tap("♥");
    assertEquals(99, new JSONArray(prefs().getString("favorites", "")).length());
  }

  @Test
  public void shareSendsTheProductLinkThroughAChooser() {
    launch(null);
    // Share must drop ?ref=home and send the bare link as text/plain inside a chooser.
    openProduct(PRODUCT + "?ref=home");
    tap("مشاركة");
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals(PRODUCT, send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void favoritesTabListsOpensAndDeletesProducts() {
    // The stored list mixes a titled product, an untitled one at PRODUCT + "2", a bare string and
    // a non-product store page. Lamp must be listed and About must not, and the first shown open
    // button loads PRODUCT + "2".
    saved("[{\"url\":\"" + PRODUCT + "\",\"title\":\"Lamp\"},{\"url\":\"" + PRODUCT
        + "2\"},\"junk\",{\"url\":\"" + StoreUrl.BASE + "/about/\",\"title\":\"About\"}]");
    launch(null);
    tap(FAVORITES);
    assertTrue(view(FAVORITES).isSelected());
    assertTrue(texts().contains("Lamp"));
    assertFalse(texts().contains("About"));
    // Opening a favorite switches to the Shop tab and loads it there.
    tap("عرض المنتج");
    assertTrue(view(SHOP).isSelected());
    assertEquals(PRODUCT + "2", web().getLastLoadedUrl());
    tap(FAVORITES);
    // Delete asks first, and nothing is removed while the dialog is up.
    tap("حذف");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertTrue(prefs().getString("favorites", "").contains("Lamp"));
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // AlertDialog delivers button clicks through a handler message, so the listener runs only
    // after the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(prefs().getString("favorites", "").contains("Lamp"));
    assertFalse(texts().contains("Lamp"));
    assertTrue(texts().contains("عرض المنتج"));
  }

  @Test
  public void emptyOrUnreadableFavoritesOfferTheShop() {
    // Text that is not JSON is treated like an empty list, whose button leads to the Shop tab.
    saved("not json");
    launch(null);
    tap(FAVORITES);
    tap("اكتشف المتجر");
    assertTrue(view(SHOP).isSelected());
    assertEquals(StoreUrl.BASE + "/shop/", web().getLastLoadedUrl());
  }

  @Test
  public void backWalksHistoryThenHomeThenCloses() {
    launch(null);
    tap(SHOP);
    // Two history entries let the header's back call goBack once and stay on Shop. The next system
    // back switches to Home without finishing, and a further one finishes.
    web().pushEntryToHistory(StoreUrl.BASE + "/shop/");
    web().pushEntryToHistory(PRODUCT);
    tap(BACK);
    assertEquals(1, web().getGoBackInvocations());
    assertTrue(view(SHOP).isSelected());
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(view(HOME).isSelected());
    assertFalse(activity.isFinishing());
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void recreationRestoresTabAndPagesNotReopenedSince() {
    launch(null);
    tap(CART);
    web().pushEntryToHistory(StoreUrl.BASE + "/checkout/");
    tap(SHOP);
    web().pushEntryToHistory(PRODUCT);
    activity = controller.recreate().get();
    assertTrue(view(SHOP).isSelected());
    assertEquals(PRODUCT, page().getUrl());
    activity = controller.recreate().get();
    tap(CART);
    assertEquals(StoreUrl.BASE + "/checkout/", page().getUrl());
  }

  @Test
  public void restoredTabOutOfRangeIsClamped() {
    Bundle state = new Bundle();
    // Only five tabs exist, so index 7 must clamp to the last one, Account.
    state.putInt("selected", 7);
    launch(state);
    assertTrue(view(ACCOUNT).isSelected());
  }

  @Test
  public void lifecycleReachesThePagesWhichKeepPrivacySettings() {
    launch(null);
    WebView home = page();
    WebSettings settings = home.getSettings();
    // JavaScript and DOM storage are on; file and content access and mixed content are off. The
    // user agent gets the app suffix and cookies are accepted.
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertFalse(settings.getAllowFileAccess());
    assertFalse(settings.getAllowContentAccess());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    assertTrue(settings.getUserAgentString().endsWith(" OutletNative/0.1.0 Android"));
    assertTrue(android.webkit.CookieManager.getInstance().acceptCookie());
    // Pause and resume must be forwarded to the page. Destroy must both destroy it and detach it
    // from its parent.
    controller.pause();
    assertTrue(shadowOf(home).wasOnPauseCalled());
    controller.resume();
    assertTrue(shadowOf(home).wasOnResumeCalled());
    controller.pause().stop().destroy();
    assertTrue(shadowOf(home).wasDestroyCalled());
    assertNull(home.getParent());
  }

  @Test
  public void shellIsPaddedBySystemBarsCutoutAndKeyboard() {
    launch(null);
    View shell = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // Each side takes the largest inset among bars, cutout and keyboard. Left is the cutout's 30,
    // top is the bars' 24, and bottom is the keyboard's 300 rather than the bars' 48.
    shell.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
        .setInsets(WindowInsets.Type.displayCutout(), Insets.of(30, 0, 0, 0))
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build());
    assertEquals(List.of(30, 24, 0, 300), List.of(shell.getPaddingLeft(),
        shell.getPaddingTop(), shell.getPaddingRight(), shell.getPaddingBottom()));
  }
}
