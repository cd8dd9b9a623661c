package app.autoconnect

/** What started an auto-connect: the app's launch or the device's start. */
enum class AutoConnectType { AFTER_APP, AFTER_DEVICE }
