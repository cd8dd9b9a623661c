/*
 * Retrofit interface for the backend calls a VPN client makes: the DNS guard server list, a
 * freemium device token, WireGuard and freemium WireGuard configs, credentials, per-server configs
 * and location configs. Every call is a suspend function that returns a BaseResponse wrapper. Most
 * calls take the Authorization header as a plain string, passed through as given. The paths come
 * in three forms that Retrofit resolves differently: a leading slash resolves against the host of
 * the base URL, no leading slash resolves against the base URL's path, and a full URL replaces the
 * base URL.
 */
package vpn

import api.BaseResponse
import com.alrelin.veepnnew.model.CredentialResponseData
import com.alrelin.veepnnew.model.ServerConfigResponseData
import vpn.config.ConfigsV2ResponseData
import response.ServerItemsWrapper
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.FreemiumDeviceRequestData
import app.serverconfig.mapper.ServerConfigRequestData
import app.serverconfig.mapper.ServerShadowSocksConfigsResponseData
import app.serverconfig.mapper.Token

internal interface VpnConfigApi {

    @GET("/api/v2/dns-guard/")
    suspend fun getDnsGuard(): BaseResponse<ServerItemsWrapper>

    @POST("/api/v2/freemium-device/")
    suspend fun requestFreemiumDevice(@Body data: FreemiumDeviceRequestData): BaseResponse<Token>


    /**
     * With no leading slash, this path is appended to the path of the base URL.
     */
    @POST("api/v2/config/wg/")
    suspend fun getWireGuardConfig(
        @Header("Authorization") authorization: String,
        @Body serverConfigRequestData: ServerConfigRequestData
    ): BaseResponse<ServerConfigResponseData>

    /**
     * The full URL points to a separate host and overrides the base URL. The request is a POST
     * with no body.
     */
    @POST("https://geo.vpn-backend.example/api/v2/config/sws/")
    suspend fun getServerList(
        @Header("Authorization") authorization: String
    ): BaseResponse<List<ServerShadowSocksConfigsResponseData>>


    @POST("/api/v2/freemium-config/wg/")
    suspend fun getFreemiumWgConfigs(
        @Header("Authorization") freemiumToken: String
    ): BaseResponse<Array<FreemiumConfigs>>


    @POST("/api/v2/credential/")
    suspend fun getCredential(
        @Header("Authorization") authorization: String
    ): BaseResponse<CredentialResponseData>

    @POST("api/server/xi/")
    suspend fun getServerConfig(
        @Header("Authorization") authorization: String,
        @Body serverConfigRequestData: ServerConfigRequestData
    ): BaseResponse<ServerConfigResponseData>

    /**
     * Retrofit URL-encodes region by default before putting it into the path.
     */
    @POST("https://geo.vpn-backend.example/api/v2/location-config/{region}/")
    suspend fun getLocationConfig(
        @Header("Authorization") authorization: String,
        @Path("region") region: String
    ): BaseResponse<ConfigsV2ResponseData>

    /**
     * countryCode goes into the query parameter "fields". For example, "DE" produces "?fields=DE".
     */
    @POST("https://geo.vpn-backend.example/api/v2/config/")
    suspend fun getLocationConfigFields(
        @Header("Authorization") authorization: String,
        @Query("fields") countryCode: String
    ): BaseResponse<ConfigsV2ResponseData>

}
