// Stand-in for Google Play billing (com.android.billingclient), which Maven Central does not
// serve. It answers unpaid: no purchase exists unless a test's own call sets one.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
