// Stand-in for Play Billing's Purchase: its token, product and state.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    /**
     * This lacks Play Billing's UNSPECIFIED_STATE, which is 0; the two codes here match its
     * values.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final String purchaseToken;
    private final String productId;
    private final int purchaseState;

    Purchase(String purchaseToken, String productId, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
