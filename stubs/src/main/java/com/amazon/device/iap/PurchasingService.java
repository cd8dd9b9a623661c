/* Stand-in for the Amazon Appstore in-app purchasing SDK (not the real one): called members only; the store behind it is billingstore.BillingStore, which answers unpaid. */
package com.amazon.device.iap;

import android.content.Context;
import billingstore.BillingStore;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Answers at once, on the caller's thread, to the listener registered last. */
public final class PurchasingService {

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** Unpaid purchases fail; the store stand-in holds no user and no product data. */
    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        BillingStore.Purchase bought = BillingStore.purchase(sku);
        if (listener != null) {
            listener.onPurchaseResponse(bought == null
                    ? new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, null)
                    : new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt(bought)));
        }
        return id;
    }

    /**
     * The SDK reports the fulfillment to the Appstore; this empty body does not. Nothing is
     * consumed in BillingStore either, so the purchase keeps coming back from getPurchaseUpdates.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    /**
     * The SDK's reset flag chooses between all purchases and only those since the last call. Here
     * it is ignored, and every purchase BillingStore holds is returned each time.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        List<Receipt> receipts = new ArrayList<>();
        for (BillingStore.Purchase purchase : BillingStore.purchases()) receipts.add(receipt(purchase));
        if (listener != null) {
            listener.onPurchaseUpdatesResponse(
                    new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts));
        }
        return id;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        if (listener != null) listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        if (listener != null) {
            listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.NOT_SUPPORTED));
        }
        return id;
    }

    private static Receipt receipt(BillingStore.Purchase purchase) {
        return new Receipt(purchase.purchaseToken, purchase.productId);
    }
}
