package app.core

import com.ralvidor.connect.R

/** The layouts of the view-based dialogs, and of the TV main screen that shows them. */
object DialogLayouts {
    val MESSAGE = R.layout.dialog_message
    val THREE_BUTTONS = R.layout.dialog_message_three_buttons
    val fragment_main = R.layout.fragment_main_tv
}
