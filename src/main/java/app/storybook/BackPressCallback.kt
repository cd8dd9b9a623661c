package app.storybook

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.navigation2.FeatureNavigatorViewModel

/**
 * Starts enabled, so it consumes every back press while it stays registered.
 */
class BackPressCallback(
    private val viewModel: FeatureNavigatorViewModel,
    private val dialogContent: MutableState<(@Composable () -> Unit)?>,
) : OnBackPressedCallback(true) {
    // Closes the open sample if there is one, otherwise hands the back press to the view model.
    override fun handleOnBackPressed() {
        if (dialogContent.value == null) {
            // No sample is open, so back leaves the storybook screen through the navigator.
            viewModel.showLoading()
        } else {
            // Clearing the state makes the screen recompose back to the sample list.
            dialogContent.value = null
        }
    }
}
