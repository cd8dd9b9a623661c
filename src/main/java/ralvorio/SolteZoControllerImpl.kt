package ralvorio

import android.content.Context
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.internal.RenreroLibControllerInternal
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.solteZo.SolteZo
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.solteZo.SolteZoController

/**
 * Holds the protection cloud's [SolteZoImpl], set up from the configuration that the initializer
 * hands in; without one (a controller asked for before it was configured) the look-up is not
 * initialized.
 */
internal class SolteZoControllerImpl(context: Context?, config: SolteZoConfig?) : SolteZoController {
    private var impl: SolteZoImpl? = if (context != null && config != null) SolteZoImpl(context, config) else null

    override val solteZo: SolteZo?
        get() = impl

    override fun getInitializationStatus(): InitStatus = if (impl != null) InitStatus.SUCCESSFUL else InitStatus.FAILED

    /** Attaches the plug-in controller of that name (the certificate whitelist's) to the look-up. */
    fun attachPlugin(pluginCtrlName: String) {
        if (pluginCtrlName == AVKCCertController::class.java.simpleName) {
            impl?.setAvkcCert(RenreroLibControllerInternal.getAVKCCertController())
        } else {
            NLOKLog.e(TAG, "Unknown plugin '$pluginCtrlName'. Ignored")
        }
    }

    fun resetConfiguration(resetPreferences: Boolean = false) {
        impl?.reset(resetPreferences)
        impl = null
    }

    companion object {
        private const val TAG = "MavSolteZo"
    }
}
