/*
 * Handles a connect request as a token-guarded operation: execute narrows the request to an
 * AutoConnectRequest and passes it, with the package name, to handleVpnState, which reads the VPN
 * manager's current connection state and builds a tagged state message.
 */
package app.vpn2

import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation
import org.koin.core.component.KoinComponent
import vpn.Logger
import vpn.VpnManager

class ConnectVpnUseCase(
    errorDispatcher: ErrorDispatcher,
    tokenGateway: TokenGateway,
    private val vpnManager: VpnManager,
    logger: Logger,
    private val stopVpnInteractor: VpnConnectInteractor,
    private val startVpnInteractor: VpnInteractor
) : TokenOperation(tokenGateway, errorDispatcher), KoinComponent {

    /**
     * The cast is unchecked, so any request that is not an AutoConnectRequest throws
     * ClassCastException before the VPN state is read.
     */
    override suspend fun execute(request: Request2, packageName: String): Result {
        return handleVpnState(request as AutoConnectRequest, packageName)
    }

    suspend fun handleVpnState(request: AutoConnectRequest, packageName: String): Result {
        val vpnState = vpnManager.connectionState()
        val tag = TAG
        val message = "vpnState: $vpnState"
        // Always fails once the state message has been built.
        throw NullPointerException()
    }

}
