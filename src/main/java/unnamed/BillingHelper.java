package unnamed;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingHelper implements PurchasesListener {
    
    public BillingClientBuilder  billingClient = null;
    
     
    public Activity activity = null;
    
    /**
     * Keeps the activity and builds a client with pending purchases enabled and this class as
     * purchase listener.
     */
    public void connect(Activity activity){
        this.activity = activity;
        
        billingClient = BillingClientBuilder.newBuilder(activity)
                            .enablePendingPurchases()
                            .setListener(this)
                            .build();
        // Both connection callbacks are empty, so the setup result and disconnects go unhandled.
        billingClient.startConnection(
            new ConnectionListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.a billingResult) {
                }
                
                @Override
                public void onBillingServiceDisconnected() {
                }
            }
        );
        
    }
    
    /**
     * Purchase updates are received but ignored.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.a billingResult, List<Purchase> purchases) { }
}
