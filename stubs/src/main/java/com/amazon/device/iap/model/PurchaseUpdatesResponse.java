/* Stand-in for the Amazon Appstore in-app purchasing SDK (not the real one): called members only; the store behind it is billingstore.BillingStore, which answers unpaid. */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> receipts) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return false;
    }
}
