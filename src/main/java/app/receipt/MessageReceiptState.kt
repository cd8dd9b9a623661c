/*
 * Holds how a message receipt is shown: its label, position, icon visibility, optional colors and
 * whether to animate. The Builder keeps a current value and replaces it with a copy on each
 * setter, so build returns an immutable snapshot and edits made after toBuilder never alter the
 * state they started from.
 */
package app.receipt

data class MessageReceiptState(
    val label: String = "",
    val messageReceiptPosition: MessageReceiptPosition = MessageReceiptPosition.NONE,
    val showIcon: Boolean = true,
    val labelColor: Int? = null,
    val iconColor: Int? = null,
    val shouldAnimateReceipt: Boolean = false
) {
    class Builder {
        private var state = MessageReceiptState()

        constructor()

        constructor(state: MessageReceiptState) {
            this.state = state
        }

        fun setLabel(label: String) = apply {
            state = state.copy(label = label)
        }

        fun setShowIcon(showIcon: Boolean) = apply {
            state = state.copy(showIcon = showIcon)
        }

        fun setLabelColor(value: Int) = apply {
            state = state.copy(labelColor = value)
        }

        fun setIconColor(value: Int) = apply {
            state = state.copy(iconColor = value)
        }

        fun setMessageReceiptPosition(messageReceiptPosition: MessageReceiptPosition) = apply {
            state = state.copy(messageReceiptPosition = messageReceiptPosition)
        }

        fun setShouldAnimateReceipt(shouldAnimate: Boolean) = apply {
            state = state.copy(shouldAnimateReceipt = shouldAnimate)
        }

        /**
         * Returns the held value directly; because setters copy, later builder calls do not change
         * states already built.
         */
        fun build(): MessageReceiptState = state
    }

    fun toBuilder(): Builder = Builder(this)
}
