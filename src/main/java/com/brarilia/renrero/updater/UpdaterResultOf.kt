/*
 * Result of getRemoteVersionForModule: either a string value, or an UpdaterResult code as the
 * failure reason.
 */
package com.brarilia.renrero.updater

sealed class UpdaterResultOf {

    data class Success(val value: String) : UpdaterResultOf()

    data class Failure(val errorCode: UpdaterResult) : UpdaterResultOf()
}
