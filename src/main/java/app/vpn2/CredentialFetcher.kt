/*
 * Returns the VPN credential, reusing the stored one while its fetch time is under oneDay old and
 * otherwise requesting a new one with the current token. fetchCredential first decides staleness
 * from the stored fetch time. It then either returns the cached credential or calls
 * requestCredential. A successful request saves both the credential and a fresh timestamp, so
 * later calls within oneDay are served from storage. An error goes to failure and leaves storage
 * unchanged.
 */
package app.vpn2

import app.config.oneDay
import errors.ErrorDispatcher
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.serverconfig.mapper.Credential
import token.TokenGateway
import token.TokenOperation
import vpnconfig.VpnConfigGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class CredentialFetcher(
    errorDispatcher: ErrorDispatcher,
    private val tokenGateway: TokenGateway,
    private val vpnConfigGateway: VpnConfigGateway
): TokenOperation<CredentialFetcher.ForceUpdateRequest, CredentialFetcher.CredentialResponse>(tokenGateway, errorDispatcher) {

    @JvmInline
    value class ForceUpdateRequest(val forceUpdate: Boolean = false): RequestHandler.Request2 {

        override fun toString() = "Request(forceUpdate=$forceUpdate)"

    }

    data class CredentialResponse(val credential: Credential): RequestHandler.Result {

        override fun toString() = "Response(credential=$credential)"

    }

    /**
     * Only the forceUpdate flag and the tag reach fetchCredential.
     */
    override suspend fun execute(request: ForceUpdateRequest, tag: String): AppResult<CredentialResponse> =
        fetchCredential(request.forceUpdate, tag)

    suspend fun fetchCredential(forceUpdate: Boolean, tag: String): AppResult<CredentialResponse> {

        val now = System.currentTimeMillis()
        // A missing fetch time is read as 0, so now minus 0 makes it stale unless now itself is
        // below oneDay. A forced update skips the read entirely.
        val fetchNeeded = if (!forceUpdate) {
            // A stored fetch time that can't be read as a Long counts as stale.
            try {
                val lastFetch = vpnConfigGateway.lastFetchTime().first()
                now - (lastFetch ?: 0L) >= oneDay
            } catch (e: ClassCastException) {
                true
            }
        }
        else {
            true
        }

        // The cache is used only when the call is not forced, the data is not stale and a
        // credential is stored. Any other case falls through to the network request.
        if (!forceUpdate) {
            val cached = vpnConfigGateway.credentialFlow().first()
            if (!fetchNeeded && cached != null) {
                return createResult(CredentialResponse(vpnConfigGateway.credentialFlow().first()!!))
            }
        }

        val token = tokenGateway.tokenFlow.first()
        // A null token is sent as an empty string rather than skipping the request.
        return when (val credentialResult = vpnConfigGateway.requestCredential(tag, token = token ?: "")) {
            is Success -> {
                val credential = credentialResult.value
                storeCredential(credential)
                createResult(CredentialResponse(credential))
            }
            is ErrorResult -> failure(credentialResult.errors)
        }

    }

    /**
     * The credential is saved before the fetch time, so the time marks when the stored credential
     * was written.
     */
    private suspend fun storeCredential(credential: Credential) {
        vpnConfigGateway.saveCredential(credential)
        // This takes a new clock reading instead of reusing now from the start of fetchCredential.
        vpnConfigGateway.saveFetchTime(System.currentTimeMillis())
    }

}
