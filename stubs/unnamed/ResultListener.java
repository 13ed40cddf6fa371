package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for the billing library's purchases listener. */
public interface ResultListener {
    void onQueryResult(BillingResult billingResult, List<Purchase> purchases);
}
