/*
 * Holds fixed size tokens in one object: numbered scales such as textSizeN, spacingN, radiusN and
 * iconN, then tokens named by role, then functions that return role tokens to callers that use
 * call syntax. Every function returns the property it names, so a change to a property reaches the
 * matching function too. Many tokens share a value but remain separate vals.
 */
package app.theme4

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Design tokens fixed at class load. Text sizes and letter spacings are TextUnit values (sp); every
 * other token is a Dp, so the two groups are not interchangeable.
 */
object Dimens {
    /**
     * Declaration order is not ascending (48 follows 44, 32 follows 30). Nothing reads these by
     * position and none reads another, so reordering them changes nothing. Fractional letter
     * spacings are fractional sp; positive values widen the gap between glyphs, negative ones
     * narrow it.
     */
    val textSize60 = 60.sp
    val textSize52 = 52.sp
    val textSize44 = 44.sp
    val textSize48 = 48.sp
    val textSize40 = 40.sp
    val textSize36 = 36.sp
    val textSize30 = 30.sp
    val textSize32 = 32.sp
    val textSize28 = 28.sp
    val textSize24 = 24.sp
    val textSize20 = 20.sp
    val textSize19 = 19.sp
    val textSize18 = 18.sp
    val textSize16 = 16.sp
    val textSize15 = 15.sp
    val textSize14 = 14.sp
    val textSize13 = 13.sp
    val textSize12 = 12.sp
    val textSize11 = 11.sp
    val textSize9 = 9.sp
    /**
     * At 3 sp this is far below the next size, 9 sp. Like every sp token it scales with the
     * font-size setting, so at a font scale of 1.3 it becomes 3.9 sp.
     */
    val textSize3 = 3.sp
    /**
     * The digits after the underscore are the decimals: letterSpacing0_19 is 0.19 sp and
     * letterSpacing0_5 is 0.5 sp.
     */
    val letterSpacing0_19 = 0.19.sp
    val letterSpacing0_15 = 0.15.sp
    val letterSpacing0_5 = 0.5.sp
    val letterSpacing0_81 = 0.81.sp
    val letterSpacing0_38 = 0.38.sp
    val letterSpacing0_21 = 0.21.sp
    /**
     * This is a specified zero, unlike TextUnit.Unspecified. Setting it on a style replaces any
     * spacing that the style would otherwise use.
     */
    val letterSpacing0 = 0.sp
    /**
     * "Minus" spells out the sign because an identifier cannot hold "-": letterSpacingMinus0_32 is
     * −0.32 sp.
     */
    val letterSpacingMinus0_32 = -0.32.sp
    val letterSpacingMinus0_44 = -0.44.sp
    val letterSpacingMinus0_23 = -0.23.sp
    val letterSpacingMinus0_06 = -0.06.sp

    /**
     * spacingMax and spacing108 are separate tokens that both hold 108 dp; changing one leaves the
     * other unchanged. Several tokens share a value but are separate: spacing1, stroke1, divider1
     * and borderWidth1 are all 1 dp, so any one of them can change without affecting the others.
     * stroke1_5 is the only fractional dp token.
     */
    val spacingMax = 108.dp
    val spacing108 = 108.dp
    val spacing72 = 72.dp
    val spacing68 = 68.dp
    val spacing60 = 60.dp
    val spacing64 = 64.dp
    val spacing56 = 56.dp
    val spacing48 = 48.dp
    val spacing44 = 44.dp
    val spacing40 = 40.dp
    val spacing36 = 36.dp
    val spacing32 = 32.dp
    val spacing28 = 28.dp
    val spacing24 = 24.dp
    val spacing20 = 20.dp
    val spacing18 = 18.dp
    val spacing16 = 16.dp
    val spacing14 = 14.dp
    val spacing12 = 12.dp
    val spacing10 = 10.dp
    val spacing8 = 8.dp
    val spacing1 = 1.dp
    /**
     * Padding with 0 dp adds no space.
     */
    val spacing0 = 0.dp
    val spacing6 = 6.dp
    val spacing4 = 4.dp
    val spacing2 = 2.dp
    val stroke1 = 1.dp
    /**
     * This is 1.5 dp, which is 3 px at density 2.0 and 2.25 px at density 1.5.
     */
    val stroke1_5 = 1.5.dp
    val stroke2 = 2.dp
    val divider1 = 1.dp
    val divider2 = 2.dp
    val radius8 = 8.dp
    val radius12 = 12.dp
    val radius16 = 16.dp
    val radius24 = 24.dp
    val radius28 = 28.dp
    val radius42 = 42.dp
    val control4 = 4.dp
    val control44 = 44.dp
    val control48 = 48.dp
    val icon8 = 8.dp
    val icon12 = 12.dp
    val icon16 = 16.dp
    val icon18 = 18.dp
    val icon20 = 20.dp
    val icon24 = 24.dp
    val icon26 = 26.dp
    val icon36 = 36.dp
    val icon40 = 40.dp
    val icon42 = 42.dp
    val icon48 = 48.dp
    val icon56 = 56.dp
    val icon58 = 58.dp
    val icon64 = 64.dp
    val icon72 = 72.dp
    val icon76 = 76.dp
    val icon80 = 80.dp
    /**
     * At 240 dp this is the largest icon token, five times icon48.
     */
    val icon240 = 240.dp
    /**
     * icon68, icon88 and icon126 come after icon240. Lookup is by name, so their position has no
     * effect.
     */
    val icon68 = 68.dp
    val icon88 = 88.dp
    val icon126 = 126.dp
    val borderWidth1 = 1.dp

    // The tokens that the screens name by role.
    val alignedSpacing = 8.dp
    /**
     * This is 8 dp like alignedSpacing, but it is a separate val.
     */
    val alternateAlignedSpacing = 8.dp
    val alternateBottomSpacing = 8.dp
    val alternateChainSpacing = 8.dp
    val anchorSpacing = 8.dp
    val appIconSize = 48.dp
    val arrowEndPadding = 16.dp
    val badgeCorner = 8.dp
    val badgeOffset = 8.dp
    val bannerEndPadding = 16.dp
    val bannerPadding = 16.dp
    val barrierSpacing = 8.dp
    val borderWidth = 1.dp
    // The mock-location onboarding's button height.
    val bottomOffsetLandscape = 48.dp
    /**
     * Portrait is 56 dp, 8 dp more than the 48 dp in landscape.
     */
    val bottomOffsetPortrait = 56.dp
    val bottomPadding = 16.dp
    val bottomSpacing = 8.dp
    val buttonCornerRadius = 12.dp
    val buttonHeight = 48.dp
    val buttonHeightCompact = 40.dp
    val buttonHeightLarge = 56.dp
    val buttonHeightSmall = 36.dp
    val buttonHorizontalPadding = 16.dp
    val buttonInset = 8.dp
    /**
     * buttonMaxHeight and buttonMinHeight both hold 48 dp, so a height range between them allows
     * only 48 dp until one of the two changes.
     */
    val buttonMaxHeight = 48.dp
    val buttonMinHeight = 48.dp
    val buttonSpacing = 8.dp
    val buttonVerticalPadding = 12.dp
    val captionDividerHeight = 1.dp
    /**
     * The large and small caption sizes are 13 sp and 11 sp, but both of their letter spacings
     * below are 0.2 sp.
     */
    val captionFontSizeLarge = 13.sp
    val captionFontSizeSmall = 11.sp
    val captionLetterSpacingLarge = 0.2.sp
    val captionLetterSpacingSmall = 0.2.sp
    val cardCornerRadius = 12.dp
    val cardPadding = 16.dp
    val cardTopMargin = 16.dp
    val chainSpacing = 8.dp
    val compactButtonHeight = 40.dp
    val compactButtonSpacing = 8.dp
    val compactSidePadding = 8.dp
    /**
     * An 18 sp font with the 24 sp line height below leaves 6 sp of leading per line.
     */
    val compactTitleFontSize = 18.sp
    val compactTitleLineHeight = 24.sp
    val contentPadding = 16.dp
    val contentSpacing = 16.dp
    val cornerRadius = 12.dp
    val counterTopPadding = 16.dp
    val defaultBottom = 16.dp
    val defaultCornerRadius = 12.dp
    val defaultPadding = 16.dp
    val defaultSpacing = 16.dp
    val dialogBottomPadding = 16.dp
    val dialogContentPadding = 16.dp
    val dialogCornerRadius = 16.dp
    val dialogItemSpacing = 16.dp
    val dialogPaddingHorizontal = 16.dp
    val dialogPaddingVertical = 16.dp
    /**
     * Line heights here are sp values like the text sizes, so they scale with the font-size
     * setting.
     */
    val dialogTextLineHeight = 20.sp
    val dividerHeight = 1.dp
    val dividerInset = 8.dp
    val dividerRowPadding = 16.dp
    val dividerThickness = 1.dp
    val dividerWidth = 1.dp
    val dp10 = 10.dp
    /**
     * The name carries the value: this is 11 dp. If the value changes, the name no longer matches
     * it.
     */
    val dp11Spacing = 11.dp
    val dp12 = 12.dp
    val dp16 = 16.dp
    val dp20 = 20.dp
    val dp22 = 22.dp
    val dp24 = 24.dp
    val dp28 = 28.dp
    val dp36 = 36.dp
    val dp4 = 4.dp
    val dp40 = 40.dp
    val dp68 = 68.dp
    val dp72 = 72.dp
    val dp76 = 76.dp
    val dp8 = 8.dp
    val edgeSpacing = 16.dp
    val elementSpacing = 8.dp
    val endEdgeSpacing = 16.dp
    val endPadding = 16.dp
    val featureTextSize = 14.sp
    val fontSize = 14.sp
    val footerSpacing = 8.dp
    val gapExtraSmall = 4.dp
    val gapLarge = 24.dp
    val gapMedium = 16.dp
    val gapSmall = 8.dp
    val gapText = 8.dp
    val googleButtonBottomPadding = 16.dp
    val headerPadding = 16.dp
    val headerSpacing = 8.dp
    val horizontalPadding = 16.dp
    val iconPadding = 16.dp
    val iconSize = 24.dp
    val iconSpacing = 8.dp
    val iconTextSpacing = 8.dp
    val iconTopPadding = 16.dp
    val illustrationBottomMargin = 8.dp
    val imageCornerRadius = 8.dp
    val innerPadding = 16.dp
    val insetDividerPadding = 16.dp
    /**
     * The Dark and Light intro tokens hold equal values (8 dp offsets and 28 sp titles), so both
     * themes look the same until one value changes.
     */
    val introOffsetDark = 8.dp
    val introOffsetLight = 8.dp
    val introTitleFontSizeDark = 28.sp
    val introTitleFontSizeLight = 28.sp
    val itemHorizontalPadding = 16.dp
    val itemSpacing = 8.dp
    val itemVerticalPadding = 12.dp
    val labelPadding = 16.dp
    val largeButtonHeight = 56.dp
    val largeButtonMaxHeight = 56.dp
    val largeSpacing = 24.dp
    val lastDividerInset = 8.dp
    /**
     * A 20 sp line height over the 14 sp fontSize and textSize leaves 6 sp of leading.
     */
    val lineHeight = 20.sp
    val lineWidth = 1.dp
    val linkPadding = 16.dp
    val mediumSpacing = 16.dp
    val padding = 16.dp
    val paddingCardTop = 16.dp
    val paddingExtraLarge = 32.dp
    val paddingExtraSmall = 4.dp
    val paddingLarge = 24.dp
    val paddingMedium = 16.dp
    val paddingSectionTop = 16.dp
    val paddingSmall = 8.dp
    val paddingTop = 16.dp
    val plateBottomPadding = 16.dp
    val plateCorner = 12.dp
    val plateCornerRadius = 12.dp
    val plateHorizontalPadding = 16.dp
    val platePadding = 16.dp
    val plateTopPadding = 16.dp
    val plateVerticalPadding = 12.dp
    val priceFontSize = 20.sp
    val priceLetterSpacing = 0.2.sp
    val priceRowPadding = 16.dp
    val priceTextLetterSpacing = 0.2.sp
    val progressBoxHeight = 8.dp
    val restoreSpacerWidth = 24.dp
    val rowEndPadding = 16.dp
    val rowGap = 8.dp
    val rowSpacing = 8.dp
    val screenBottomPadding = 16.dp
    val screenHorizontalPadding = 16.dp
    val screenPadding = 16.dp
    val screenTopPadding = 16.dp
    val secondarySpacing = 8.dp
    val sectionGap = 16.dp
    val sectionSpacing = 16.dp
    val sectionTitleLineHeight = 20.sp
    val sectionTitleSize = 14.sp
    val lineHeightMedium = 20.sp
    val textSizeMedium = 14.sp
    val sheetCornerRadius = 16.dp
    val sidePadding = 16.dp
    val smallPadding = 8.dp
    val smallSpacing = 8.dp
    val snackbarFontSize = 14.sp
    /**
     * sp11 and sp11Value both hold 11 sp. Only sp11Value has a function below.
     */
    val sp11 = 11.sp
    val sp11Value = 11.sp
    val spaceAfterHeaderLarge = 24.dp
    val spaceAfterHeaderSmall = 8.dp
    val spaceMedium = 16.dp
    val spacerHeight = 16.dp
    val spacerLarge = 24.dp
    /**
     * spacerMax is 32 dp, while the similarly named spacingMax is 108 dp.
     */
    val spacerMax = 32.dp
    val spacerMin = 4.dp
    val spacerSmall = 8.dp
    val spaceSmall = 8.dp
    /**
     * spacingBig and spacingLarge both hold 24 dp.
     */
    val spacingBig = 24.dp
    val spacingCompact = 8.dp
    val spacingExtraLarge = 32.dp
    val spacingExtraSmall = 4.dp
    val spacingLarge = 24.dp
    val spacingMedium = 16.dp
    val spacingSmall = 8.dp
    val spacingTiny = 4.dp
    val spacingXLarge = 32.dp
    /**
     * The spacingTiny to spacingXXLarge steps run 4, 8, 16, 24, 32 and 40 dp.
     */
    val spacingXXLarge = 40.dp
    val startEdgeSpacing = 16.dp
    val startOffsetLandscape = 8.dp
    val startOffsetPortrait = 8.dp
    /**
     * With stepNumberWidth below, this makes a 24 × 24 dp square.
     */
    val stepNumberHeight = 24.dp
    val stepNumberWidth = 24.dp
    val stepTextSpacing = 8.dp
    val subTabPadding = 16.dp
    val subTabSpacing = 8.dp
    val subtitleFontSize = 18.sp
    val subtitleLetterSpacing = 0.2.sp
    val subtitleLineHeight = 24.sp
    val subtitleTextSize = 18.sp
    val textHorizontalPadding = 16.dp
    val textPadding = 16.dp
    val textSize = 14.sp
    val textSpacing = 8.dp
    val textVerticalPadding = 8.dp
    val timelineFadeHeight = 24.dp
    val timelineLineWidth = 1.dp
    val titleIconSize = 24.dp
    val titleIconSpacing = 8.dp
    val titlePadding = 16.dp
    val titleSpacing = 8.dp
    val titleTop = 8.dp
    val titleTopCompact = 8.dp
    val topAlignedSpacing = 8.dp
    val topBarHeight = 56.dp
    val topOffsetLandscape = 8.dp
    val topOffsetPortrait = 8.dp
    val topPadding = 16.dp
    val trialButtonPadding = 16.dp
    /**
     * With triangleWidth below, the triangle is 24 dp wide and 8 dp high.
     */
    val triangleHeight = 8.dp
    val triangleWidth = 24.dp
    val verticalEdgesSpacing = 16.dp
    val verticalPadding = 12.dp
    val verticalSpacing = 8.dp
    val videoSpacing = 8.dp
    /**
     * From here the tokens leave alphabetical order. Lookup is by name, so the order changes
     * nothing.
     */
    val badgeVerticalPadding = 4.dp
    val blockSpacing = 8.dp
    val borderThin = 1.dp
    val buttonEndPadding = 16.dp
    val chipVerticalPadding = 8.dp
    val commentFieldHeight = 48.dp
    val compactBottomSpacing = 8.dp
    val compactTitleTextSize = 18.sp
    val compactTopMargin = 8.dp
    val contentHorizontalPadding = 16.dp
    val dialogStartPadding = 16.dp
    val featureIconTopPadding = 16.dp
    val featurePlateCornerRadius = 12.dp
    val gradientInset = 8.dp
    val iconContainerSize = 40.dp
    val innerSpacing = 8.dp
    val inputFontSize = 14.sp
    val inputLetterSpacing = 0.2.sp
    val inputLineHeight = 20.sp
    val inputPlateCornerRadius = 12.dp
    val locationTextSize = 14.sp
    val modalDialogActionsSpacing = 16.dp
    val modalDialogTextHorizontalPadding = 16.dp
    val modalDialogTextVerticalPadding = 16.dp
    val modelsListCornerRadius = 12.dp
    val modifierGeneralPadding = 16.dp
    val paddingDefault = 16.dp
    val paddingHorizontal = 16.dp
    val paddingVertical = 12.dp
    val pickerDialogCornerRadius = 16.dp
    val pickerLetterSpacing = 0.2.sp
    val pickerSpacing = 8.dp
    val pickerTextSize = 14.sp
    val plateTopOffset = 8.dp
    val retryTopPadding = 16.dp
    val screenContentPadding = 16.dp
    val separatorPadding = 16.dp
    val spaceExtraSmall = 4.dp
    val spaceLarge = 24.dp
    val textFieldMaxHeight = 48.dp
    val tinySpacing = 4.dp
    val titleFontSize = 20.sp
    val titleTextSize = 20.sp
    val topBarIconSize = 24.dp
    val topMargin = 8.dp
    val topSpacing = 8.dp
    /**
     * Start is 8 dp and end is 16 dp, so the switch gets 24 dp of horizontal padding in total.
     */
    val switchPaddingStart = 8.dp
    val switchPaddingEnd = 16.dp

    // The same tokens as the screens that call getters read them.
    @JvmName("bottomOffsetLandscapeOf")
    fun getBottomOffsetLandscape() = bottomOffsetLandscape
    @JvmName("bottomOffsetPortraitOf")
    fun getBottomOffsetPortrait() = bottomOffsetPortrait
    @JvmName("buttonHorizontalPaddingOf")
    fun getButtonHorizontalPadding() = buttonHorizontalPadding
    @JvmName("buttonVerticalPaddingOf")
    fun getButtonVerticalPadding() = buttonVerticalPadding
    @JvmName("contentPaddingOf")
    fun getContentPadding() = contentPadding
    @JvmName("defaultBottomOf")
    fun getDefaultBottom() = defaultBottom
    @JvmName("defaultPaddingOf")
    fun getDefaultPadding() = defaultPadding
    @JvmName("defaultSpacingOf")
    fun getDefaultSpacing() = defaultSpacing
    @JvmName("dp40Of")
    fun getDp40() = dp40
    @JvmName("dp72Of")
    fun getDp72() = dp72
    @JvmName("edgeSpacingOf")
    fun getEdgeSpacing() = edgeSpacing
    @JvmName("horizontalPaddingOf")
    fun getHorizontalPadding() = horizontalPadding
    @JvmName("illustrationBottomMarginOf")
    fun getIllustrationBottomMargin() = illustrationBottomMargin
    @JvmName("itemSpacingOf")
    fun getItemSpacing() = itemSpacing
    @JvmName("rowSpacingOf")
    fun getRowSpacing() = rowSpacing
    @JvmName("sectionSpacingOf")
    fun getSectionSpacing() = sectionSpacing
    @JvmName("smallPaddingOf")
    fun getSmallPadding() = smallPadding
    @JvmName("startOffsetLandscapeOf")
    fun getStartOffsetLandscape() = startOffsetLandscape
    @JvmName("startOffsetPortraitOf")
    fun getStartOffsetPortrait() = startOffsetPortrait
    @JvmName("subTabPaddingOf")
    fun getSubTabPadding() = subTabPadding
    @JvmName("subTabSpacingOf")
    fun getSubTabSpacing() = subTabSpacing
    @JvmName("textHorizontalPaddingOf")
    fun getTextHorizontalPadding() = textHorizontalPadding
    @JvmName("textVerticalPaddingOf")
    fun getTextVerticalPadding() = textVerticalPadding
    @JvmName("topOffsetLandscapeOf")
    fun getTopOffsetLandscape() = topOffsetLandscape
    @JvmName("topOffsetPortraitOf")
    fun getTopOffsetPortrait() = topOffsetPortrait
    @JvmName("trialButtonPaddingOf")
    fun getTrialButtonPadding() = trialButtonPadding
    @JvmName("verticalPaddingOf")
    fun getVerticalPadding() = verticalPadding

    // The same tokens as the screens that call them read them.
    fun modalDialogTextHorizontalPadding() = modalDialogTextHorizontalPadding
    /**
     * A function may share a property's name without a clash, because the property's JVM getter
     * carries the get prefix. Calling with parentheses reaches the function, and both give the
     * same value.
     */
    fun modalDialogTextVerticalPadding() = modalDialogTextVerticalPadding
    fun modalDialogActionsSpacing() = modalDialogActionsSpacing
    fun buttonEndPadding() = buttonEndPadding
    fun modifierGeneralPadding() = modifierGeneralPadding
    /**
     * This returns borderWidth, not borderWidth1 or borderThin, although all three are 1 dp.
     */
    fun borderWidth() = borderWidth
    fun buttonCornerRadius() = buttonCornerRadius
    fun buttonHorizontalPadding() = buttonHorizontalPadding
    fun buttonInset() = buttonInset
    fun buttonSpacing() = buttonSpacing
    fun buttonVerticalPadding() = buttonVerticalPadding
    fun captionDividerHeight() = captionDividerHeight
    fun contentPadding() = contentPadding
    fun cornerRadius() = cornerRadius
    fun defaultCornerRadius() = defaultCornerRadius
    fun defaultPadding() = defaultPadding
    fun defaultSpacing() = defaultSpacing
    fun dialogBottomPadding() = dialogBottomPadding
    fun dialogContentPadding() = dialogContentPadding
    fun dialogCornerRadius() = dialogCornerRadius
    fun dividerHeight() = dividerHeight
    fun dividerInset() = dividerInset
    fun dividerThickness() = dividerThickness
    fun dp16() = dp16
    fun edgeSpacing() = edgeSpacing
    fun elementSpacing() = elementSpacing
    fun endPadding() = endPadding
    fun footerSpacing() = footerSpacing
    fun headerSpacing() = headerSpacing
    fun horizontalPadding() = horizontalPadding
    fun iconPadding() = iconPadding
    fun iconSize() = iconSize
    fun iconSpacing() = iconSpacing
    fun iconTopPadding() = iconTopPadding
    fun imageCornerRadius() = imageCornerRadius
    fun insetDividerPadding() = insetDividerPadding
    fun introOffsetDark() = introOffsetDark
    fun introOffsetLight() = introOffsetLight
    /**
     * Like the title-size and letter-spacing functions, this one returns a TextUnit in sp and not
     * a Dp.
     */
    fun introTitleFontSizeDark() = introTitleFontSizeDark
    fun introTitleFontSizeLight() = introTitleFontSizeLight
    fun itemSpacing() = itemSpacing
    fun labelPadding() = labelPadding
    fun lastDividerInset() = lastDividerInset
    fun linkPadding() = linkPadding
    fun paddingLarge() = paddingLarge
    fun paddingMedium() = paddingMedium
    fun paddingSmall() = paddingSmall
    fun plateHorizontalPadding() = plateHorizontalPadding
    fun plateVerticalPadding() = plateVerticalPadding
    /**
     * priceLetterSpacing and priceTextLetterSpacing are separate 0.2 sp tokens, and each has its
     * own function.
     */
    fun priceLetterSpacing() = priceLetterSpacing
    fun priceTextLetterSpacing() = priceTextLetterSpacing
    fun restoreSpacerWidth() = restoreSpacerWidth
    fun rowEndPadding() = rowEndPadding
    fun rowSpacing() = rowSpacing
    fun screenPadding() = screenPadding
    fun sectionSpacing() = sectionSpacing
    fun sheetCornerRadius() = sheetCornerRadius
    fun smallSpacing() = smallSpacing
    /**
     * This returns sp, unlike most functions here, which return Dp.
     */
    fun snackbarFontSize() = snackbarFontSize
    /**
     * This returns sp11Value and not sp11, although both are 11 sp.
     */
    fun sp11Value() = sp11Value
    fun spacerHeight() = spacerHeight
    fun spacerLarge() = spacerLarge
    fun spacerSmall() = spacerSmall
    fun spacingMedium() = spacingMedium
    fun spacingSmall() = spacingSmall
    fun stepNumberHeight() = stepNumberHeight
    fun stepNumberWidth() = stepNumberWidth
    fun stepTextSpacing() = stepTextSpacing
    fun timelineFadeHeight() = timelineFadeHeight
    fun timelineLineWidth() = timelineLineWidth
    fun titleIconSize() = titleIconSize
    fun titleIconSpacing() = titleIconSpacing
    fun titlePadding() = titlePadding
    fun titleSpacing() = titleSpacing
    fun verticalPadding() = verticalPadding
    @JvmName("screenPaddingOf")
    fun getScreenPadding() = screenPadding
    /**
     * Java sees spacerHeightOf, and Kotlin calls getSpacerHeight(). The value is the one
     * spacerHeight() also returns.
     */
    @JvmName("spacerHeightOf")
    fun getSpacerHeight() = spacerHeight
}
