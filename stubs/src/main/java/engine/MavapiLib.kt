/*
 * Stand-in for the antivirus engine's native library (outside code, not rebuilt): the version
 * getters that the SDK's local scanner and avkccert controllers call, answered from the definitions
 * that the engine's stand-in (com.brarilia.renrero.RenreroLibController) installed and from the
 * certificate whitelist that the SDK loaded.
 */
package engine

import app.init.RenreroState
import com.brarilia.renrero.RenreroLibController
import java.util.Date

object MavapiLib {
    fun getEngineVersion() = "1.0"
    fun getVdfVersion() = RenreroLibController.localScannerController.vdfVersion()
    fun getVdfSignatureDate() = ""
    fun getKeyExpirationDate() = Date(0)
    fun avkccertVersion() = RenreroState.lastMessage
}
