/*
 * Retrofit interface that posts a WireGuard config request to start or stop the VPN. Start returns
 * server config data, and stop returns an untyped body.
 */
package vpn

import api.BaseResponse
import com.alrelin.veepnnew.model.ServerConfigResponseData
import vpn.config.ConfigWgRequestData
import retrofit2.http.Body
import retrofit2.http.POST

interface VpnControlApi {

    @POST("/start/")
    suspend fun startVpn(@Body configWgRequestData: ConfigWgRequestData): BaseResponse<ServerConfigResponseData>

    @POST("/stop/")
    suspend fun stopVpn(@Body configWgRequestData: ConfigWgRequestData): BaseResponse<Any>
}
