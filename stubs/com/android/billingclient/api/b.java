package com.android.billingclient.api;

import unnamed.QueryResult;

import java.util.List;

/**
 * Stand-in for the billing client; no billing service is reached. It answers unpaid: the query
 * returns OK with no purchase list, unless a test's own call has set one.
 */
public final class b {
    private List<Purchase> purchases;

    public void setPurchasesForTest(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public static QueryResult T0(b client, String sku, int type) {
        return new QueryResult(new BillingResult(BillingResult.OK), client.purchases);
    }
}
