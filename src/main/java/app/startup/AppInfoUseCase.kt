/*
 * Builds a four-line text summary of app version, build number, device name and current
 * subscription id. It then returns that text wrapped as a successful string response.
 */
package app.startup

import app.foreground.AppUtils
import app.device2.DeviceUtils
import app.error.AutoConnectRequest
import coroutine.request.RequestHandler
import app.response.ApiResponse
import app.subscription2.SubscriptionGateway
import kotlinx.coroutines.flow.first

class AppInfoUseCase(
    private val appUtils : AppUtils,
    private val deviceUtils : DeviceUtils,
    private val subscriptionGateway : SubscriptionGateway,
) : ApiResponse() {

    /**
     * Any input that is not an AutoConnectRequest throws ClassCastException here.
     */
    override suspend fun execute(input : RequestHandler.Request2): Any? {
        return executeExternalAction(input as AutoConnectRequest)
    }

    protected suspend fun executeExternalAction(input : AutoConnectRequest): Any? {
        // Suspends until the subscription flow emits once and uses only that first value; a null
        // subscription prints "No subscription".
        val subscription = subscriptionGateway.currentSubscription().first()

        val appInfo = "Version: ${appUtils.versionName()}\n" +
                "Build Number: ${appUtils.versionCode()}\n" +
                "Device: ${deviceUtils.deviceName()}\n" +
                "Subscription: ${subscription?.id() ?: "No subscription"}"

        return success(ApiResponse.StringResponse(appInfo))
    }
}
