/*
 * Holds an immutable back callback and state that are built through Builder. toBuilder copies
 * both, so a caller can change one of them and build a new rendering.
 */
package app.imageviewer

class ImageViewerRendering(builder: Builder) {
	val onBackButtonClicked: () -> Unit = builder.onBackButtonClicked
	val state: ImageViewerState = builder.state

	constructor() : this(Builder())

	fun toBuilder(): Builder = Builder(this)

	class Builder() {
		var onBackButtonClicked: () -> Unit = { }
			private set
		var state: ImageViewerState = ImageViewerState()
			private set

		constructor(rendering: ImageViewerRendering) : this() {
			onBackButtonClicked = rendering.onBackButtonClicked
			state = rendering.state
		}

		fun onBackButtonClicked(onBackButtonClicked: () -> Unit): Builder = apply {
			this.onBackButtonClicked = onBackButtonClicked
		}

		// Takes a function of the current state rather than a value, so an update can copy from
		// the existing state.
		fun state(stateUpdate: (ImageViewerState) -> ImageViewerState): Builder = apply {
			state = stateUpdate(state)
		}

		fun build(): ImageViewerRendering = ImageViewerRendering(this)
	}
}
