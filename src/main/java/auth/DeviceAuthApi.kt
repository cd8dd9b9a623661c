/*
 * Posts a device identity to fetch a device auth token; the reply is slot-usage data wrapped in
 * BaseResponse.
 */
package auth

import slot.SlotUsageResponse
import retrofit2.http.Body
import retrofit2.http.POST
import api.BaseResponse
import api.request.DeviceIdentityRequestData

interface DeviceAuthApi {
    @POST("/api/device/device-auth-token/")
    suspend fun fetchDeviceAuthToken(@Body request: DeviceIdentityRequestData): BaseResponse<SlotUsageResponse>
}
