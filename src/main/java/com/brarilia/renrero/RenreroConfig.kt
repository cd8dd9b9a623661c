/*
 * Holds one immutable path, assertPath, which only the nested Builder can create; the path
 * defaults to the app's dataDir plus /bin/antivirus/ unless setAssetsPath replaces it.
 */
package com.brarilia.renrero

import android.content.Context

class RenreroConfig private constructor(val assertPath: String) {
    companion object {
        const val LIBRARY_ANTIVIRUS_NAME: String = "antivirus"
    }

    class Builder(appContext: Context) : com.brarilia.renrero.Builder {

        private var assetsPath = appContext.applicationInfo.dataDir + "/bin/antivirus/"

        fun setAssetsPath(path: String) = apply {
            assetsPath = path
        }

        /**
         * Declared to return Any, so callers must cast the result to RenreroConfig.
         */
        override fun build(): Any = RenreroConfig(assetsPath)
    }
}
