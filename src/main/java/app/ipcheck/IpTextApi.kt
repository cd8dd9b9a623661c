package app.ipcheck

import f80.f_2
import f80.k_2

/**
 * Used by IpApiClient.getIpText, which sets the domain first; the body is returned as a String.
 */
interface IpTextApi {
    @f_2("/")

    @k_2("Content-Type: text/plain")
    suspend fun getPlainText(): String
}
