/*
 * Robolectric tests of in-app billing through the SDK: price queries, buying, owned products,
 * order completion and teardown. GooglePay.setPaying is a static switch for whether a purchase
 * succeeds; it is cleared before and after each test so no test inherits it, and the SDK is
 * initialised with pending tasks run before each test. Results are read from the messages sent to
 * the game methods PayFailed, PaySuc, OnIapPrice and OnQuerySubsProductsFinish.
 */
package lansavan.cd.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lansavan.cd.sdk.GameTest;

public class PayCenterTest extends GameTest {

    /**
     * One product: "name" carries the item type reported back as itemType, and consumable is a
     * string.
     */
    private static final String PRODUCTS =
            "[{\"productId\":\"gems_10\",\"name\":\"inapp\",\"price\":0.99,\"shopItemId\":\"shop_1\",\"consumable\":\"true\"}]";

    @Before
    public void initPay() {
        // Static state, so it is reset before init and again in the After method.
        GooglePay.setPaying(false);
        sdk.InitGameSDK();
        idle();
    }

    @After
    public void backToUnpaid() {
        GooglePay.setPaying(false);
    }

    @Test
    public void iapPriceIsSentAndKeptForProductsInfo() {
        // No product info is kept before the first price query.
        assertEquals("", sdk.GetProductsInfo());
        sdk.GetIapPrice(PRODUCTS, "OnIapPrice");
        idle();
        String sent = lastMessage("OnIapPrice");
        JSONObject product = JSON.parseArray(sent).getJSONObject(0);
        assertEquals("gems_10", product.getString("productId"));
        assertEquals("inapp", product.getString("itemType"));
        assertEquals("shop_1", product.getString("shopItemId"));
        assertEquals(0.99f, product.getFloatValue("price"), 0.0001f);
        // The sent price list is also kept and returned by GetProductsInfo.
        assertEquals(sent, sdk.GetProductsInfo());
        // An empty list asks nothing: no second message, the buffer stays.
        sdk.GetIapPrice("[]", "OnIapPrice");
        sdk.GetIapPrice("", "OnIapPrice");
        idle();
        assertEquals(1, messageCount("OnIapPrice"));
        assertEquals(sent, sdk.GetProductsInfo());
    }

    @Test
    public void buyFailsUnpaidAndSucceedsWhenPaying() {
        sdk.BuySomething("gems_10", "order-1");
        sdk.BuySomething("", "order-2");
        idle();
        // With paying off both buys fail, the one with an empty product id included, and PaySuc is
        // never sent.
        assertEquals(2, messageCount("PayFailed"));
        assertTrue(lastMessage("PayFailed").length() > 0);
        assertNull(lastMessage("PaySuc"));

        GooglePay.setPaying(true);
        sdk.BuySomething("gems_10", "order-3");
        idle();
        JSONObject purchase = JSON.parseObject(lastMessage("PaySuc"));
        assertEquals("gems_10", purchase.getString("productId"));
        // The order id is passed back as developerPayload.
        assertEquals("order-3", purchase.getString("developerPayload"));
        assertTrue(purchase.getLongValue("purchaseTime") > 0);
        assertTrue(purchase.getString("purchaseToken").length() > 0);
    }

    @Test
    public void ownedProductsListPurchaseUntilOrderIsDone() {
        sdk.GetOwnedProducts();
        idle();
        assertEquals("[]", lastMessage("OnQuerySubsProductsFinish"));

        GooglePay.setPaying(true);
        sdk.BuySomething("gems_10", "order-1");
        idle();
        JSONObject purchase = JSON.parseObject(lastMessage("PaySuc"));
        sdk.GetOwnedProducts();
        idle();
        JSONArray owned = JSON.parseArray(lastMessage("OnQuerySubsProductsFinish"));
        assertEquals(1, owned.size());
        assertEquals("gems_10", owned.getJSONObject(0).getString("productId"));
        // The owned entry keeps the purchase time of the buy above.
        assertEquals(purchase.getString("purchaseTime"), owned.getJSONObject(0).getString("purchaseTime"));

        // Finishing the order with its token removes it from the owned list.
        sdk.DoOrder(purchase.getString("purchaseToken"));
        sdk.GetOwnedProducts();
        idle();
        // Three queries in this test, each answered once; the last list is empty.
        assertEquals(3, messageCount("OnQuerySubsProductsFinish"));
        assertEquals("[]", lastMessage("OnQuerySubsProductsFinish"));
    }

    @Test
    public void destroyEndsBillingSession() {
        // After the activity is destroyed a buy sends no failure message.
        game.pause().stop().destroy();
        sdk.BuySomething("gems_10", "order-1");
        idle();
        assertEquals(0, messageCount("PayFailed"));
    }

    @Test
    public void ownedEntriesKeepOnlyIdAndTimeAndBadEntryAbortsBatch() {
        // Called directly: each entry keeps only productId and purchaseTime, the time as a string,
        // and an entry with neither becomes {}.
        sdk.mPayCenter.GetOwnedProductsSuc(new ArrayList<>(Arrays.asList(
                "{\"productId\":\"vip\",\"purchaseTime\":5,\"purchaseToken\":\"t\"}", "{\"orderId\":\"x\"}")));
        assertEquals(JSON.parseArray("[{\"productId\":\"vip\",\"purchaseTime\":\"5\"},{}]"),
                JSON.parseArray(lastMessage("OnQuerySubsProductsFinish")));
        // An entry that is not JSON drops the whole batch: no message is sent, so the count stays
        // at 1.
        sdk.mPayCenter.GetOwnedProductsSuc(new ArrayList<>(Arrays.asList("{\"productId\":\"a\"}", "not json")));
        assertEquals(1, messageCount("OnQuerySubsProductsFinish"));
    }
}
