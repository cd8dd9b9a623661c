/*
 * Immutable holder of a TypingIndicatorCellState that is changed only by copying it into a
 * Builder, updating the state and building a new rendering.
 */
package ui.typingindicator

class TypingIndicatorRendering(builder: Builder) {
  val state: TypingIndicatorCellState = builder.state

  constructor() : this(Builder())

  class Builder {

    var state: TypingIndicatorCellState = TypingIndicatorCellState()
      private set

    constructor()

    constructor(rendering: TypingIndicatorRendering) : this() {
      state = rendering.state
    }

    fun build(): TypingIndicatorRendering = TypingIndicatorRendering(this)

    // The lambda receives the current state and its result replaces it, so { it.copy(dotColor = c)
    // } keeps backgroundColor.
    fun updateState(stateUpdate: (TypingIndicatorCellState) -> TypingIndicatorCellState): Builder =
      apply {
        state = stateUpdate(state)
      }
  }

  fun toBuilder(): Builder = Builder(this)
}
