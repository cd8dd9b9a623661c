package com.ralvidor.connect

import app.error.ApiError
import app.response.SignOutCode

internal class ActiveItemsCheck(
    private val viewModel: MainViewModel,
    private val list: List<ApiError>,
) {
    fun check() {
        val user = viewModel.getUserFlow().value
        if (user != null) {
            // One matching item is enough to trigger the sign-out handling.
            for (item in list) {
                if (item.code() == SignOutCode.value() || item.subCode() == SignOutCode.value()) {
                    viewModel.collectSignOutEvents()
                    break
                }
            }
        }
    }
}
