/*
 * Gson-mapped purchase record: the userId key holds a nested UserAmazon object, and receipt holds
 * a nested ReceiptAmazon.
 */
package billing.amazon

import com.google.gson.annotations.SerializedName

data class AmazonPurchase(
  @SerializedName("requestId")
  private val requestId: String,
  @SerializedName("purchaseRequestStatus")
  private val purchaseRequestStatus: String,
  @SerializedName("userId")
  private val userId: UserAmazon,
  @SerializedName("receipt")
  private val receipt: ReceiptAmazon
)
