/*
 * Checks StoreUrl's static rules as plain JUnit with no Android runtime. classify sorts a URL into
 * STORE, EXTERNAL or BLOCK, and productLink and isProduct pick out store product pages.
 */
package store.outletmore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static store.outletmore.app.StoreUrl.Destination.BLOCK;
import static store.outletmore.app.StoreUrl.Destination.EXTERNAL;
import static store.outletmore.app.StoreUrl.Destination.STORE;

import org.junit.Test;

public final class StoreUrlTest {

  @Test
  public void classifiesEachKindOfLink() {
    // Scheme and host match case-insensitively, and explicit port 443 is still the store. http,
    // other ports, user info, intent:, relative paths and an unescaped space are blocked. Other
    // https hosts, tel and mailto go outside.
    assertEquals(STORE, StoreUrl.classify("https://shop.example/shop/"));
    assertEquals(STORE, StoreUrl.classify("HTTPS://Shop.Example:443/"));
    assertEquals(EXTERNAL, StoreUrl.classify("https://maps.example/place"));
    assertEquals(EXTERNAL, StoreUrl.classify("tel:+123456"));
    assertEquals(EXTERNAL, StoreUrl.classify("mailto:a@b.example"));
    assertEquals(BLOCK, StoreUrl.classify("http://shop.example/"));
    assertEquals(BLOCK, StoreUrl.classify("https://shop.example:8443/"));
    assertEquals(BLOCK, StoreUrl.classify("https://user@shop.example/"));
    assertEquals(BLOCK, StoreUrl.classify("intent://scan#Intent;end"));
    assertEquals(BLOCK, StoreUrl.classify("/product/lamp/"));
    assertEquals(BLOCK, StoreUrl.classify("https://shop.example/a b"));
  }

  @Test
  public void productLinksAreStoreProductPagesWithoutQueryOrFragment() {
    // Query and fragment are dropped and the result is built on BASE. A product path on another
    // host is not a product, and a non-product store page gives null.
    assertEquals(StoreUrl.BASE + "/product/lamp/",
        StoreUrl.productLink("https://shop.example/product/lamp/?color=red#reviews"));
    assertFalse(StoreUrl.isProduct("https://shop.example/shop/"));
    assertFalse(StoreUrl.isProduct("https://maps.example/product/lamp/"));
    assertNull(StoreUrl.productLink("https://shop.example/cart/"));
  }
}
