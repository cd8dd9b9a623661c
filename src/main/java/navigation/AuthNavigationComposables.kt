/*
 * Maps each Auth route to the screen it shows. Each public lambda has the content shape that
 * NavGraphBuilder.composable expects and forwards the back stack entry to a private screen
 * function. SignIn and SignUp decode their arguments with toRoute and pass them on to their
 * screens. ForceLogOut and NewSignUpOffer carry no data, so their screens take no arguments.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import app.signup.SignUpScreen
import com.constant.NavigationType
import zenvevo.ZenveVoScreen
import login.LoginScreen
import oe.NewSignUpFlowScreen

internal object AuthNavigationComposables {

    /**
     * These are held as values rather than functions so that addNavGraph can pass them directly as
     * the content argument.
     */
    val signInComposable: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { entry ->
      signInScreen(entry)
    }

    val signUpComposable: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { entry ->
       signUpScreen(entry)
    }

    val forceLogOutComposable: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { entry ->
        forceLogOutScreen(entry)
    }

    val newSignUpOfferComposable: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { entry ->
        newSignUpOfferScreen(entry)
    }

    /**
     * The route is an object with no arguments, so the entry is not decoded.
     */
    @Composable
    private fun AnimatedContentScope.forceLogOutScreen(
        entry: NavBackStackEntry
    ) {
        ZenveVoScreen()
    }

    @Composable
    private fun AnimatedContentScope.signInScreen(
        entry: NavBackStackEntry
    ) {
        // toRoute rebuilds Auth.SignIn from the entry's arguments, once for each field. valueOf is
        // case-sensitive and throws IllegalArgumentException when navType is not exactly a
        // constant name.
        LoginScreen(
            navType = entry.toRoute<AuthNavigationApiImpl.Auth.SignIn>().navType.let { type -> NavigationType.valueOf(type) },
            isEntryPoint = entry.toRoute<AuthNavigationApiImpl.Auth.SignIn>().backToMain
        )
    }

    @Composable
    private fun AnimatedContentScope.signUpScreen(
        entry: NavBackStackEntry
    ) {
        // Decoded the same way as in signInScreen; backToMain is passed as showBack, so routes
        // from signUpDialog always pass false.
        SignUpScreen(
            launchType = entry.toRoute<AuthNavigationApiImpl.Auth.SignUp>().navType.let { type -> NavigationType.valueOf(type) },
            showBack = entry.toRoute<AuthNavigationApiImpl.Auth.SignUp>().backToMain
        )
    }

    @Composable
    private fun AnimatedContentScope.newSignUpOfferScreen(
        entry: NavBackStackEntry
    ) {
        NewSignUpFlowScreen()
    }
}
