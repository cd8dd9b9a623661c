/*
 * Gson-mapped receipt entry whose four fields all stay strings, including purchaseDate, so no date
 * parsing happens here.
 */
package billing.amazon

import com.google.gson.annotations.SerializedName

data class ReceiptAmazon(
  @SerializedName("receiptId")
  private val receiptId: String,
  @SerializedName("sku")
  private val sku: String,
  @SerializedName("itemType")
  private val itemType: String,
  @SerializedName("purchaseDate")
  private val purchaseDate: String
)
