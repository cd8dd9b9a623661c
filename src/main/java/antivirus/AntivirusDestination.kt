package antivirus

/** The antivirus screen that the antivirus tab opens on, as the shield plan's state decides. */
enum class AntivirusDestination {
    FIRST_SCAN,
    ANTIVIRUS_SCAN_SETTINGS,
    ANTIVIRUS_SUBSCRIPTION,
    ANTIVIRUS_SUBSCRIPTION_EXPIRED,
    ANTIVIRUS_TAKE_SLOT,
}
