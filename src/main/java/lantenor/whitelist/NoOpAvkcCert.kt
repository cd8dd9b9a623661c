/*
 * An AVKCCert that never loads a whitelist and reports each load as failed.
 */
package lantenor.whitelist

import com.brarilia.renrero.plugins.AVKCCert

internal class NoOpAvkcCert : AVKCCert {

    override fun tryLoadWhiteList(path: String): Boolean {
        return false
    }
}
