/*
 * Holds the chat composer's display state and no-op default callbacks; the attachment picker's
 * gallery and camera rows stay visible until their flag is set false, and report clicks as 0 or 1.
 */
package composer

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvidor.connect.R

/**
 * Replacement for the support-chat SDK UI kit's composer rendering (not in the tree; written from
 * MessageComposerView): what the composer shows and what its events do.
 */
data class ComposerState(
    val state: ComposerViewState = ComposerViewState(),
    val onTyping: () -> Unit = {},
    val onTextChanged: (String) -> Unit = {},
    val onSendButtonClicked: (String) -> Unit = {},
    val onAttachMenuItemClicked: (Int) -> Unit = {},
)

data class ComposerViewState(
    val enabled: Boolean = true,
    val visibility: Int = View.VISIBLE,
    val composerText: String = "",
    val maxChars: Int = -1,
    val attachmentsEnabled: Boolean = false,
    val gallerySupported: Boolean = false,
    val cameraSupported: Boolean = false,
    val textColor: Int = Color.BLACK,
    val iconColor: Int = Color.DKGRAY,
    val sendButtonColor: Int = Color.BLUE,
    val borderColor: Int = Color.GRAY,
)

/** The attachment sheet's choices: the gallery and the camera, each where supported. */
class AttachmentPickerView(context: Context) : LinearLayout(context) {
    var isGallerySupported = false
        set(value) { field = value; gallery.visibility = if (value) VISIBLE else GONE }
    var isCameraSupported = false
        set(value) { field = value; camera.visibility = if (value) VISIBLE else GONE }
    private val gallery = TextView(context).apply { setText(R.string.zuia_attachment_gallery) }
    private val camera = TextView(context).apply { setText(R.string.zuia_attachment_camera) }

    init {
        orientation = VERTICAL
        addView(gallery)
        addView(camera)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        gallery.setOnClickListener { listener(GALLERY) }
        camera.setOnClickListener { listener(CAMERA) }
    }

    companion object {
        const val GALLERY = 0
        const val CAMERA = 1
    }
}
