/*
 * Supplies the sign-in, sign-up, forced log-out and sign-up-offer routes to the app's navigation.
 * Each LocalAccountSource method returns a NavTypeProvider whose lambda builds one of the
 * serializable Auth route objects. addNavGraph registers a composable destination for each Auth
 * type, so the NavHost can resolve those objects. The two sides must stay in step: a route with no
 * matching composable<...> registration cannot be navigated to. navType travels as a raw String
 * and is turned into an enum only on the screen side.
 */
package navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.navigation2.NavTypeProvider
import app.task.LocalAccountSource
import androidx.navigation.NavHostController
import kotlinx.serialization.Serializable

public class AuthNavigationApiImpl : LocalAccountSource {

    /**
     * Sealed route hierarchy, in which each subtype is its own destination keyed by class in
     * addNavGraph; SignIn and SignUp carry arguments, while the objects carry none.
     */
    @Serializable
    public sealed class Auth {
        @Serializable
        public data class SignIn(
            val navType: String,
            val backToMain: Boolean
        ) : Auth()

        @Serializable
        public data class SignUp(
            val navType: String,
            val backToMain: Boolean
        ) : Auth()

        @Serializable
        public object ForceLogOut : Auth()

        @Serializable
        public object NewSignUpOffer : Auth()
    }

   /**
    * The arguments are captured by the lambda; the Auth.SignIn object is built by
    * signInDestination only when that lambda runs.
    */
   override fun signIn(
       navType: String,
       backToMain: Boolean
    ): NavTypeProvider = NavTypeProvider { signInDestination(navType, backToMain) }

    // Back from it goes back to the offer, not to main.
    override fun signUpDialog(navType: String): NavTypeProvider = signUp(navType, false)

    override fun forceLogOut(): NavTypeProvider {
        return NavTypeProvider {forceLogOutDestination()}
    }

    override fun newSignUpOffer(): NavTypeProvider {
        return NavTypeProvider { newSignUpOfferDestination() }
    }

    override fun signUp(
        navType: String,
        backToMain: Boolean
    ): NavTypeProvider = NavTypeProvider { signUpDestination(navType, backToMain) }

    
    /**
     * Registration order does not matter, because each typed composable call keys its destination
     * on the route class, so an Auth.SignUp built by signUpDestination resolves to
     * signUpComposable.
     */
    public override fun addNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navController : NavHostController,
        modifier: Modifier
    ) {
        // typeMap is empty because every route field is a String or Boolean, which
        // serializer-based routes support directly; adding a field of a custom type would need an
        // entry here.
        navGraphBuilder.composable<Auth.SignIn>(typeMap = emptyMap(), content = AuthNavigationComposables.signInComposable)
        navGraphBuilder.composable<Auth.SignUp>(typeMap = emptyMap(), content = AuthNavigationComposables.signUpComposable)
        navGraphBuilder.composable<Auth.ForceLogOut>(typeMap = emptyMap(), content = AuthNavigationComposables.forceLogOutComposable)
        navGraphBuilder.composable<Auth.NewSignUpOffer>(typeMap = emptyMap(), content = AuthNavigationComposables.newSignUpOfferComposable)
    }
    
    /**
     * Returns Any because navigation accepts any serializable route object, not only Auth.
     */
    private fun signInDestination(
        navType: String,
        backToMain: Boolean
    ): Any {
        return Auth.SignIn(navType = navType, backToMain = backToMain)
    }

    private fun forceLogOutDestination(): Any {
        return Auth.ForceLogOut
    }

    private fun newSignUpOfferDestination(): Any {
        return Auth.NewSignUpOffer
    }

    private fun signUpDestination(
        navType: String,
        backToMain: Boolean
    ): Any {
        return Auth.SignUp(navType = navType, backToMain = backToMain)
    }
}
