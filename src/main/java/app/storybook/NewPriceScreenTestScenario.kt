/*
 * Data for one test case of the price screen, holding its flags, discount, selected product,
 * snackbar and three product pairs.
 */
package app.storybook

import app.theme4.SnackbarState

data class NewPriceScreenTestScenario(
    val name: String,
    val isSmallScreen: Boolean,
    val canRestore: Boolean,
    val canLogin: Boolean,
    val canClose: Boolean,
    val discountPercent: String,
    val selectedProduct: String,
    val snackbarState: SnackbarState,
    val center: Pair<*, *>,
    val left: Pair<*, *>,
    val right: Pair<*, *>,
)
