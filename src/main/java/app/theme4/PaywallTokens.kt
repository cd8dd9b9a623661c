package app.theme4

import androidx.compose.ui.unit.sp

// The paywalls' spacing, shape and caption tokens (app.pricing.constraints), on the Dimens scale.
val SpacingXs = Dimens.spacing4
val SpacingS = Dimens.spacing8
val SpacingM = Dimens.spacing12
val SpacingL = Dimens.spacing16
val SpacingXl = Dimens.spacing24
val SpacingTop = Dimens.spacing12
val SpacingSection = Dimens.spacing16
val CornerRadius = Dimens.spacing12
val BorderWidth = Dimens.spacing1
val ButtonHeightLarge = Dimens.spacing56
val ButtonHeightSmall = Dimens.spacing48
val FontSizeCaption = Dimens.textSize12
val LetterSpacingCaption = Dimens.letterSpacing0
val LineHeightCaption = 16.sp
