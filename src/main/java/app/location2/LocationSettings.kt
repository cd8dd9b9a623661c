package app.location2

import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/**
 * A feature's navigation API: it adds its destinations to a graph and gives its routes.
 */
interface LocationSettings : FeatureApi {

    fun navTypeProvider(): NavTypeProvider
}
