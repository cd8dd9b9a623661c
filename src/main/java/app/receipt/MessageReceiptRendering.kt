/*
 * Wraps a MessageReceiptState in an immutable rendering whose Builder edits the state through
 * transform functions. toBuilder starts from an existing rendering's state, so edits produce a new
 * rendering without changing the old one.
 */
package app.receipt

class MessageReceiptRendering(builder: Builder) {
    val state: MessageReceiptState = builder.state

    constructor() : this(Builder())

    class Builder() {
        var state = MessageReceiptState()
            private set

        constructor(rendering: MessageReceiptRendering) : this() {
            state = rendering.state
        }

        fun update(transform: (MessageReceiptState) -> MessageReceiptState) = apply {
            state = transform(state)
        }

        fun build(): MessageReceiptRendering {
            return MessageReceiptRendering(this)
        }
    }

    fun toBuilder(): Builder = Builder(this)
}
