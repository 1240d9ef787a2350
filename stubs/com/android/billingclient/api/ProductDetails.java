// Stand-in for Play Billing's ProductDetails: a one-time product with its price, or a subscription
// with one offer and its pricing phases. Tests make them with oneTime and subscription.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    private ProductDetails(String productId, OneTimePurchaseOfferDetails oneTimeOffer,
            List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    /**
     * Play Billing's ProductDetails has no public factories; its instances come only from product
     * queries.
     */
    public static ProductDetails oneTime(String productId, String formattedPrice) {
        return new ProductDetails(productId, new OneTimePurchaseOfferDetails(formattedPrice), null);
    }

    /**
     * Here there is always one offer, with one phase per price in order; Play Billing products may
     * carry several offers.
     */
    public static ProductDetails subscription(
            String productId, String offerToken, String... phasePrices) {
        List<PricingPhase> phases = new ArrayList<>();
        for (String price : phasePrices) {
            phases.add(new PricingPhase(price));
        }
        return new ProductDetails(productId, null, Collections.singletonList(
                new SubscriptionOfferDetails(offerToken, new PricingPhases(phases))));
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * This holds only the formatted price; Play Billing's phase also gives price micros, currency
     * code and billing period.
     */
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
