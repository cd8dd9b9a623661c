package app.core

import app.location2.Location2

/** A row of the auto-connect location choice: a location (null for the default) and whether it is the chosen one. */
data class AutoConnectDialogItem(
    val order: Int,
    val title: String,
    val location: Location2?,
    val isSelected: Boolean,
    val endpoint: Int,
)
