package analytics

/** The analytics services that an event can be sent to. */
enum class AnalyticsProvider { AMPLITUDE, APPS_FLYER, FIREBASE, KINESIS }
