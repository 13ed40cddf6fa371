/*
 * Keeps the given code and list as they are; b.T0 passes null purchases until setPurchasesForTest
 * runs.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for the billing library's purchase query result. */
public final class QueryResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchases;

    public QueryResult(BillingResult billingResult, List<Purchase> purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
