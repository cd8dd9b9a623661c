/*
 * Immutable user random id plus OS type and version numbers, serialized by UploadParameters as
 * "metadata".
 */
package com.brarilia.renrero.solteZo.internal.data_models

internal data class UploadMetaData(
    val user_randid: String,
    val os_type: Int,
    val os_vmajor: Int,
    val os_vminor: Int,
    val os_vbuild: Int
)
