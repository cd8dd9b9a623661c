/*
 * Pairs an immutable MessagesDividerState with a Builder for copy-and-change. toBuilder seeds a
 * Builder with the current state, updateState swaps in the state its function returns, and build
 * makes a new rendering.
 */
package messages.divider

public class MessagesDividerRendering(builder: Builder) {

  public val state: MessagesDividerState = builder.state

  public constructor() : this(Builder())

  public fun toBuilder(): Builder = Builder(this)

  public class Builder() {

    public var state: MessagesDividerState = MessagesDividerState()
      private set

    public constructor(rendering: MessagesDividerRendering) : this() {
      state = rendering.state
    }

    public fun build(): MessagesDividerRendering = MessagesDividerRendering(this)

    // Returns the same builder so calls can be chained before build.
    public fun updateState(stateUpdate: (MessagesDividerState) -> MessagesDividerState) : Builder {
      state = stateUpdate(state)
      return this
    }
  }
}
