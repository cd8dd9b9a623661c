/*
 * Holds a mutable file path and name pair, which UploadParameters serializes under "gen_data".
 */
package com.brarilia.renrero.solteZo.internal.data_models

internal data class UploadGenData(
    var file_path: String,
    var file_name: String
)
