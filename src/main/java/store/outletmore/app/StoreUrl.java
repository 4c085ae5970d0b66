/*
 * Sorts URL strings into store, external and blocked destinations and derives product links from
 * them for MainActivity. isProduct and productLink both build on classify, so only https URLs on
 * the store host can count as products.
 */
package store.outletmore.app;

import java.net.URI;

public final class StoreUrl {

  public static final String BASE = "https://shop.example";

  public enum Destination {
    STORE, EXTERNAL, BLOCK
  }

  // Only plain https on the default port counts as web; the store host stays in-app.
  public static Destination classify(String raw) {
    try {
      URI uri = new URI(raw);
      String scheme = uri.getScheme();
      // Relative URLs and any carrying user info are blocked.
      if (scheme == null || uri.getRawUserInfo() != null) {
        return Destination.BLOCK;
      }
      if ("https".equalsIgnoreCase(scheme) && uri.getHost() != null
          && (uri.getPort() == -1 || uri.getPort() == 443)) {
        return "shop.example".equalsIgnoreCase(uri.getHost())
            ? Destination.STORE : Destination.EXTERNAL;
      }
      if ("tel".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme)) {
        return Destination.EXTERNAL;
      }
    } catch (Exception ignored) {
    }
    return Destination.BLOCK;
  }

  public static boolean isProduct(String raw) {
    try {
      return classify(raw) == Destination.STORE
          && new URI(raw).getPath().startsWith("/product/");
    } catch (Exception ignored) {
      return false;
    }
  }

  public static String productLink(String raw) {
    try {
      return isProduct(raw) ? BASE + new URI(raw).getRawPath() : null;
    } catch (Exception ignored) {
      return null;
    }
  }
}
