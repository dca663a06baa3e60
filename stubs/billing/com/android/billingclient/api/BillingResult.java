// Stand-in for Google Play billing (com.android.billingclient), which Maven Central does not
// serve. It answers unpaid: no purchase exists unless a test's own call sets one.
package com.android.billingclient.api;

/**
 * The outcome of a billing request.
 */
public final class BillingResult {
}
