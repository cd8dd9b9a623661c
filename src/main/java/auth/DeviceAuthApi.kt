package auth

import device.SlotUsageResponse
import f80.a_2
import f80.o_2
import api.BaseResponse
import api.request.DeviceIdentityRequestData

/**
 * The token result comes wrapped in BaseResponse around SlotUsageResponse.
 */
interface DeviceAuthApi {
    @o_2("/api/device/device-auth-token/")
    suspend fun fetchDeviceAuthToken(@a_2 request: DeviceIdentityRequestData): BaseResponse<SlotUsageResponse>
}
