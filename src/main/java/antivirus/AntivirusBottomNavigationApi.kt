package antivirus

import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/** The antivirus feature's graph in the products tab and its routes. */
interface AntivirusBottomNavigationApi : FeatureApi {
    fun antivirusHomeRoute(): NavTypeProvider

    fun settingsScreenRoute(): NavTypeProvider
}
