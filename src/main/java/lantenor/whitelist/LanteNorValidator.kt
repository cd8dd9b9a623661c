/*
 * Checks APKs and installed packages against the whitelist held in a CertWhitelist, loading
 * avkccert.db from the configured path when constructed. A failed initial load is only logged, so
 * the object still exists with an empty list and every verify call returns false until
 * tryLoadWhiteList succeeds. Both verify methods require every signature to be trusted.
 * verifyPackageInfo also caches its verdict on the package record, keyed by the whitelist version.
 */
package lantenor.whitelist

import com.brarilia.renrero.internal.apktool.ApkFile
import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.plugins.AVKCCert
import com.brarilia.renrero.plugins.AVKCCertConfig
import app.init.RenreroState
import java.io.File

internal class LanteNorValidator(config: AVKCCertConfig) : AVKCCert {
    private val whitelist = CertWhitelist()

    init {
        val wl = File(config.whitelistPath, "avkccert.db")

        if (tryLoadWhiteList(wl.absolutePath)) {
            NLOKLog.i("MavAVKCCert", "Whitelist loaded successfully from ${wl.absolutePath}")
        } else {
            NLOKLog.e("MavAVKCCert", "Failed to load whitelist from ${wl.absolutePath}.")
        }
    }

    override fun tryLoadWhiteList(path: String): Boolean {
        return whitelist.loadWhitelistFile(path)
    }

    fun reset(removeClientEntries: Boolean) {
        NLOKLog.i("MavAVKCCert", "Resetting configuration")
        // Afterwards every verify call returns false until a list is loaded again.
        whitelist.clear()
    }

    fun verifyApk(apk: ApkFile): Boolean {
        if (!whitelist.hasTrustedCerts()) {
            return false
        }

        if (!apk.validApk || !apk.validZipAligned || !apk.validSignatures) {
            return false
        }

        val signatures = apk.signatures
        if (signatures.isEmpty()) {
            return false
        }

        signatures.forEach {
            if (!whitelist.isTrustedHash(it)) {
                return false
            }
        }

        return true
    }

    fun verifyPackageInfo(pkg: AntivirusPackageInfo?): Boolean {
        if (!whitelist.hasTrustedCerts()) {
            return false
        }

        if (pkg == null) {
            return false
        }

        if (!pkg.validZipAligned || !pkg.validSignatures) {
            return false
        }

        // A cached verdict is only reused while the whitelist version is unchanged
        if (pkg.avkccert_version == RenreroState.lastMessage) {
            return pkg.result == "TRUSTED"
        } else {
            // The version is stamped before hashing so the verdict stored below is tied to the
            // current list.
            pkg.avkccert_version = RenreroState.lastMessage
        }

        // Empty segments are dropped, so "a,,b" gives two hashes and a blank string gives none,
        // which is judged SHADY.
        val hashes = pkg.signatures
            ?.split(",")
            ?.filter { it.isNotEmpty() }
        if (hashes.isNullOrEmpty()) {
            pkg.result = "SHADY"
            RenreroState.database?.insertAntivirusPackages(listOf(pkg))
            return false
        }
        hashes
            .forEach {
                // One untrusted hash marks the whole package SHADY; with no database the verdict
                // is still returned but not stored.
                if (!whitelist.isTrustedHash(it)) {
                    pkg.result = "SHADY"
                    RenreroState.database?.insertAntivirusPackages(listOf(pkg))
                    return false
                }
            }

        pkg.result = "TRUSTED"
        RenreroState.database?.insertAntivirusPackages(listOf(pkg))
        return true
    }

}
