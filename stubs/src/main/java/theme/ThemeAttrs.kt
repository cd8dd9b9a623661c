package theme

import com.ralvidor.connect.R

/** Replacement for the support-chat SDK UI kit's theme attributes (not in the tree). */
object ThemeAttrs {
    val CHAT_DISABLED_INPUT_BACKGROUND = R.attr.zuia_disabled_input_background
}
