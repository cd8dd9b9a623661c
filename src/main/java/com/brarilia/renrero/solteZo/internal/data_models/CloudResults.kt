/*
 * Pairs a digest with the CloudResultInfo returned for it.
 */
package com.brarilia.renrero.solteZo.internal.data_models

internal data class CloudResults(
    var digest: String,
    var info: CloudResultInfo
)
