package mockgps

import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/** The mock-location feature's graph in the products tab and its start route. */
interface MockGpsNavigationApi : FeatureApi {
    fun mockGpsHomeRoute(): NavTypeProvider
}
