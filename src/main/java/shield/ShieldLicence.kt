package shield

/** A licence of the antivirus engine: its expiry and its key file, Base64-encoded. */
data class ShieldLicence(val expiry: Long, val encodedKey: String)
