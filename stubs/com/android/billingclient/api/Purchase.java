package com.android.billingclient.api;

/** Stand-in for the billing library's purchase record. */
public final class Purchase {
    private final String productId;

    /**
     * The library's Purchase is built from the purchase JSON and its signature, not from a product
     * id.
     */
    public Purchase(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
