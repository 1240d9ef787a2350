/*
 * Drives IapBridge against the billing stub, which acts as the store in process. Setup starts the
 * activity, clears the log of its startup lines, stocks the stub with a one-time coins product and
 * a vip subscription, and captures System.out, which teardown restores. The stub's catalogue and
 * issued tokens are static and survive from test to test. Bridge callbacks show up as log lines
 * only once NativeLog.afterIdle has run the main looper.
 */
package org.valtara.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.elbenia.gv.peppergrinder.game.ValtaraActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.valtara.NativeLog;

@RunWith(RobolectricTestRunner.class)
public class IapBridgeTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startApp() {
        Robolectric.buildActivity(ValtaraActivity.class).setup();
        ShadowLog.clear();
        BillingClient.addProduct(ProductDetails.oneTime("coins", "$0.99"));
        // Its phases are Free then $4.99, and init reports vip at $4.99, the last phase.
        BillingClient.addProduct(ProductDetails.subscription("vip", "vip-offer", "Free", "$4.99"));
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    @Test
    public void initReportsEachPriceThenReady() {
        IapBridge.init(Arrays.asList("coins", "vip"));

        assertEquals(Arrays.asList(
                "nativeOnProductKnown(coins, $0.99)",
                "nativeOnProductKnown(vip, $4.99)",
                "nativeOnReadyChanged(true, false)"), NativeLog.afterIdle());
    }

    @Test
    public void initWithoutIdsIsReadyAtOnce() {
        IapBridge.init(Collections.emptyList());

        assertEquals(Collections.singletonList("nativeOnReadyChanged(true, false)"), NativeLog.afterIdle());
    }

    @Test
    public void purchaseReportsEachOutcome() {
        IapBridge.init(Collections.emptyList());
        NativeLog.afterIdle();
        // No flow was set to pay, so the stub cancels this one. The vip flow then pays PENDING and
        // adds no line, and ghost is not in the catalogue.
        IapBridge.purchase("coins");
        BillingClient.payNextFlow(Purchase.PurchaseState.PENDING);
        IapBridge.purchase("vip");
        IapBridge.purchase("ghost");

        // The log keeps every line since setup, so the ready line already read at the idle above
        // appears again.
        assertEquals(Arrays.asList(
                "nativeOnReadyChanged(true, false)",
                "nativeOnPurchaseEvent(2, , , User canceled)",
                "nativeOnPurchaseEvent(2, , ghost, Product not found)"), NativeLog.afterIdle());

        BillingClient.payNextFlow(Purchase.PurchaseState.PURCHASED);
        IapBridge.purchase("vip");

        String paid = NativeLog.afterIdle().get(3);
        // The token number is not fixed, because the stub's issued tokens are never cleared
        // between tests.
        assertTrue(paid, paid.matches("nativeOnPurchaseEvent\\(0, token-\\d+, vip, \\)"));
    }

    @Test
    public void acknowledgeLogsTheStoresAnswer() {
        IapBridge.init(Collections.emptyList());
        BillingClient.payNextFlow(Purchase.PurchaseState.PURCHASED);
        IapBridge.purchase("coins");
        String token = NativeLog.afterIdle().get(1).split(", ")[1];
        IapBridge.acknowledge(token);
        IapBridge.acknowledge("forged");
        NativeLog.afterIdle();

        // A known token is answered 0 with an empty message; the forged one gets the stub's 5 and
        // its message.
        assertTrue(printed.toString(), printed.toString().contains("onAcknowledgePurchaseResponse: 0, \n"));
        assertTrue(printed.toString().contains("onAcknowledgePurchaseResponse: 5, Unknown purchase token"));
    }

    @Test
    public void reviewPromptCompletes() {
        IapBridge.requestInAppReview();
        NativeLog.afterIdle();

        assertTrue(printed.toString(), printed.toString().contains("In-app review flow completed."));
    }
}
