/*
 * Gson body adding token, item and bundle strings to the inherited device fields.
 */
package api.request

import com.google.gson.annotations.SerializedName

class BundleItemRequestData : DeviceRequestData() {

    @SerializedName("token")
    var token: String = ""

    @SerializedName("item")
    var item: String = ""

    @SerializedName("bundle")
    var bundle: String = ""
}
