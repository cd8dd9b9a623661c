/*
 * Stand-in for the antivirus engine's native library (outside code, not rebuilt): the version
 * getters that the SDK's local scanner controller calls, answered from the definitions that the
 * engine's stand-in (com.brarilia.renrero.RenreroLibController) installed.
 */
package engine

import com.brarilia.renrero.RenreroLibController
import java.util.Date

object MavapiLib {
    fun getEngineVersion() = "1.0"
    fun getVdfVersion() = RenreroLibController.localScannerController.vdfVersion()
    fun getVdfSignatureDate() = ""
    fun getKeyExpirationDate() = Date(0)
}
