/*
 * Checks GooglePayUtils against the stub store holding two in-app products: checkSku reports the
 * known products or a failure, buy answers cancelled or success, consumeAsync frees a product by
 * id and queryHistory lists what is still owned.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class GooglePayUtilsTest extends AppTestCase {

    @Before
    public void fillCatalog() {
        BillingClient.addProduct("coins", BillingClient.ProductType.INAPP, "$0.99");
        BillingClient.addProduct("gems", BillingClient.ProductType.INAPP, "$1.99");
    }

    @Test
    public void checkSkuAnswersTheKnownProductsOrFails() {
        // The unknown id is dropped and the others come back in one JSON list joined by a comma
        // and space; only when none is known does the game get onFail.
        GooglePayUtils.checkSku("[\"coins\",\"unknown\",\"gems\"]");
        GooglePayUtils.checkSku("[\"unknown\"]");
        assertEquals(List.of("googlePay.getCatalogBack('[{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$0.99\"}, "
                + "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$1.99\"}]');",
                "googlePay.onFail(\"FAIL\")"), scripts());
    }

    @Test
    public void buyIsCancelledUnpaidAndSucceedsPaid() throws Exception {
        GooglePayUtils.checkSku("[\"coins\"]");
        // The store pays nothing until setPaying, so this first purchase ends as USER_CANCELED.
        buy("coins");
        BillingClient.setPaying(true);
        buy("coins");
        assertEquals("googlePay.onFail(\"USER_CANCELED\")", scripts().get(1));
        assertTrue(scripts().get(2).matches(
                "googlePay\\.onSuccess\\('\\[ \\{\"orderId\":\"GPA[^']*\"productId\":\"coins\"[^']*\\}\\]'\\);"));
    }

    @Test
    public void consumedPurchaseLeavesTheHistoryAndCanBeBoughtAgain() throws Exception {
        GooglePayUtils.checkSku("[\"coins\",\"gems\"]");
        BillingClient.setPaying(true);
        buy("coins");
        buy("gems");
        // An id that is not owned sends the game nothing: script 3 is still the history.
        GooglePayUtils.consumeAsync("unknown");
        GooglePayUtils.queryHistory();
        String history = scripts().get(3);
        assertTrue(history.contains("\"coins\"") && history.contains("\"gems\""));

        GooglePayUtils.consumeAsync("coins");
        GooglePayUtils.queryHistory();
        // Buying coins again succeeds only because the consumption above removed it from the owned
        // purchases, which would otherwise answer ITEM_ALREADY_OWNED.
        buy("coins");
        assertEquals(6, scripts().size());
        assertTrue(scripts().get(4).contains("\"gems\"") && !scripts().get(4).contains("\"coins\""));
        assertTrue(scripts().get(5).startsWith("googlePay.onSuccess('[ {\"orderId\""));
    }

    /** buy is private: the game's bridge reaches it by reflection, and so does this test. */
    private static void buy(String productId) throws Exception {
        Method buy = GooglePayUtils.class.getDeclaredMethod("buy", String.class);
        buy.setAccessible(true);
        buy.invoke(null, productId);
    }
}
