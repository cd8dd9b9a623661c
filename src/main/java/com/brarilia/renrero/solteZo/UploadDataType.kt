package com.brarilia.renrero.solteZo

/**
 * Instances of data uploads.
 *
 * @param packageName package name.
 * @param packagePath path of the package.
 */
data class UploadDataType (val packageName: String, val packagePath: String)
