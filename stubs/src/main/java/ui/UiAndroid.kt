package ui

import com.ralvidor.connect.R

/**
 * Replacement for the support-chat SDK UI kit's rendering base and resource tables (not in the
 * tree; written from the kit's views): a view that renders a state, and the ids, layouts, styles,
 * colours, sizes and strings the composer looks up, in src/main/res.
 */
interface RenderingView<T> {
    fun render(renderingUpdate: (T) -> T)
}

object UiAndroidIds {
    val zuia_message_composer_view = R.id.zuia_message_composer_view
    val zuia_composer_container = R.id.zuia_composer_container
    val zuia_attach_button = R.id.zuia_attach_button
    val zuia_text_field = R.id.zuia_text_field
    val zuia_send_button = R.id.zuia_send_button
}

object UiAndroidLayouts {
    val zuia_composer = R.layout.zuia_composer
}

object StyleRes {
    val Zuia_MessageComposer = R.style.Zuia_MessageComposer
}

object ColorResources {
    val zuia_button_background_color = R.color.zuia_button_background_color
}

object DimenResources {
    val zuia_button_padding = R.dimen.zuia_button_padding
    val zuia_composer_border_width = R.dimen.zuia_composer_border_width
}

object StringResources {
    val zuia_send_button_description = R.string.zuia_send_button_description
}
