package com.ralvidor.connect

/**
 * Holds whether the system splash screen stays up. The splash route dismisses it once the launch
 * routing has a destination.
 */
class SplashScreenController {
    @Volatile
    var isLoading: Boolean = true
        private set

    fun dismiss() {
        isLoading = false
    }
}
