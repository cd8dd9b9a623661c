package lantenor.whitelist

import android.content.Context
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.plugins.AVKCCert
import com.brarilia.renrero.plugins.AVKCCertConfig
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.updater.module.Module

/**
 * The certificate whitelist plugin's controller: its validator, loaded from the configuration's
 * whitelist (without a configuration the plugin stays FAILED and trusts nothing), and its update
 * module.
 */
internal class LanteNorControllerImpl(context: Context?, config: AVKCCertConfig?) : AVKCCertController {
    private var validator: LanteNorValidator? = config?.let { LanteNorValidator(it) }

    override val initializationStatus: InitStatus
        get() = if (validator != null) InitStatus.SUCCESSFUL else InitStatus.FAILED

    override val updateModule: Module = LanteNorModule(config)

    override val aVKCCert: AVKCCert
        get() = validator ?: NoOpAvkcCert()

    fun resetConfiguration(resetPreferences: Boolean = false) {
        validator?.reset(resetPreferences)
        validator = null
    }
}
