/*
 * Wraps a FormResponseState built through Builder, where each updateState call applies its
 * transform to the current state; the no-argument constructor uses a default state.
 */
package form

class FormResponseHolder(builder: Builder) {

    val state: FormResponseState = builder.state

    constructor() : this(Builder())

    class Builder {
        var state: FormResponseState = FormResponseState()
            private set

        fun updateState(stateUpdate: (FormResponseState) -> FormResponseState) = apply {
            state = stateUpdate(state)
        }

        fun build() = FormResponseHolder(this)
    }
}
