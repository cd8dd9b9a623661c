/*
 * Connects the app's BillingRepository interface to the Amazon in-app purchasing service. Call
 * registerListener before any request, because each PurchasingService reply comes back later
 * through one of the four listener callbacks. A successful purchase becomes an AmazonPurchase, is
 * serialized to JSON with Gson, goes with its SKU to the action from setPurchaseCompleteAction,
 * and is then reported to Amazon as fulfilled. The user ID and marketplace are kept in fields,
 * while product and purchase-history replies are only logged.
 */
package app.billing.amazon

import android.content.Context
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import com.google.gson.Gson
import logging.AppLogs
import billing.BillingRepository
import billing.amazon.AmazonPurchase
import billing.amazon.ReceiptAmazon
import billing.amazon.UserAmazon

class BralaTorRepository(private val context: Context) : BillingRepository {

    private val logTag = "BillingAmazonRepository"
    /**
     * Set only by a successful onUserDataResponse, so it stays null before that reply and after a
     * FAILED or NOT_SUPPORTED one.
     */
    private var userId: String? = null
    private var marketplace: String? = null

    /**
     * While this is null, successful purchases are still marked fulfilled, but no app callback
     * runs for them.
     */
    private var purchaseCompleteAction: ((String, String) -> Unit)? = null

    private val purchasingListener = object : PurchasingListener {

        override fun onProductDataResponse(response: ProductDataResponse?) {
            AppLogs.log("onProductDataResponse")
            val code = response?.requestStatus

            when (code) {
                ProductDataResponse.RequestStatus.SUCCESSFUL -> {
                    AppLogs.log("onProductDataResponse SUCCESSFUL $response")
                }

                ProductDataResponse.RequestStatus.FAILED -> {
                    AppLogs.log("onProductDataResponse FAILED")
                }

                else -> {
                }
            }
        }

        override fun onPurchaseResponse(response: PurchaseResponse?) {
            AppLogs.log("onPurchaseResponse")
            // A null response gives a null status and falls to the empty else branch, so
            // response!! in the SUCCESSFUL branch cannot throw; the same holds in the two
            // callbacks below.
            val code = response?.requestStatus

            when (code) {
                PurchaseResponse.RequestStatus.SUCCESSFUL -> {


                    AppLogs.log("onPurchaseResponse SUCCESSFUL " + response!!.toJSON())

                    val requestId = response.toJSON().getString("requestId");
                    val purchaseRequestStatus = response.toJSON().getString("requestStatus");

                    val user = UserAmazon(response.userData.userId, response.userData.marketplace)

                    // The product type is stored as its enum name and the purchase date as its
                    // toString text, so the JSON holds plain strings.
                    val receipt = ReceiptAmazon(
                        response.receipt.receiptId,
                        response.receipt.sku,
                        response.receipt.productType.name,
                        response.receipt.purchaseDate.toString()
                    )

                    val amazonPurchase =
                        AmazonPurchase(requestId, purchaseRequestStatus, user, receipt)

                    val amazonPurchaseString = Gson().toJson(amazonPurchase)

                    // The callback runs before fulfillment is reported, so an exception thrown
                    // from it skips notifyFulfillment for this receipt.
                    purchaseCompleteAction?.invoke(amazonPurchaseString, response.receipt.sku)

                    // Only FULFILLED is ever reported here, so every successful purchase that
                    // reaches this line is treated as delivered.
                    PurchasingService.notifyFulfillment(
                        response.receipt.receiptId,
                        FulfillmentResult.FULFILLED
                    )
                }

                PurchaseResponse.RequestStatus.FAILED -> {
                    AppLogs.log("onPurchaseResponse FAILED")
                }

                else -> {
                }
            }
        }

        override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse?) {
            AppLogs.log("onPurchaseUpdatesResponse")
            val code = response?.requestStatus
            when (code) {
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL -> {
                    AppLogs.log("onPurchaseUpdatesResponse SUCCESSFUL $response")

                    val receipts = response!!.receipts
                    for (receipt in receipts) {
                        // Receipts that are not canceled are only logged; none are passed to
                        // purchaseCompleteAction or fulfilled here.
                        if (receipt.isCanceled == false) {
                            AppLogs.log("onPurchaseUpdatesResponse " + (receipt.isCanceled == false))
                        }
                    }

                    // When more records remain, another getPurchaseUpdates(true) request is sent,
                    // and its reply comes back into this same callback.
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(true)
                    }
                }

                PurchaseUpdatesResponse.RequestStatus.FAILED -> {
                    AppLogs.log("onPurchaseUpdatesResponse FAILED")
                }

                else -> {
                }
            }
        }

        override fun onUserDataResponse(response: UserDataResponse?) {
            AppLogs.log(logTag, "onUserDataResponse")
            val code = response?.requestStatus
            when (code) {
                UserDataResponse.RequestStatus.SUCCESSFUL -> {
                    AppLogs.log(logTag, "onUserDataResponse SUCCESSFUL")
                    AppLogs.log("onProductDataResponse SUCCESSFUL $response")

                    userId = response!!.userData.userId
                    marketplace = response.userData.marketplace
                }

                UserDataResponse.RequestStatus.FAILED, UserDataResponse.RequestStatus.NOT_SUPPORTED -> {
                    AppLogs.log("onUserDataResponse FAILED")
                }

                else -> {
                }
            }
        }
    }

    /**
     * The outcome arrives later in onPurchaseResponse, not as a return value.
     */
    override fun purchase(parentSKU: String) {
        PurchasingService.purchase(parentSKU)
    }

    override fun registerListener() {
        PurchasingService.registerListener(context, purchasingListener)
    }

    /**
     * Issues three independent requests without waiting; each reply reaches its own listener
     * callback in whatever order it completes.
     */
    override fun fetchStoreData(productSkus: Set<String>) {
        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(true)
        PurchasingService.getProductData(productSkus)
    }

    override fun setPurchaseCompleteAction(purchaseCompleteAction: (String, String) -> Unit) {
        this.purchaseCompleteAction = purchaseCompleteAction
    }

}
