/*
 * Describes the running device as a Gson-serializable record whose defaults are filled at
 * construction from RenreroState providers, Build and system properties. The nested objects give
 * the integer codes used for OS type and architecture.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import android.os.Build
import com.google.gson.annotations.SerializedName
import app.init.RenreroState

internal data class Metadata(
    @SerializedName("user_randid")
    var userRandId: String = RenreroState.randId,
    @SerializedName("os_vmajor")
    var osMajor: Int = RenreroState.osMajorProvider(),
    @SerializedName("os_vminor")
    var osMinor: Int = RenreroState.osMinorProvider(),
    @SerializedName("os_vbuild")
    var osBuild: Int = RenreroState.fallbackProvider(),
    @SerializedName("os_type")
    var osType: Int = OS_TYPE.ANDROID,
    @SerializedName("os_arch")
    var osArch: Int = getArchFromString(),
    @SerializedName("os_lang")
    var lang: String? = getLangWithValidation(),
    @SerializedName("extra")
    var extra: Extra = Extra()
) {

    object OS_TYPE {
        const val UNKNOWN_OS = 255
        const val WINDOWS = 1
        const val LINUX = 2
        const val MACOS = 3
        const val SOLARIS = 4
        const val FREEBSD = 5
        const val ANDROID = 6
        const val OPENBSD = 7
    }

    /**
     * Codes written to os_arch; 255 marks an ABI that the mapping does not know.
     */
    object OS_ARCH {
        const val UNKNOWN_ARCH = 255
        const val X86 = 1
        const val X86_64 = 2
        const val SPARC = 3
        const val SPARC64 = 4
        const val PPC = 5
        const val PPC64 = 6
        const val ARM = 7
        const val ARM64 = 8
    }


    companion object {
        /**
         * Reads only the first, preferred ABI. For example, arm64-v8a yields 8, while any unlisted
         * name yields 255.
         */
        fun getArchFromString(): Int = when (Build.SUPPORTED_ABIS[0]) {
            "armeabi-v7a" -> OS_ARCH.ARM
            "arm64-v8a" -> OS_ARCH.ARM64
            "x86" -> OS_ARCH.X86
            "x86_64" -> OS_ARCH.X86_64
            else -> OS_ARCH.UNKNOWN_ARCH
        }

        /**
         * Keeps the language only if it is exactly two characters, so a missing or longer code
         * gives null.
         */
        fun getLangWithValidation(): String? = System.getProperty("user.language")?.takeIf { it.length == 2 }
    }
}
