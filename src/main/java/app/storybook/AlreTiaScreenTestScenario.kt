/*
 * One named storybook case: keyboard, loading and split-tunneling flags, its type, and app items.
 */
package app.storybook

import app.item.AppItemCompose as App

internal data class AlreTiaScreenTestScenario(
    val name: String,
    val isKeyboardShow: Boolean,
    val splitTunnelingState: Boolean,
    val loading: Boolean,
    val apps: List<App>,
    val splitTunnelingType: Int,
)
