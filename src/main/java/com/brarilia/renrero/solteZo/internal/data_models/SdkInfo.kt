package com.brarilia.renrero.solteZo.internal.data_models

/**
 * The SDK's block of a query's metadata ([Extra]); nothing sets a field of it.
 */
internal class SdkInfo
