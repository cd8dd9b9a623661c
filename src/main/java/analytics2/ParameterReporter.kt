/*
 * Builds the AppsFlyer and Firebase identifier payloads for this device and posts them as the
 * AnalyticsSender implementation. Each send method passes executeRequest a block that casts the
 * API it is given to ParameterApi, builds the payload and posts it. Identifiers that cannot be
 * read are sent as empty strings, so reporting does not stop on a missing ID.
 */
package analytics2

import android.content.Context
import android.util.Log
import api.mapResult
import app.analytics.AnalyticsSender
import app.analytics.params.AnalyticAppsflyerParameterData
import app.analytics.params.FirebaseParameterData
import app.device.AppSession
import app.device2.DeviceUtils
import app.foreground.AppUtils
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.tasks.await
import net.norsalio.InitCheck
import network.rest.BaseRestDispatcher
import org.koin.core.component.KoinComponent

internal class ParameterReporter(
    private val context: Context,
    private val analyticsDispatcher: BaseRestDispatcher,
    private val deviceUtils: DeviceUtils,
    private val commonUtils: AppSession,
    private val appUtils: AppUtils
) : AnalyticsSender, KoinComponent {

    /**
     * The payload is built inside the request block, so identifiers are read each time a send
     * runs. If the dispatcher supplies a type other than ParameterApi, the cast throws
     * ClassCastException.
     */
    override suspend fun sendAppsFlyerParams() = analyticsDispatcher.executeRequest {
        (it as ParameterApi).sendAppsFlyerParams(appsFlyerParams()).mapResult { message }
    }

    override suspend fun sendFirebaseParams() = analyticsDispatcher.executeRequest {
        (it as ParameterApi).sendFirebaseParams(firebaseParams()).mapResult { message }
    }

    private fun appsFlyerParams(): AnalyticAppsflyerParameterData {
        InitCheck.check()
        // A null AppsFlyer or advertising ID becomes an empty string, so both fields are always
        // present.
        return AnalyticAppsflyerParameterData(
            udid = deviceUtils.udid(),
            appsflyer_id = readAppsFlyerUid(context) ?: "",
            bundle_id = appUtils.getPackageName(),
            advertising_id = readAdvertisingId(context) ?: ""
        )
    }

    private suspend fun firebaseParams(): FirebaseParameterData {
        return try {
            // await suspends until the task finishes and rethrows its failure. A RuntimeException
            // from this call or from getInstance falls to the catch branch.
            val firebaseId = FirebaseAnalytics.getInstance(context).appInstanceId.await()
            FirebaseParameterData(
                applicationId = appUtils.getPackageName(),
                udid = deviceUtils.udid(),
                firebaseAppInstanceId = firebaseId ?: ""
            )
        } catch (e: RuntimeException) {
            e.printStackTrace()
            // Sends the same payload with an empty instance ID, so the request still goes out.
            FirebaseParameterData(
                applicationId = appUtils.getPackageName(),
                udid = deviceUtils.udid(),
                firebaseAppInstanceId = ""
            )
        }
    }

    private fun readAdvertisingId(context: Context): String? {
        return try {
            // This call blocks and is rejected on the main thread. Any Throwable yields null,
            // which appsFlyerParams replaces with an empty string.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Throwable) {
            Log.e("getAdvertiserId", "not found advertiserId", e)
            null
        }
    }

    private fun readAppsFlyerUid(context: Context): String? {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context)
    }
}
