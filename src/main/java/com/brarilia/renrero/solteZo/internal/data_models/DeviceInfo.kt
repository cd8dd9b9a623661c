package com.brarilia.renrero.solteZo.internal.data_models

/**
 * The device's block of a query's metadata ([Extra]); nothing sets a field of it.
 */
internal class DeviceInfo
