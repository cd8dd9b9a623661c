/*
 * Shows a ConversationHeaderView and a logo ImageView inside a FrameLayout, both driven by an
 * ImageViewerRendering. Each render call replaces the stored rendering and re-renders the header,
 * copying over its colors and back callback. When a uri is set, the logo is shown from cache or by
 * a new load, and the handle for that load is disposed on the next load or on detach.
 */
package app.imageviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import conversationheader.ConversationHeaderRendering
import conversationheader.ConversationHeaderState
import imageloading.ImageLoaderHolder
import sa.c_2
import ua.e_2
import ua.i_2
import uicomponents.R
import uicomponents.Renderable
import zendesk.core.ui.android.internal.xml.InsetType
import zendesk.core.ui.android.internal.xml.applyWindowInsets
import zendesk.ui.android.conversation.header.ConversationHeaderView

class ConversationHeaderImageView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
	defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<ImageViewerRendering> {

	private val headerView: ConversationHeaderView
	private val logoImageView: ImageView

	private var rendering: ImageViewerRendering = ImageViewerRendering()
	/**
	 * Created once, but it reads the rendering field each time it is invoked, so the header always
	 * gets the latest colors.
	 */
	private val headerRenderingUpdater: (ConversationHeaderRendering) -> ConversationHeaderRendering =
		{ toHeaderRendering(it) }
	private var imageRequest: e_2? = null

	init {
		// Applied before inflating, so the inflated header views resolve their attributes against
		// this style.
		context.theme.applyStyle(R.style.ConversationHeaderStyle, false)
		inflate(context, R.layout.conversation_header, this)

		headerView = findViewById(R.id.header_view)
		logoImageView = findViewById(R.id.client_logo)

		// An identity update renders the default rendering once, so the header is set up before
		// any caller renders.
		render { it }
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		imageRequest?.dispose()
	}

	override fun render(renderingUpdate: (ImageViewerRendering) -> ImageViewerRendering) {
		rendering = renderingUpdate(rendering)
		applyWindowInsets(this, InsetType.BOTTOM, InsetType.HORIZONTAL)
		headerView.render(headerRenderingUpdater)
		val uri = rendering.state.uri
		// With no uri the logo is left untouched, so an image from an earlier render stays
		// visible.
		if (uri != null) {
			imageRequest?.dispose()
			val imageLoader = ImageLoaderHolder.getImageLoader(context)
			val cacheKey = c_2.b_2(uri)
			// Use the cached bitmap when present, otherwise enqueue a request keyed by the uri.
			val cachedBitmap = imageLoader.d()?.b(cacheKey)?.a()
			if (cachedBitmap != null) {
				logoImageView.setImageBitmap(cachedBitmap)
			} else {
				val builder = i_2.a_2(context)
					.e(uri)
					.l(cacheKey)
					.B(logoImageView)
				// The Authorization header is added only when a token is present; otherwise the
				// request goes without it.
				rendering.state.authorizationToken?.let {
					builder.a("Authorization", it)
				}
				imageRequest = imageLoader.b(builder.b())
			}
		}
	}

	private fun toHeaderRendering(rendering: ConversationHeaderRendering): ConversationHeaderRendering =
		rendering.toBuilder()
			.updateState { updateHeaderState(it) }
			.onBackButtonClicked { onBackClicked() }
			.build()

	private fun updateHeaderState(it: ConversationHeaderState): ConversationHeaderState =
		it.copy(
			toolbarColor = rendering.state.toolbarColor,
			statusBarColor = rendering.state.statusBarColor,
		)

	/**
	 * Reads the rendering at click time, so the callback from the most recent render is the one
	 * invoked.
	 */
	private fun onBackClicked() {
		rendering.onBackButtonClicked.invoke()
	}
}
