/*
 * Shows a full-window message with a title, body and up to two buttons. The nested Builder stores
 * each value in a fragment field and also in an argument Bundle, and build() attaches that Bundle.
 * On a first show, onViewCreated reads the fields the Builder filled. After recreation, onCreate
 * reads the texts back from the arguments first. Click listeners and cancelability live only in
 * fields, so recreation keeps the texts but not them.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import app.core.DialogLayouts
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.DialogMessageBinding

class MessageDialog() : BaseDialogFragment(DialogLayouts.MESSAGE) {
    /**
     * ThreeButtonDialog's Builder also writes its title and message under TITLE_KEY and
     * MESSAGE_KEY from this companion.
     */
    companion object ArgumentKeys {
        val TITLE_KEY = "title"
        val MESSAGE_KEY = "message"
        val POSITIVE_BUTTON_TEXT_KEY = "positiveButtonText"
        private val NEUTRAL_BUTTON_TEXT_KEY = "neutralButtonText"
        val NEGATIVE_BUTTON_TEXT_KEY = "negativeButtonText"
        private val CAN_CANCEL_KEY = "canCancel"
    }

    private val binding by viewBinding(DialogMessageBinding::bind)
    private var title: String? = null
    private var message: String? = null
    private var positiveButtonText: String? = null
    private var positiveListener: ButtonClickListener? = null
    private var negativeButtonText: String? = null
    private var negativeListener: ButtonClickListener? = null
    private var neutralButtonText: String? = null
    /**
     * Defaults to true. It is never written to the arguments, so a recreated dialog is cancelable
     * again whatever the Builder set.
     */
    private var cancelable = true
    private var positiveClicked = false

    fun setCanCancel(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setNegativeListener(listener: ButtonClickListener?) {
        this.negativeListener = listener
    }

    fun setNegativeButtonText(text: String?) {
        this.negativeButtonText = text
    }

    fun setPositiveListener(listener: ButtonClickListener?) {
        this.positiveListener = listener
    }

    fun setPositiveButtonText(text: String?) {
        this.positiveButtonText = text
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment reads back from arguments, because on first creation the
        // Builder has already filled these fields. A key the Builder never wrote comes back as
        // null.
        if (savedInstanceState != null && arguments != null) {
            title = requireArguments().getString(TITLE_KEY)
            message = requireArguments().getString(MESSAGE_KEY)
            positiveButtonText = requireArguments().getString(POSITIVE_BUTTON_TEXT_KEY)
            neutralButtonText = requireArguments().getString(NEUTRAL_BUTTON_TEXT_KEY)
            negativeButtonText = requireArguments().getString(NEGATIVE_BUTTON_TEXT_KEY)
        }
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onResume() {
        super.onResume()
        // Applied from the field on every resume, because the Dialog object exists only once the
        // fragment has created it.
        dialog?.setCancelable(cancelable)
        // Dismissing the dialog also notifies the negative listener, then hands on to the
        // fragment's own dismiss handling, which removes the fragment
        dialog?.setOnDismissListener {
            negativeListener?.onClick(this)
            onDismiss(it)
        }
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the window fills the screen both ways. The
        // transparent background replaces the default dialog frame.
        dialog?.window?.setLayout(-1,-1)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title or message leaves the text view empty.
        binding.titleText.text = title
        binding.messageText.text = message
        // Each button keeps its layout-default visibility unless its text is non-null. Clicking
        // does not dismiss the dialog, so the listener decides whether to close it.
        if (positiveButtonText != null) {
            binding.positiveButton.visibility = View.VISIBLE
            binding.positiveButton.text = positiveButtonText
            binding.positiveButton.setOnClickListener {
                positiveClicked = true
                positiveListener?.onClick(this)
            }
        }

        if (negativeButtonText != null) {
            binding.negativeButton.visibility = View.VISIBLE
            binding.negativeButton.text = negativeButtonText
            binding.negativeButton.setOnClickListener {
                positiveClicked = true
                negativeListener?.onClick(this)
            }
        }
    }

    /**
     * The fragment is created with the Builder, so each setter changes that one instance plus the
     * Bundle. Every setter is optional before build().
     */
    class Builder() {
        private val fragment = MessageDialog()
        private val arguments = Bundle()

        fun setTitle(title: String): Builder {
            arguments.putString(ArgumentKeys.TITLE_KEY, title)
            this.fragment.setTitle(title)
            return this
        }

        fun setMessage(message: String): Builder {
            arguments.putString(ArgumentKeys.MESSAGE_KEY, message)
            this.fragment.setMessage(message)
            return this
        }

        fun setPositiveButton(text: String, onClickListener: ButtonClickListener): Builder {
            arguments.putString(ArgumentKeys.POSITIVE_BUTTON_TEXT_KEY, text)
            this.fragment.setPositiveButtonText(text)
            this.fragment.setPositiveListener(onClickListener)
            return this
        }

        fun setNegativeButton(text: String, onClickListener: ButtonClickListener): Builder {
            arguments.putString(ArgumentKeys.NEGATIVE_BUTTON_TEXT_KEY, text)
            this.fragment.setNegativeButtonText(text)
            this.fragment.setNegativeListener(onClickListener)
            return this
        }

        /**
         * Cancelability goes only into the fragment field, so it is lost if the fragment is
         * recreated.
         */
        fun setCancelable(cancelable: Boolean): Builder {
            this.fragment.setCanCancel(cancelable)
            return this
        }

        fun build(): MessageDialog {
            // Must run before the dialog is shown, because Android refuses new arguments once the
            // fragment's state has been saved.
            fragment.arguments = arguments
            return fragment
        }
    }
}
