/*
 * Empties the fragment's arguments bundle, then simulates a tap on the sign-in button.
 */
package com.main.presentation

internal suspend inline fun clearAndClickCoroutine(fragment: MainFragment) {
    fragment.requireArguments().clear()
    fragment.callGetBinding().signInButton.performClick()
}
