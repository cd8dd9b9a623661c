/*
 * Passes a new rating from the fragment to the VPN view model.
 */
package com.main.presentation

internal suspend inline fun acceptRatingCoroutine(fragment: MainFragment, rating: Float) {
    fragment.callGetVpnViewModel().onRatingChanged(rating)
}
