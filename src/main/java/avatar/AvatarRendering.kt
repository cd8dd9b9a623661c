/*
 * Keeps one AvatarImageState per instance, fixed once built. Changes go through Builder: toBuilder
 * seeds it with the current state, updateState applies a transform and returns the Builder for
 * chaining, and build turns it into a new AvatarRendering.
 */
package avatar

internal class AvatarRendering(
    builder: Builder = Builder(),
) {
    val state = builder.state

    fun toBuilder(): Builder {
        return Builder(this)
    }

    internal class Builder {
        var state: AvatarImageState = AvatarImageState()
            private set

        constructor()

        constructor(rendering: AvatarRendering) {
            state = rendering.state
        }

        fun build(): AvatarRendering {
            return AvatarRendering(this)
        }

        fun updateState(stateUpdate: (AvatarImageState) -> AvatarImageState): Builder {
            state = stateUpdate(state)
            return this
        }
    }
}
