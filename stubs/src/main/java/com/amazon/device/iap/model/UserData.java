/* Stand-in for the Amazon Appstore in-app purchasing SDK (not the real one): called members only; the store behind it is billingstore.BillingStore, which answers unpaid. */
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
