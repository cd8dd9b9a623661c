/*
 * Builds the chat message composer: a text field, an attach button that opens a bottom-sheet
 * picker, and a send button that slides and fades in or out. Input comes in through render, which
 * swaps in a new ComposerState and applies its colors, border, length limit, visibility and text,
 * then rebinds click and focus listeners. User actions go back out through callbacks held on that
 * state, such as onTyping, onTextChanged, onSendButtonClicked and onAttachMenuItemClicked. The
 * isEnabled assignment inside render runs setEnabled, which sets attach button availability, line
 * count and send button visibility.
 */
package zendesk.ui.android.conversation.composer

import android.content.Context
import android.graphics.PorterDuff
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import composer.AttachmentPickerView
import composer.ComposerState
import theme.ThemeAttrs
import ui.ColorResources
import ui.DimenResources
import ui.RenderingView
import ui.StringResources
import ui.StyleRes
import ui.UiAndroidIds
import ui.UiAndroidLayouts
import util.adjustAlpha
import util.applyBorder
import util.applyButtonBackground
import util.applyButtonStyle
import util.textWatcher
import util.throttledClickListener

/**
 * The [MessageComposerView] used as the input UI for the messaging SDK.
 * This includes the input for writing the message in addition to sending the message and
 * displaying the attachment drawer from here.
 */
internal class MessageComposerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), RenderingView<ComposerState> {

    /**
     * Holds the running slide animation so a later call can cancel it before animating the other
     * way; each end action resets it to null.
     */
    private var currentAnimator: ViewPropertyAnimator? = null

    /**
     * Starts as a default state and is replaced on every render; listeners read this field when
     * they fire, so they always call the latest callbacks.
     */
    private var state: ComposerState = ComposerState()
    private val composerContainer: FrameLayout
    private val attachButton: ImageButton
    private val textField: EditText
    private val sendButton: ImageButton
    private val rootLayout: ConstraintLayout

    init {
        context.theme.applyStyle(StyleRes.Zuia_MessageComposer, false)

        inflate(context, UiAndroidLayouts.zuia_composer, this)

        // Lookups must come after inflate; the !! throws if the inflated layout lacks one of these
        // ids.
        composerContainer = findViewById(UiAndroidIds.zuia_composer_container)!!
        attachButton = findViewById(UiAndroidIds.zuia_attach_button)!!
        textField = findViewById(UiAndroidIds.zuia_text_field)!!
        sendButton = findViewById(UiAndroidIds.zuia_send_button)!!
        rootLayout = findViewById(UiAndroidIds.zuia_message_composer_view)!!
        val background = TypedValue()
        context.theme.resolveAttribute(ThemeAttrs.CHAT_DISABLED_INPUT_BACKGROUND, background, true)
        // Fires onTyping on each change whose text is not blank, so whitespace-only input never
        // counts as typing.
        textField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.isNotBlank() == true) {
                    state.onTyping.invoke()
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Shows the send button once text is non-blank and reports the trimmed text on every
        // change, including when it becomes empty; for example "  hi " is reported as "hi".
        textField.addTextChangedListener(textWatcher {
            if (it?.isNotBlank() == true) {
                animateSendButton(true)
            }

            state.onTextChanged.invoke(it.toString().trim())
        })
        // Renders the default state unchanged so the views are styled and listeners bound before
        // any outside render call.
        render { it }
    }

    /**
     * Enabled only when attachments are allowed and the whole view is enabled; visible only when
     * attachments are allowed and gallery or camera is supported, so with neither source the
     * button is GONE.
     */
    private fun updateAttachButton(isAttachEnabled: Boolean) {
        attachButton.isEnabled = isAttachEnabled && isEnabled
        attachButton.visibility = if (isAttachEnabled && (state.state.gallerySupported || state.state.cameraSupported)) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * Builds a new picker and dialog on each click; choosing an item forwards it to the state
     * callback, then dismisses the sheet.
     */
    private fun openAttachmentSheet() {
        val attachmentPickerView = AttachmentPickerView(context)

        attachmentPickerView.apply {
            isGallerySupported = state.state.gallerySupported
            isCameraSupported = state.state.cameraSupported
        }

        val bottomSheetDialog = BottomSheetDialog(context)
        attachmentPickerView.setOnItemClickListener {
            state.onAttachMenuItemClicked.invoke(it)
            bottomSheetDialog.dismiss()
        }

        // Opens fully expanded, and skipCollapsed makes a downward drag hide the sheet rather than
        // stop at a collapsed height.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog.behavior.skipCollapsed = true
        bottomSheetDialog.setContentView(attachmentPickerView)
        bottomSheetDialog.show()
    }

    /*
     * Shows or hides the send button by sliding it in 300ms and fading its alpha
     * in 200ms, then updates its style.
     */
    private fun animateSendButton(isVisible: Boolean) {
        // Returns early when the button already has the target visibility, so repeated calls do
        // not restart the animation.
        val isSendButtonVisible = sendButton.visibility == VISIBLE
        if (isSendButtonVisible == isVisible) {
            return
        }

        // The slide offset is half the button height, negated for right-to-left layouts; a 48px
        // button slides from 24px in LTR or from -24px in RTL.
        val adjustDirection = if (sendButton.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
        val half = sendButton.height / 2f * adjustDirection

        currentAnimator?.cancel()

        if (isVisible) {
            sendButton.apply {
                alpha = 0f
                visibility = VISIBLE
                translationX = half
            }

            // Slides in over 300ms; the fade starts 100ms later and lasts 200ms, so both finish
            // together at 300ms.
            currentAnimator = sendButton.animate()
                .translationX(0f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .withStartAction {
                    sendButton.animate()
                        .alpha(1f)
                        .setStartDelay(100)
                        .setDuration(200)
                        .setInterpolator(LinearInterpolator())
                        .start()
                }
                .withEndAction {
                    sendButton.visibility = VISIBLE
                    currentAnimator = null
                }
                .apply { start() }
        } else {
            sendButton.translationX = 0f

            // Slides out with acceleration while fading over 200ms; the button becomes GONE only
            // in the end action, so it keeps its space until the slide completes.
            currentAnimator = sendButton.animate()
                .translationX(half)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .withStartAction {
                    sendButton.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .start()
                }
                .withEndAction {
                    sendButton.visibility = GONE
                    currentAnimator = null
                }
                .apply { start() }
        }

        // Runs right after either animation starts, not when it ends.
        updateSendButtonStyle()
    }

    /**
     * Applies the selected style to the attach button.
     */
    private fun applyAttachButtonStyle() {
        // Uses the send button color for the attach button background, while render tints the
        // attach icon separately with iconColor.
        val iconColor = state.state.sendButtonColor
        attachButton.applyButtonBackground(
            ColorResources.zuia_button_background_color,
            DimenResources.zuia_button_padding,
            iconColor,
            attachButton.background
        )
    }

    /**
     * Keeps the send button shown while the field or the button has focus or the text is
     * non-blank, and hides it only when none of these hold. Each render calls this again,
     * replacing the earlier listeners.
     */
    private fun setupFocusListeners() {
        textField.setOnFocusChangeListener { _, isFocused ->
            if (textField.hasFocus()) {
                animateSendButton(true)
            } else if (sendButton.hasFocus() || textField.text?.isNotBlank() == true) {
            } else {
                animateSendButton(false)
            }
        }

        sendButton.setOnFocusChangeListener { _, isFocused ->
            if (sendButton.hasFocus()) {
                animateSendButton(true)
            } else if (textField.hasFocus() || textField.text?.isNotBlank() == true) {
            } else {
                animateSendButton(false)
            }
        }
    }

    /**
     * Applies a style based on the theme colors to the sendButton.
     */
    private fun updateSendButtonStyle() {
        val iconColor = state.state.sendButtonColor
        val applyGradient = {
            sendButton.applyButtonStyle(
                ColorResources.zuia_button_background_color,
                DimenResources.zuia_button_padding,
                iconColor
            )
        }
        applyGradient()
    }

    /**
     * Renders the UI state into the [MessageComposerView].
     *
     * @param renderingUpdate A lambda containing a callback function that provides the [ComposerState],
     * representing the current UI state, allowing the UI to fill itself with the correct data.
     */
    override fun render(renderingUpdate: (ComposerState) -> ComposerState) {
        // The update receives the current state and returns the one to keep, so callers can change
        // only some fields.
        state = renderingUpdate(state)
        // enable / disable all views
        isEnabled = state.state.enabled

        composerContainer.applyBorder(
            state.state.borderColor.adjustAlpha(0.55f),
            resources.getDimension(DimenResources.zuia_composer_border_width)
        )
        textField.apply {
            // A negative maxChars means no limit; zero installs a filter of length zero, which
            // rejects all input.
            filters = if (state.state.maxChars < 0) {
                emptyArray()
            } else {
                arrayOf(InputFilter.LengthFilter(state.state.maxChars))
            }
        }

        val iconColor = state.state.iconColor
        // Icons have slight transparency.
        attachButton.setColorFilter(iconColor.adjustAlpha(0.85f), PorterDuff.Mode.SRC_IN)
        sendButton.apply {
            setColorFilter(state.state.sendButtonColor)
            contentDescription = resources.getString(StringResources.zuia_send_button_description)
            // Sends the trimmed text and then clears the field; clearing makes the text watcher
            // report an empty string through onTextChanged.
            setOnClickListener(throttledClickListener {
                state.onSendButtonClicked.invoke(textField.text.toString().trim())
                textField.setText(null)
            })
        }
        applyAttachButtonStyle()

        rootLayout.visibility = state.state.visibility

        attachButton.setOnClickListener(throttledClickListener {
            openAttachmentSheet()
        })

        // An empty composerText leaves the field as is, so a render does not wipe what the user
        // has typed.
        if (state.state.composerText.isNotEmpty()) {
            textField.setText(state.state.composerText)
        }
        // Moving the cursor to the end keeps typing after text set by this render.
        if (textField.hasFocus()) {
            // Move the cursor to the end
            textField.setSelection(textField.text.toString().length)
        }

        val textInputColor = state.state.textColor
        // The hint color is the text color with reduced alpha.
        textField.setHintTextColor(textInputColor.adjustAlpha(0.55f))
        textField.setTextColor(textInputColor)
        setupFocusListeners()
    }

    /**
     * super runs first so updateAttachButton sees the new enabled value; enabling allows up to
     * five lines and shows the send button only for non-blank text, while disabling limits the
     * field to one line and hides the button.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateAttachButton(state.state.attachmentsEnabled)
        if (enabled) {
            textField.apply {
                isEnabled = true
                maxLines = 5
            }

            animateSendButton(textField.text.isNotBlank())
        } else {
            textField.apply {
                isEnabled = false
                maxLines = 1
            }

            animateSendButton(false)
        }
    }

    private companion object
}
