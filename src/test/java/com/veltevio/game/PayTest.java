/*
 * Tests the Google Play purchase path from start to finish. JS onGoPurchase commands and direct
 * RSGGPay.pay calls both run against the billing test store and the SDK server. Each test sets the
 * next purchase state on BillingClient, pays, and then checks the buyCB script, the RastarResult
 * codes and the notify requests the server counted. A later pay of the same product is used to
 * show that an earlier purchase was consumed. One test also reads the file queue that keeps an
 * undelivered purchase across an activity restart.
 */
package com.veltevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrotra.sdk.oversea.google.pay.RSGGPay;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

public class PayTest extends GameTestBase {
    private static final String NOTIFY = "api/pay/google/notify";
    /**
     * Holds every callback result in the order it arrived; pay returns the first entry added after
     * its own call, so leftovers from earlier calls are never taken as its answer.
     */
    private final List<RastarResult> results = new ArrayList<>();

    private static String readString(File file) {
        try {
            // A missing file reads as empty, so a deleted queue counts as not holding the order.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String purchase(String orderId, String product) {
        // The product id goes in itemDesc, the same field pay fills through setGoodsDesc; sdkExt
        // carries URL-encoded the same address that pay passes unencoded as the order ext.
        return "{\"method\":\"onGoPurchase\",\"itemPrice\":\"30\",\"orderId\":\"" + orderId + "\",\"itemName\":\"Gems\","
                + "\"itemDesc\":\"" + product + "\",\"sdkExt\":\"https%3A%2F%2Fgame.example%2Fnotify\",\"playerId\":\"r-1\"}";
    }

    /** Pays through RSGGPay with a callback of the test's, and waits for its first result. */
    private RastarResult pay(String orderId, String product) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setGoodsDesc(product);
        payInfo.setGoodsName(product);
        payInfo.setMoney("30");
        payInfo.setOrderExt("https://game.example/notify");
        // The list size before the call marks the index where this payment's first result will
        // land.
        int before = results.size();
        new RSGGPay().pay(main, payInfo, results::add);
        // The callback may fire more than once; only the first new result is returned.
        waitFor(() -> results.size() > before);
        return results.get(before);
    }

    private static int notifies(String orderId) {
        // Counts notify requests that name this order.
        return requests(NOTIFY, "order_no=" + orderId);
    }

    @Test
    public void paidPurchaseIsNotifiedConsumedAndAnsweredBuyCB() {
        String uid = login("fb-pay-1");
        BillingClient.setTestPurchaseState(Purchase.PurchaseState.PURCHASED);
        send(purchase("order-1", "gems_30"));
        waitForJs("buyCB");
        // endsWith checks that buyCB with payResult 0 was the last script sent.
        assertTrue(js().endsWith("g_nativeCaller.callback('{\"method\":\"buyCB\",\"payResult\":0}');"));
        // Exactly one notify for this user: the purchase was reported once and not repeated.
        assertEquals(1, requests(NOTIFY, "uid=" + uid));
        assertEquals(1, notifies("order-1"));
        // Consumed: the same product can be bought again.
        assertEquals(5001, pay("order-1b", "gems_30").code);
    }

    @Test
    public void unpaidFlowIsCancelled() {
        login("fb-pay-2");
        // No purchase state is set, so the store's state after startGame reset it leads to a
        // cancel.
        send(purchase("order-2", "gems_30"));
        waitForJs("buyCB");
        assertTrue(js().endsWith("{\"method\":\"buyCB\",\"payResult\":-1,\"message\":\"支付取消\"}');"));
    }

    @Test
    public void payFailsWithoutAccountOrProductAndForARepeatedOrder() {
        // Init with no login: there is no account, so the JS path answers with error 5002 and the
        // direct call reports a null account.
        init();
        send(purchase("order-3", "gems_30"));
        waitForJs("buyCB");
        assertTrue(js().endsWith("{\"method\":\"buyCB\",\"payResult\":-1,\"message\":\"支付失敗,請聯系客服。errCode：5002\"}');"));
        assertTrue(pay("order-3a", "gems_30").msg.startsWith("Account info is null"));

        login("fb-pay-3");
        // Each case below fails on a different check: a null order id, a product the store does
        // not know, and a repeated order id.
        assertTrue(pay(null, "gems_30").msg.startsWith("Invalid order"));
        assertTrue(pay("order-3b", "no_such_product").msg.startsWith("Query skuDetails error"));
        // The first use of order-3c returns a result; paying with the same id again is refused as
        // a repeat, whatever the first result was.
        assertEquals(5003, pay("order-3c", "gems_30").code);
        assertTrue(pay("order-3c", "gems_30").msg.startsWith("Repeat order"));
        // Done last because the flag stays off for the rest of this test; startGame turns it back
        // on.
        GoogleApiAvailability.available = false;
        assertTrue(pay("order-3d", "gems_30").msg.startsWith("Google iab billing service not available"));
    }

    @Test
    public void aSecondPayWhileOneRunsIsBusy() {
        login("fb-pay-4");
        // Both calls go out before any idle, so the second one arrives while the first flow is
        // still running.
        NativeCaller.call(purchase("order-4", "gems_30"));
        NativeCaller.call(purchase("order-4b", "gems_30"));
        idle();
        // startsWith shows the busy answer was written first, before the first flow finished.
        assertTrue(js().startsWith("g_nativeCaller.callback('{\"method\":\"buyCB\",\"payResult\":-1,\"message\":\"服務繁忙，請稍後再試\"}');"));
        // The running flow still answers its own caller.
        assertTrue(js().endsWith("{\"method\":\"buyCB\",\"payResult\":-1,\"message\":\"支付取消\"}');"));
    }

    @Test
    public void aBlockedCurrencyShowsTheConfigsMessage() {
        login("fb-pay-5");
        // The result and the toast carry the same message text for this product's currency.
        RastarResult result = pay("order-5", "gems_cny");
        assertEquals(5002, result.code);
        assertEquals("暫不支持此幣種支付", result.msg);
        assertEquals("暫不支持此幣種支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingPurchaseOfTheCurrentOrderSendsNothing() {
        login("fb-pay-6");
        BillingClient.setTestPurchaseState(Purchase.PurchaseState.PENDING);
        assertEquals(5008, pay("order-6", "gems_30").code);
        // Baseline of order status requests before the second purchase, so the wait below sees
        // only new ones.
        int finished = requests("api/pay/order/status", "");
        send(purchase("order-6b", "gems_60"));
        // A new status request shows the flow ran to its end, and the empty js() shows it sent
        // nothing to JS.
        waitFor(() -> requests("api/pay/order/status", "") > finished);
        assertTrue(js().isEmpty());
    }

    @Test
    public void refusedNotifyKeepsThePurchaseQueuedUntilARestartDeliversIt() {
        login("fb-pay-7");
        BillingClient.setTestPurchaseState(Purchase.PurchaseState.PURCHASED);
        // With notifies refused, the paid purchase cannot be delivered and stays in the queue.
        SdkServer.refuse(NOTIFY, true);
        assertEquals(5007, pay("order-7", "gems_30").code);
        // Full teardown; the queue file has to outlive the activity.
        game.pause().stop().destroy();
        File queue = new File(main.getFilesDir(), "pay/.com.veltevio.ztk_google_iab_data");
        assertTrue(readString(queue).contains("order-7"));

        SdkServer.refuse(NOTIFY, false);
        // Baseline, so only a redelivery after the restart counts.
        int before = notifies("order-7");
        game = Robolectric.buildActivity(MainActivity.class).setup();
        // main is replaced as well because the helpers read it.
        main = game.get();
        // Init on the new activity starts redelivery of the queued purchase.
        init();
        waitFor(() -> notifies("order-7") > before);
        // The order leaves the file only after the server has accepted its notify.
        waitFor(() -> !readString(queue).contains("order-7"));
        // Delivered and consumed: the product can be bought again.
        assertEquals(5001, pay("order-7b", "gems_30").code);
    }

    @Test
    public void resumeDeliversARewardWithTheCommonTokenAndTheRole() {
        login("fb-pay-8");
        // Gives the SDK a role whose id the reward request has to carry.
        send("{\"method\":\"invokeLog\",\"type\":\"StartGameLogic\",\"data\":{\"sid\":\"7\",\"role_id\":\"r-8\",\"roleCreateDt\":\"1\"}}");
        BillingClient.addTestReward("pre_register_gift");
        // Pause then resume makes the activity scan the store, which finds the reward added above.
        game.pause().resume();
        waitFor(() -> requests("api/pay/google/reward", "role_id=r-8") == 1);
        assertEquals(1, requests("api/pay/google/reward", "app_subject_id=pre_register_gift"));
        // Waits until the reward exchange has been answered before counting token requests.
        answered();
        // Consumed once the server took it: the next scan finds nothing to report.
        int tokens = requests("api/common/token", "");
        game.pause().resume();
        answered();
        // The same token count after a second scan shows nothing was left to report.
        assertEquals(tokens, requests("api/common/token", ""));
    }

    @Test
    public void skuDetailsListTheStoresProductsWithPrices() {
        init();
        // Runs work that init posted before the query starts.
        idle();
        new RSGGPay().querySkuDetailsAsync(Arrays.asList("gems_30", "unknown"), results::add);
        idle();
        // Only gems_30 comes back; an unknown id is left out and does not fail the query.
        assertEquals(200, results.get(0).code);
        assertEquals("[{\"productId\":\"gems_30\",\"type\":\"inapp\",\"title\":\"30 Gems\",\"description\":\"30 Gems\","
                + "\"price\":\"TWD 30.00\",\"price_currency_code\":\"TWD\",\"price_amount_micros\":30000000}]", results.get(0).data);

        // An empty id list is refused with 400.
        new RSGGPay().querySkuDetailsAsync(Collections.<String>emptyList(), results::add);
        assertEquals(400, results.get(1).code);
        // dispose is called on a new instance and still stops the next new instance's query, so
        // the billing state behind RSGGPay is shared across instances.
        new RSGGPay().dispose();
        new RSGGPay().querySkuDetailsAsync(Arrays.asList("gems_30"), results::add);
        assertEquals(400, results.get(2).code);
    }
}
