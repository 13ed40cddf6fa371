/*
 * Runs as a Callable that calls the client's static T0 helper with the stored sku and the fixed
 * value 9, then passes the returned billing result and purchase list to the listener. call always
 * returns null, so the result only reaches callers through the listener.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.concurrent.Callable;

public final class BillingQueryTask implements Callable {
    public final String sku;
    public final ResultListener listener;
    public final com.android.billingclient.api.b billingClient;

    public BillingQueryTask(com.android.billingclient.api.b client, String sku, ResultListener listener) {
        this.sku = sku;
        this.listener = listener;
        this.billingClient = client;
    }

    @Override
    public final Object call() throws Exception {
        com.android.billingclient.api.b billingClient=this.billingClient;
        int m = 9;
        QueryResult queryResult = com.android.billingclient.api.b.T0(billingClient, sku, m);
        // When the query gives a null purchase list, zzco.zzl() is passed instead, so the listener
        // is never handed null.
        if (queryResult.getPurchases() != null) {
            listener.onQueryResult(queryResult.getBillingResult(), queryResult.getPurchases());
        } else {
            listener.onQueryResult(queryResult.getBillingResult(), zzco.zzl());
        }
        return null;
    }
}
