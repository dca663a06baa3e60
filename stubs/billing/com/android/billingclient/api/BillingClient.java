// Stand-in for Google Play billing (com.android.billingclient), which Maven Central does not
// serve. It answers unpaid: it sets up at once and finds nothing bought.
package com.android.billingclient.api;

import android.content.Context;

/**
 * The connection to the billing service: it sets up at once and finds nothing bought.
 */
public class BillingClient {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Calls back at once on the caller's thread, whereas the Play library connects
        // asynchronously.
        listener.onBillingSetupFinished(new BillingResult());
    }

    public static final class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
