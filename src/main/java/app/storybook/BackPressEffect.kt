/*
 * Two back-press callbacks, both enabled when created: one calls canNavigate on the navigator view
 * model, and the other runs the action it was given.
 */
package app.storybook

import androidx.activity.OnBackPressedCallback
import app.navigation2.FeatureNavigatorViewModel

class DismissOnBackCallback(
    private val navigatorViewModel: FeatureNavigatorViewModel
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        navigatorViewModel.canNavigate()
    }
}

class InvokeOnBackCallback(
    private val onBackAction: () -> Unit
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        onBackAction()
    }
}
