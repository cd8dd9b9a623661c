package app.update

/** The latest version that the backend names: its code, its semantic version and its update flag. */
data class UpdateInfo(val version: Int, val semver: String, val update: Int)
