/*
 * Connects native game code to Google Play Billing and to the Play in-app review dialog. Each
 * public method posts its work to the main looper, and results reach the native side only through
 * the native callbacks, not through return values. init builds the shared billing client that
 * purchase and acknowledge dereference; since all of them post to the same looper in order, a
 * purchase requested after init runs after the client exists. Purchases from any flow arrive in
 * the single listener set in init, and acknowledge takes a token that listener reported.
 */
package org.valtara.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.libsdl.app.SDLActivity;

public class IapBridge {

    /**
     * Assigned only inside init's posted runnable and never cleared, so it is null until that
     * runnable has run.
     */
    private static BillingClient billing;

    /**
     * Reports readiness through nativeOnReadyChanged and, after a successful details query, one
     * nativeOnProductKnown per returned product.
     */
    public static void init(final List<String> productIds) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                billing = BillingClient.newBuilder(SDLActivity.getContext())
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(
                            BillingResult billingResult,
                            List<Purchase> purchases
                        ) {
                            System.out.println("onPurchasesUpdated: " +
                                billingResult.getResponseCode() + ", " +
                                billingResult.getDebugMessage());

                            // An OK result with a null purchase list does not match here and falls
                            // to the final branch, reporting its debug message or "Unknown error".
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchases != null) {
                                for (Purchase p : purchases) {
                                    // With two purchases, one PURCHASED and one PENDING, only the
                                    // first produces a type 0 event; pending purchases get no
                                    // event at all.
                                    if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                        continue;
                                    }
                                    // Only the first product id of a purchase is reported, and a
                                    // purchase with no products reports an empty string.
                                    String productId = "";
                                    List<String> pids = p.getProducts();
                                    if (pids != null && !pids.isEmpty()) {
                                        productId = pids.get(0);
                                    }
                                    nativeOnPurchaseEvent(0, p.getPurchaseToken(), productId, "");
                                }
                            } else if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.USER_CANCELED) {
                                nativeOnPurchaseEvent(2, "", "", "User canceled");
                            } else {
                                String msg = billingResult.getDebugMessage();
                                if (msg == null || msg.isEmpty()) msg = "Unknown error";
                                // Error events from this listener carry an empty token and product
                                // id, so the native side cannot tell which product failed.
                                nativeOnPurchaseEvent(2, "", "", msg);
                            }
                        }
                    })
                    .build();

                billing.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // Not ready but no setup error, which separates a dropped connection from
                        // the failed setup reported below as (false, true).
                        nativeOnReadyChanged(false, false);
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        System.out.println("onBillingSetupFinished: " +
                            billingResult.getResponseCode() + ", " +
                            billingResult.getDebugMessage());

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            nativeOnReadyChanged(false, true);
                            return;
                        }

                        // With no product ids the client is ready at once and no prices are ever
                        // reported.
                        if (productIds == null || productIds.isEmpty()) {
                            nativeOnReadyChanged(true, false);
                            return;
                        }

                        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        // Every id is queried as a subscription, so ids registered as one-time
                        // products are not matched by this query.
                        for (String id : productIds) {
                            products.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(id)
                                    // товары в Google Play как "Subscriptions"
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()
                            );
                        }
                        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

                        billing.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(
                                BillingResult result,
                                QueryProductDetailsResult queryResult
                            ) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && queryResult != null) {

                                    System.out.println("onProductDetailsResponse: " +
                                        result.getResponseCode() + ", " +
                                        result.getDebugMessage());

                                    List<ProductDetails> details = queryResult.getProductDetailsList();

                                    if (details != null) {
                                        for (ProductDetails d : details) {
                                            // Stays null when there is neither a one-time offer
                                            // nor a pricing phase, and null is still passed to
                                            // nativeOnProductKnown.
                                            String price = null;

                                            // 1) In-app product
                                            ProductDetails.OneTimePurchaseOfferDetails otp =
                                                d.getOneTimePurchaseOfferDetails();
                                            if (otp != null) {
                                                price = otp.getFormattedPrice();
                                            } else {
                                                // 2) Subscription
                                                // Use the last pricing phase of the first offer.
                                                List<ProductDetails.SubscriptionOfferDetails> offers =
                                                    d.getSubscriptionOfferDetails();
                                                if (offers != null && !offers.isEmpty()) {
                                                    // Take the first offer
                                                    ProductDetails.SubscriptionOfferDetails firstOffer = offers.get(0);

                                                    // Retrieve the list of pricing phases
                                                    List<ProductDetails.PricingPhase> phases =
                                                        firstOffer.getPricingPhases().getPricingPhaseList();

                                                    // With phases of a free trial, an introductory price
                                                    // and then a recurring price, the last one, the
                                                    // recurring price, is reported.
                                                    if (phases != null && !phases.isEmpty()) {
                                                        // Take the price of the last phase.
                                                        ProductDetails.PricingPhase finalPhase =
                                                            phases.get(phases.size() - 1);
                                                        price = finalPhase.getFormattedPrice();
                                                    }
                                                }
                                            }

                                            nativeOnProductKnown(d.getProductId(), price);
                                        }
                                    }
                                }

                                // Runs whether or not the details query succeeded, so readiness is
                                // reported even when no prices arrived; only the log line above
                                // depends on success.
                                nativeOnReadyChanged(true, false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns true right after posting, before the product lookup starts. The outcome arrives only
     * as nativeOnPurchaseEvent, from this method when the lookup fails or from init's listener
     * once the flow ends.
     */
    public static boolean purchase(final String productId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        // Считаем все цифровые товары подписками
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(product))
                    .build();

                billing.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                        BillingResult result,
                        QueryProductDetailsResult queryResult
                    ) {
                        List<ProductDetails> details =
                            queryResult != null ? queryResult.getProductDetailsList() : null;

                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || details == null
                            || details.isEmpty()) {

                            // Unlike the listener's error events, this one carries the requested
                            // productId.
                            nativeOnPurchaseEvent(2, "", productId, "Product not found");
                            return;
                        }

                        // Only one product was queried, so the first entry is the one to buy.
                        ProductDetails productDetails = details.get(0);

                        // Если это подписка — нужно выбрать offerToken (берём первый доступный)
                        String offerToken = null;
                        List<ProductDetails.SubscriptionOfferDetails> offers =
                            productDetails.getSubscriptionOfferDetails();
                        // A product without subscription offers gets no offer token; with several
                        // offers the first is taken whatever its price.
                        if (offers != null && !offers.isEmpty()) {
                            offerToken = offers.get(0).getOfferToken();
                        }

                        BillingFlowParams.ProductDetailsParams.Builder pdParamsBuilder =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);

                        if (offerToken != null) {
                            pdParamsBuilder.setOfferToken(offerToken);
                        }

                        BillingFlowParams.ProductDetailsParams pdParams = pdParamsBuilder.build();

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(pdParams))
                            .build();

                        // The SDL context is cast to Activity because launchBillingFlow needs one;
                        // runOnUiThread runs the call at once when already on the UI thread and
                        // queues it otherwise.
                        final Activity activity =
                            (Activity) SDLActivity.getContext();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                billing.launchBillingFlow(activity, flowParams);
                            }
                        });
                    }
                });
            }
        });

        return true;
    }

    /**
     * The result is only logged and no native callback follows, so a failed acknowledgement shows
     * up only in the log.
     */
    public static void acknowledge(final String purchaseToken) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                System.out.println("Acknowledging purchase: " + purchaseToken);

                AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

                billing.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        System.out.println("onAcknowledgePurchaseResponse: " +
                            result.getResponseCode() + ", " + result.getDebugMessage());
                    }
                });
            }
        });
    }

    /**
     * ready true means the product query finished or was skipped; setupError is true only when
     * onBillingSetupFinished returned a non-OK code.
     */
    public static native void nativeOnReadyChanged(boolean ready, boolean setupError);
    /**
     * priceText is the price string formatted by Play, and it can be null when no price was found.
     */
    public static native void nativeOnProductKnown(String productId, String priceText);
    // type: 0 purchased, 2 error
    public static native void nativeOnPurchaseEvent(int type, String purchaseToken, String productId, String error);

    /**
     * Nothing is reported back to native code; a failed request and a finished flow are only
     * logged, and Play's review API does not say whether the dialog was actually shown.
     */
    public static void requestInAppReview() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                final Activity activity =
                    (Activity) SDLActivity.getContext();

                ReviewManager reviewManager =
                    ReviewManagerFactory.create(activity);

                Task<ReviewInfo> request =
                    reviewManager.requestReviewFlow();

                // The ReviewInfo from this request is what launchReviewFlow needs, so the dialog
                // is launched only after the request succeeds, and on the UI thread.
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        activity.runOnUiThread(() ->
                            reviewManager.launchReviewFlow(activity, reviewInfo)
                                .addOnCompleteListener(flow -> {
                                    System.out.println("In-app review flow completed.");
                                })
                        );
                    } else {
                        System.out.println("Requesting review failed: " + task.getException());
                    }
                });
            }
        });
    }
}
