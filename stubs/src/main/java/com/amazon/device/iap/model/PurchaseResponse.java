/* Stand-in for the Amazon Appstore in-app purchasing SDK (not the real one): called members only; the store behind it is billingstore.BillingStore, which answers unpaid. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;
    /**
     * The SDK fills this with the buying user's id and marketplace; here both are always empty
     * strings.
     */
    private final UserData userData = new UserData("", "");

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public UserData getUserData() {
        return userData;
    }

    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("requestId", requestId.toString());
            json.put("requestStatus", requestStatus.name());
            if (receipt != null) json.put("receiptId", receipt.getReceiptId()).put("sku", receipt.getSku());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
