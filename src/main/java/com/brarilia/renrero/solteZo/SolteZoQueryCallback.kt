package com.brarilia.renrero.solteZo

/**
 * Receives the results of a cloud query ([SolteZo.queryInstalledAPKsSync], [SolteZo.queryStoredAPKs]).
 */
interface SolteZoQueryCallback {
    fun onError(errorCode: SolteZoResult.Failure?)

    fun onProgress(results: SolteZoResult.Detections?)

    fun onComplete(resultStatus: SolteZoErrorCodes?)
}
