/*
 * Adds a constructor-supplied private token to the inherited device fields.
 */
package api.request

import com.google.gson.annotations.SerializedName

class TokenRequestData(@SerializedName("token") private var token: String) : DeviceRequestData()
