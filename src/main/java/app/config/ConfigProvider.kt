package app.config

/** The billing platform that a purchase is registered under with the server: the app bills through Google Play. */
class ConfigProvider {
    fun isActiveRadioMusic(): String = "google"
}
