package app.antivirus

import app.res.ResourceIds

/** The bundle plan's features, one row each on the paywall's web layout. */
enum class SubscriptionFeature(val text: Int) {
    SCAN(ResourceIds.planFeature1),
    REAL_TIME(ResourceIds.planFeature2),
    DEVICES(ResourceIds.planFeature3),
}
