/*
 * Sets up a Google Play BillingClient for an activity and registers itself as the purchase
 * listener. connect stores the activity, builds the client with pending purchases enabled and
 * starts the connection. The setup, disconnect and purchase-update callbacks all have empty
 * bodies, so nothing is done with their results.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {
    
    public BillingClient  billingClient = null;
    
     
    public Activity activity = null;
    
    public void connect(Activity activity){
        this.activity = activity;
        
        billingClient = BillingClient.newBuilder(activity)
                            .enablePendingPurchases()
                            .setListener(this)
                            .build();
        // startConnection returns at once and reports setup only through onBillingSetupFinished,
        // which ignores it, so this class never tracks whether billingClient is ready.
        billingClient.startConnection(
            new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                }
                
                @Override
                public void onBillingServiceDisconnected() {
                }
            }
        );
        
    }
    
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) { }
}
