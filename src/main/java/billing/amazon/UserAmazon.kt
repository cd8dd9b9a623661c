/*
 * Gson-mapped user entry pairing a user id with its marketplace, both as strings.
 */
package billing.amazon

import com.google.gson.annotations.SerializedName

data class UserAmazon(
  @SerializedName("userId")
  private val userId: String,
  @SerializedName("marketplace")
  private val marketplace: String
)
