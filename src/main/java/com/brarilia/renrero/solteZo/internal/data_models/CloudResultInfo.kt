/*
 * Holds one cloud verdict for an item, with status as its only non-null string.
 */
package com.brarilia.renrero.solteZo.internal.data_models

internal data class CloudResultInfo(
    var apcDetection: String?,
    var apcCategory: Int,
    var apcTTL: Long,
    var status: String,
    var uploadURL: String?,
    var known: Boolean?,
    var classificationType: String?
)
