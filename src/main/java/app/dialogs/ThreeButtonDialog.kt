/*
 * Shows a full-window dialog with a title, body and up to three buttons. Its nested Builder writes
 * each value both into a field and into an argument Bundle, which build() attaches. After
 * recreation, onCreate reads the texts back from that Bundle. onViewCreated shows and wires a
 * button only when its text is non-null, and passes this fragment to the matching listener. There
 * is no cancelability setting or dismiss hook here, so onResume only sizes the window and clears
 * its background.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import app.core.DialogLayouts
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.DialogMessageThreeButtonsBinding

class ThreeButtonDialog() : BaseDialogFragment(DialogLayouts.THREE_BUTTONS) {
    /**
     * TITLE_KEY and MESSAGE_KEY are private, so the Builder writes under MessageDialog's keys
     * instead. Their values are the same strings, so onCreate still reads them back here.
     */
    companion object ArgumentKeys {
        private val TITLE_KEY = "title"
        private val MESSAGE_KEY = "message"
        val FIRST_BUTTON_TEXT_KEY = "firstButtonText"
        val SECOND_BUTTON_TEXT_KEY = "secondButtonText"
        val THIRD_BUTTON_TEXT_KEY = "thirdButtonText"
    }

    private val binding by viewBinding(DialogMessageThreeButtonsBinding::bind)
    private var title: String? = null
    private var message: String? = null
    private var firstButtonText: String? = null
    private var firstListener: ButtonClickListener? = null
    private var secondButtonText: String? = null
    private var secondListener: ButtonClickListener? = null
    private var thirdButtonText: String? = null
    private var thirdListener: ButtonClickListener? = null

    fun setFirstListener(listener: ButtonClickListener?) {
        this.firstListener = listener
    }

    fun setFirstButtonText(text: String?) {
        this.firstButtonText = text
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setSecondListener(listener: ButtonClickListener?) {
        this.secondListener = listener
    }

    fun setSecondButtonText(text: String?) {
        this.secondButtonText = text
    }

    fun setThirdListener(listener: ButtonClickListener?) {
        this.thirdListener = listener
    }

    fun setThirdButtonText(text: String?) {
        this.thirdButtonText = text
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners are not stored in the Bundle. A recreated dialog therefore shows its buttons,
        // but each click reaches a null listener and does nothing.
        if (savedInstanceState != null && arguments != null) {
            title = requireArguments().getString(TITLE_KEY)
            message = requireArguments().getString(MESSAGE_KEY)
            firstButtonText = requireArguments().getString(FIRST_BUTTON_TEXT_KEY)
            secondButtonText = requireArguments().getString(SECOND_BUTTON_TEXT_KEY)
            thirdButtonText = requireArguments().getString(THIRD_BUTTON_TEXT_KEY)
        }
        // Drops the platform title bar if the Dialog already exists, since the layout has its own
        // titleText.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onResume() {
        super.onResume()
        // -1 is MATCH_PARENT in both directions, and the transparent background replaces the
        // default frame.
        dialog?.window?.setLayout(-1,-1)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleText.text = title
        binding.messageText.text = message
        // The first button shows its label in a separate text view, so both the button and that
        // view are made visible and the text goes into the view.
        if (firstButtonText != null) {
            binding.firstButton.visibility = View.VISIBLE
            binding.firstButtonText.visibility = View.VISIBLE
            binding.firstButtonText.text = firstButtonText
            binding.firstButton.setOnClickListener {
                firstListener?.onClick(this)
            }
        }

        // The second button holds its own text directly.
        if (secondButtonText != null) {
            binding.secondButton.visibility = View.VISIBLE
            binding.secondButton.text = secondButtonText
            binding.secondButton.setOnClickListener {
                secondListener?.onClick(this)
            }
        }

        // The third button's text also goes into a separate text view, but only the button's
        // visibility is changed here, so that view keeps its layout default.
        if (thirdButtonText != null) {
            binding.thirdButton.visibility = View.VISIBLE
            binding.thirdButtonText.text = thirdButtonText
            binding.thirdButton.setOnClickListener {
                thirdListener?.onClick(this)
            }
        }
    }

    /**
     * One Builder yields one dialog, because the fragment is created when the Builder is. Each
     * setter updates that instance and the Bundle, and returns the Builder for chaining.
     */
    class Builder() {
        private val fragment = ThreeButtonDialog()
        private val arguments = Bundle()

        /**
         * MessageDialog.MESSAGE_KEY has the same value as this class's private MESSAGE_KEY, so the
         * restore in onCreate finds it.
         */
        fun setMessage(message: String): Builder {
            arguments.putString(MessageDialog.MESSAGE_KEY, message)
            this.fragment.setMessage(message)
            return this
        }

        fun setFirstButton(text: String, onClickListener: ButtonClickListener): Builder {
            arguments.putString(FIRST_BUTTON_TEXT_KEY, text)
            this.fragment.setFirstButtonText(text)
            this.fragment.setFirstListener(onClickListener)
            return this
        }

        fun setSecondButton(text: String, onClickListener: ButtonClickListener): Builder {
            arguments.putString(SECOND_BUTTON_TEXT_KEY, text)
            this.fragment.setSecondButtonText(text)
            this.fragment.setSecondListener(onClickListener)
            return this
        }

        fun setTitle(title: String): Builder {
            arguments.putString(MessageDialog.TITLE_KEY, title)
            this.fragment.setTitle(title)
            return this
        }

        fun setThirdButton(text: String, onClickListener: ButtonClickListener): Builder {
            arguments.putString(THIRD_BUTTON_TEXT_KEY, text)
            this.fragment.setThirdButtonText(text)
            this.fragment.setThirdListener(onClickListener)
            return this
        }

        /**
         * There is no cancelable setter, so the dialog's cancelability is whatever the framework
         * or BaseDialogFragment leaves in place.
         */
        fun build(): ThreeButtonDialog {
            fragment.arguments = arguments
            return fragment
        }
    }
}
