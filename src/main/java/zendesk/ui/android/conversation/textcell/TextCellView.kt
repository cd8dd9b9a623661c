/*
 * Renders a chat text bubble as a reusable view: it applies a theme style, inflates a layout,
 * looks up its child views, and then redraws from an immutable TextCellState each time render() is
 * called. Each render only does work when the state's content changes. It then sets the message
 * text as HTML or plain text with clickable links, styles the bubble, installs click, long-press
 * and focus handlers, rebuilds the list of cells, and updates the AI disclaimer. The disclaimer is
 * a Compose view whose colors come from two mutable Compose states, so updateColors() can recolor
 * it without rebuilding it. Link taps and cell actions are forwarded to callbacks carried by the
 * current state.
 */
package zendesk.ui.android.conversation.textcell

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import lb0.AvatarDefaults
import lb0.ColorResources
import lb0.ConversationHeaderIds
import lb0.ConversationHeaderLayout
import lb0.ConversationHeaderStyles
import lb0.ConversationStrings
import lb0.Renderable
import nc0.TextCellState
import sb0.CellBuilder
import sb0.CellModel
import sb0.CellView
import sc0.alphaPercent
import sc0.createFocusedBackground
import sc0.debouncedClick
import sc0.getColorCompat
import sc0.showMenuWithPosition
import tb0.AiDisclaimer
import zendesk.core.android.internal.isNotNullOrEmpty
import zendesk.core.ui.android.internal.xml.toHtmlFormatted

public class TextCellView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttr, defStyleRes), Renderable<TextCellState> {

    /**
     * Read once at construction; used as the fallback when the state supplies no AI disclaimer
     * background or icon color.
     */
    private val defaultBackgroundColor = context.getColorCompat(
        ColorResources.ZUI_COLOR_CHAT_MESSAGE_TEXT,
    )
    private val defaultTextColor = context.getColorCompat(
        ColorResources.ZUI_COLOR_CHAT_MESSAGE_TEXT,
    )

    /**
     * A float resource, not a pixel size: it is passed as the alpha of the disclaimer icon color
     * in createDisclaimerView and updateColors.
     */
    private val horizontalInset = ResourcesCompat.getFloat(
        context.resources,
        AvatarDefaults.AVATAR_BASELINE_PADDING,
    )
    private val verticalInset = ResourcesCompat.getFloat(
        context.resources,
        AvatarDefaults.AVATAR_CELL_VERTICAL_PADDING,
    )

    /**
     * Starts from a default state, so createDisclaimerView can read showAiDisclaimer before the
     * first render() call.
     */
    private var state: TextCellState = TextCellState()

    /**
     * Compose states read inside the disclaimer's setContent; assigning new values in updateColors
     * recomposes only the disclaimer.
     */
    private val primaryBubbleState = mutableStateOf(Color(defaultBackgroundColor))
    private val secondaryBubbleState = mutableStateOf(Color(defaultTextColor))

    /**
     * Must run before the findViewById properties below, because property initializers and init
     * blocks execute in declaration order and the child views exist only after inflation.
     */
    init {
        context.theme.applyStyle(ConversationHeaderStyles.ZUI_STYLE_HEADER_TEXT_CELL, false)
        inflate(context, ConversationHeaderLayout.ZUI_LAYOUT_HEADER_TEXT_CELL, this)
    }

    private val textView: TextView = findViewById(ConversationHeaderIds.TEXT_PRIMARY)
    private val itemsContainer: LinearLayout = findViewById(ConversationHeaderIds.ITEM_CONTAINER)
    private val backgroundView: View = findViewById(ConversationHeaderIds.BACKGROUND)
    /**
     * Relies on state, both bubble states and both inset floats already being initialized, which
     * holds only because they are declared above this line.
     */
    private val disclaimerView: ComposeView = createDisclaimerView(context)
    private val composeContainer: LinearLayout = findViewById(ConversationHeaderIds.COMPOSE_CONTAINER)

    init {
        composeContainer.addView(disclaimerView)
        // Without LinkMovementMethod the ClickableSpans set by linkifyText would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The lambda maps the old state to the new one; everything after it is skipped unless the new
     * content differs from the previous content, so an identical update never touches the views.
     */
    override fun render(renderingUpdate: (TextCellState) -> TextCellState) {
        val previousTextState = state.content
        state = renderingUpdate(state)
        val currentTextState = state.content

        if (previousTextState != currentTextState) {
            val secondaryColor = state.content.textColor
                ?: context.getColorCompat(android.R.attr.textColor)

            // An empty message hides the text view, which also gives the first cell a top margin
            // in renderCells.
            textView.isVisible = state.content.messageText.isNotEmpty()
            if (textView.isVisible) {
                if (state.content.htmlText.isNotNullOrEmpty()) renderHtmlText() else renderPlainText()
            }
            updateBubbleBackground()
            textView.setTextColor(secondaryColor)
            textView.setLinkTextColor(secondaryColor)
            setFocusListener(secondaryColor)
            textView.setOnClickListener(
                debouncedClick(600L) {
                    // Reports a tap only when both selection ends are -1, so a tap that lands
                    // while text is selected does not count as a message click.
                    if (textView.selectionStart == -1 && textView.selectionEnd == -1) {
                        state.onMessageTextClicked(textView.text.toString())
                    }
                },
            )
            textView.setOnLongClickListener {
                it.showMenuWithPosition(state.content.messagePosition).apply {
                    setOnMenuItemClickListener(::onMenuItemClick)
                }.show()
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            // Runs after the text view's visibility is set, because renderCells reads isGone to
            // pick the first cell's top margin.
            renderCells()
            // Runs last so the accessibility description is built from the text that was just set.
            updateColors()
        }
    }

    private fun renderHtmlText() {
        // The accent color is passed through alphaPercent(0.65f) before formatting; if formatting
        // yields null, the method falls back to plain text.
        val htmlFormattedString = state.content.htmlText
            ?.toHtmlFormatted(
                state.content.htmlAccentColor?.alphaPercent(0.65f),
                state.content.htmlFormatting,
            )

        if (htmlFormattedString != null) {
            val spannableString = SpannableString(htmlFormattedString)
            textView.text = spannableString.linkifyText()
        } else {
            renderPlainText()
        }
    }

    /**
     * Processes the [SpannableString] to make all web, email and phone number links clickable.
     */
    private fun SpannableString.linkifyText(): SpannableString {
        // Order matters: existing HTML links are converted first, so that the auto-detected links
        // overlapping them can be skipped.
        val existingLinkRanges = collectExistingLinkRanges()
        applyLinkSpans(existingLinkRanges)
        return this
    }

    /**
     * Collects the ranges of existing link spans and reapplies them.
     */
    private fun SpannableString.collectExistingLinkRanges(): List<Pair<Int, Int>> {
        // Each URLSpan from the HTML is swapped for a ClickableSpan while its range is recorded,
        // so after this pass those ranges no longer hold URLSpans.
        return getSpans(0, length, URLSpan::class.java).map { existingSpan ->
            val start = getSpanStart(existingSpan)
            val end = getSpanEnd(existingSpan)
            val originalUrl = existingSpan.url

            replaceUrlSpan(existingSpan, start, end, originalUrl)
            start to end // Collect start and end points of the link
        }
    }

    /**
     * Applies link spans to the text, excluding ranges of already processed links.
     */
    private fun SpannableString.applyLinkSpans(existingLinkRanges: List<Pair<Int, Int>>) {
        // Adds URLSpans for web addresses, email addresses and phone numbers found in the plain
        // text.
        Linkify.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        getSpans(0, this.length, URLSpan::class.java).forEach { span ->
            val start = this.getSpanStart(span)
            val end = this.getSpanEnd(span)
            val originalUrl = span.url

            // Ranges overlap when each starts before the other ends: existing 0..10 against new
            // 5..15 gives 5 < 10 and 15 > 0, so it is skipped; new 10..20 gives 10 < 10 false, so
            // it is converted.
            val alreadyProcessed = existingLinkRanges.any { (existingStart, existingEnd) ->
                start < existingEnd && end > existingStart
            }

            if (!alreadyProcessed) {
                replaceUrlSpan(span, start, end, originalUrl)
            }
        }
    }

    /**
     * Replaces the given `URLSpan` with a custom `ClickableSpan`.
     */
    private fun SpannableString.replaceUrlSpan(
        span: URLSpan,
        start: Int,
        end: Int,
        originalUrl: String,
    ) {
        // The removed URLSpan is still captured by the new span and used as its fallback handler.
        this.removeSpan(span)
        this.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Uses the state's URI callback when one is set; otherwise the original
                    // URLSpan handles the tap with its default behavior.
                    state.onUriClicked?.invoke(originalUrl) ?: span.onClick(widget)
                }
            },
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /**
     * Links are processed only when the text the TextView stores is a SpannableString; otherwise
     * the text is shown as set. linkifyText changes the spannable in place, so its return value is
     * not needed.
     */
    private fun renderPlainText() {
        textView.text = state.content.messageText
        (textView.text as? SpannableString)?.linkifyText()
    }

    private fun renderCells() {
        // Cells are rebuilt from scratch on every content change, so the container never keeps
        // views from an earlier state.
        itemsContainer.removeAllViews()
        state.content.cells?.forEach {
            val cellView = createCell(it)
            itemsContainer.addView(
                cellView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // childCount is read before addView, so only the first cell gets a top margin,
                    // and only when the text is hidden. For example, with hidden text and three
                    // cells, the first gets the vertical padding on top and the other two get 0.
                    setMargins(
                        resources.getDimensionPixelSize(AvatarDefaults.AVATAR_AVAILABILITY_BORDER_MARGIN),
                        if (textView.isGone && itemsContainer.childCount == 0) resources.getDimensionPixelSize(AvatarDefaults.AVATAR_VERTICAL_PADDING) else 0,
                        resources.getDimensionPixelSize(AvatarDefaults.AVATAR_AVAILABILITY_BORDER_MARGIN),
                        resources.getDimensionPixelSize(AvatarDefaults.AVATAR_VERTICAL_PADDING),
                    )
                },
            )
        }
    }

    /**
     * Visibility here reflects only the initial default state; later changes come from
     * updateColors.
     */
    private fun createDisclaimerView(context: Context): ComposeView {
        return ComposeView(context).apply {
            id = ConversationHeaderIds.DISCLAIMER_COMPOSE
            visibility = if (state.content.showAiDisclaimer) View.VISIBLE else View.GONE
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )

            setContent {
                AiDisclaimer(
                    textColor = secondaryBubbleState.value.copy(alpha = verticalInset),
                    iconColor = primaryBubbleState.value.copy(alpha = horizontalInset),
                )
            }
        }
    }

    private fun updateColors() {
        val colors = state.content
        // The background strip and the disclaimer are shown or hidden together.
        backgroundView.isVisible = colors.showAiDisclaimer
        disclaimerView.isVisible = colors.showAiDisclaimer

        if (colors.showAiDisclaimer) {
            backgroundView.setBackgroundColor(colors.aiDisclaimerBackgroundColor ?: defaultBackgroundColor)
            // Color.copy's first parameter is alpha, so the float resources set opacity here. The
            // same alphas are applied again inside setContent.
            primaryBubbleState.value = Color(colors.aiDisclaimerIconColor ?: defaultBackgroundColor).copy(horizontalInset)
            secondaryBubbleState.value = Color(colors.aiDisclaimerTextColor ?: defaultTextColor).copy(verticalInset)
            // Screen readers hear the message followed by the AI-content notice; the description
            // is cleared when no disclaimer is shown.
            textView.contentDescription = "${textView.text}. ${resources.getString(ConversationStrings.ZUI_CONTENT_DESCRIPTION_CONTAINS_AI_CONTENT)}"
        } else {
            textView.contentDescription = null
        }
    }

    /**
     * Each CellModel becomes a new CellView. isPrimary selects which pair of state colors it gets,
     * and the three cell callbacks are passed through from the current state.
     */
    private fun createCell(cellModel: CellModel): CellView = CellView(context).apply {
        render { cellBuilder: CellBuilder ->
            cellBuilder
                .toBuilder()
                .state { cellState ->
                    cellState.copy(
                        text = cellModel.text,
                        identifier = cellModel.identifier,
                        isPrimary = cellModel.isPrimary,
                        payload = cellModel.payload,
                        secondaryColor = when (cellModel.isPrimary) {
                            true -> state.content.primaryCellSecondaryColor
                            else -> state.content.secondaryCellSecondaryColor
                        },
                        primaryColor = when (cellModel.isPrimary) {
                            true -> state.content.primaryCellPrimaryColor
                            else -> state.content.secondaryCellPrimaryColor
                        },
                        metadata = cellModel.metadata,
                        style = cellModel.style,
                        type = cellModel.type,
                        extras = cellModel.extras,
                    )
                }
                .onCellActionClicked(state.onCellActionClicked)
                .onCellUriClicked(state.onCellUriClicked)
                .onCellPostbackClicked(state.onCellPostbackClicked)
                .build()
        }
    }

    private fun updateBubbleBackground() {
        // Nothing changes when the state has no drawable resource. If the resource is not a
        // GradientDrawable, the cast yields null and the background is cleared.
        state.content.backgroundDrawable?.let { drawableRes ->
            val drawable = ContextCompat.getDrawable(context, drawableRes) as? GradientDrawable
            // mutate() gives this instance its own state, so setColor does not recolor other users
            // of the same drawable resource.
            drawable?.mutate()
            state.content.backgroundColor?.let { drawable?.setColor(it) }
            textView.background = drawable
        }
    }

    /**
     * Every menu item is reported as handled, but only the copy action does anything, and it
     * copies the raw message text rather than the displayed spans.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        ConversationHeaderIds.ACTION_COPY -> {
            state.onCopyText(state.content.messageText)
            true
        }

        else -> true
    }

    /**
     * The listener captures secondaryColor from the render call that installed it; each content
     * change installs a new listener.
     */
    private fun setFocusListener(secondaryColor: Int) {
        textView.setOnFocusChangeListener { _, hasFocus ->
            when (hasFocus) {
                true -> {
                    // Outlines the message text while it has focus
                    val focusedBackground = state.content.backgroundDrawable?.let {
                        textView.createFocusedBackground(it, AvatarDefaults.FOCUS_BORDER_WIDTH, secondaryColor)
                    }
                    // If the state has no drawable, focusedBackground is null and the text view
                    // loses its background while focused.
                    state.content.backgroundColor?.let { focusedBackground?.setColor(it) }
                    textView.background = focusedBackground
                }

                else -> updateBubbleBackground()
            }
        }
    }

    /**
     * Sets the text gravity for the message view.
     *
     * This function updates the layout params of `textView` to apply the specified [gravity].
     *
     * @param gravity The gravity to be applied to `textView`. Use values from `Gravity`.
     */
    internal fun setMessageTextGravity(gravity: Int) {
        // Replaces the text view's layout params entirely with wrap-content params, so any margins
        // or weights set earlier are dropped.
        textView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            this.gravity = gravity
        }
    }
}
