package app.task

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/**
 * A feature's navigation API: addNavGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface LocalAccountSource : FeatureApi {
    fun addNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        addNavGraph(navGraphBuilder, navController, modifier)

    fun signIn(navType: String, backToMain: Boolean): NavTypeProvider

    fun signUp(navType: String, backToMain: Boolean): NavTypeProvider

    /** The sign-up screen opened from a sign-up offer; [navType] names the offer. */
    fun signUpDialog(navType: String): NavTypeProvider

    fun forceLogOut(): NavTypeProvider

    /** The sign-up that the create-account dialog opens; [navType] names the screen it was opened from. */
    fun createAccountDestination(navType: String) = signUp(navType, false)

    fun newSignUpOffer(): NavTypeProvider
}
