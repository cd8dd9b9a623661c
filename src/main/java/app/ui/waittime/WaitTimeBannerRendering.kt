/*
 * Rendering holding one c_2 state; toBuilder copies that state into a Builder, updateState
 * replaces it, and build yields a new rendering.
 */
package app.ui.waittime

import zendesk.ui.android.conversation.waittimebanner.c_2

class WaitTimeBannerRendering(builder: Builder) {
  val state: c_2

  constructor() : this(Builder())

  fun toBuilder(): Builder = Builder(this)

  class Builder {
    var state: c_2 = c_2()
      private set

    internal constructor()

    internal constructor(rendering: WaitTimeBannerRendering) {
      state = rendering.state
    }

    fun build(): WaitTimeBannerRendering = WaitTimeBannerRendering(this)

    // Replaces only the builder's reference, so earlier renderings keep their state.
    fun updateState(stateUpdate: (c_2) -> c_2): Builder = apply {
      this.state = stateUpdate(this.state)
    }
  }

  init {
    this.state = builder.state
  }
}
