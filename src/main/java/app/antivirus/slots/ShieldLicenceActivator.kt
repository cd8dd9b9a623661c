/*
 * Activates a shield licence for a subscription whose state allows it. execute asks
 * GetShieldSubscriptionStateInteractor for the state, fetches the licence from
 * ShieldSubscriptionGateway, stores its expiry and writes the decoded key bytes to a file under
 * the app data directory. It then runs the active-licence interactor and asks for the state again,
 * both state requests using request.subscription.
 */
package app.antivirus.slots

import android.content.Context
import android.util.Base64
import app.error.AuthFailure
import app.result2.AppResult
import app.error.AutoConnectRequest
import app.result2.ErrorResult
import app.result2.Success
import java.io.File
import token.TokenGateway
import errors.ErrorDispatcher
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import shield.licence.ShieldLicenceActiveInteractor
import shield.licence.GetShieldLicenceInteractor as ShieldLicenceActivationHandler
import shieldstate.ScanSettingsShieldState
import shieldstate.ScanShieldState
import shield.ShieldLicence
import shieldstate.TalleVikShieldState

/**
 * Extends the handler imported under the alias ShieldLicenceActivationHandler; errorDispatcher
 * goes to that base and is also kept here for reporting fetch errors.
 */
class ShieldLicenceActivator(
        tokenGateway: TokenGateway,
        private val errorDispatcher: ErrorDispatcher,
        private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
        private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
        private val getShieldLicenceActiveInteractor: ShieldLicenceActiveInteractor,
        private val context: Context
) : ShieldLicenceActivationHandler(tokenGateway, errorDispatcher) {

    /**
     * Accepts Ready, ScanSettings, Scan or TalleVik states; unlike ShieldSubscriptionStateFetcher,
     * Fallback is rejected here.
     */
    override suspend fun execute(
        request: ShieldLicenceActivationHandler.Request,
        tag: String,
    ): AppResult<AuthFailure> {
        val shieldState =
                getShieldSubscriptionStateInteractor.execute(
                        GetShieldSubscriptionStateInteractor.ShieldAction(
                                subscription = request.subscription
                        )
                ).await()

        // A non-Success state result ends here, before any licence is fetched.
        if (shieldState !is Success) {
            return createResult(AuthFailure())
        }
        val shieldStateResult =
                shieldState.value as GetShieldSubscriptionStateInteractor.ShieldResult
        // The empty branch lets only the three listed state types fall through to the fetch; every
        // other state returns early.
        when (shieldStateResult.state) {
            // The ready and take-slot states are both the take-slot state here (TalleVik).
            is TalleVikShieldState, is ScanSettingsShieldState, is ScanShieldState -> {
            }
            else -> {
                return createResult(AuthFailure())
            }
        }
        val shieldLicenceResult = shieldSubscriptionGateway.fetchLicence(tag)
        return when (shieldLicenceResult) {
            is ErrorResult -> {
                // Errors are dispatched first, then handed to error(...).
                errorDispatcher.dispatch(shieldLicenceResult.errors)
                error(shieldLicenceResult.errors)
            }
            is Success -> {
                val licence = shieldLicenceResult.value as ShieldLicence
                // The expiry is stored before the key is decoded or written, so it is kept even
                // when those later steps fail.
                shieldSubscriptionGateway.storeLicenceExpiry(licence.expiry)
                // Decoding runs outside writeLicenceFile's try block, so malformed Base64 throws
                // from execute instead of being swallowed.
                val licenceBytes = Base64.decode(licence.encodedKey, Base64.NO_WRAP)
                writeLicenceFile(context, licenceBytes)
                getShieldLicenceActiveInteractor.execute(AutoConnectRequest()).await()
                getShieldSubscriptionStateInteractor.execute(
                    GetShieldSubscriptionStateInteractor.ShieldAction(
                        subscription = request.subscription
                    )
                ).await()
                createResult(AuthFailure())
            }
        }
    }

    private fun writeLicenceFile(context: Context, licence: ByteArray) {
        try {
            // get path and create folders if they do not exist
            val path = File(context.applicationInfo.dataDir, "brarilia")
            if (!path.exists()) {
                path.mkdirs()
            }

            // writeBytes replaces any existing file with this name.
            File(path, "hbedv.key").writeBytes(licence)
        } catch (e: Exception) {
            // Failures are printed and swallowed, so execute goes on to the active check whether
            // or not the file was written.
            e.printStackTrace()
        }
    }
}
