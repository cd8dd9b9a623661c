package app.core

import com.ralvidor.connect.R

/** The layouts of the view-based dialogs. */
object DialogLayouts {
    val MESSAGE = R.layout.dialog_message
    val THREE_BUTTONS = R.layout.dialog_message_three_buttons
}
