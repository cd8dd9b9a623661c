package designsystem

import androidx.compose.ui.text.font.FontFamily
import app.theme4.TextStyles

/** The app's own fonts, for the languages whose script they carry. */
val DefaultFontFamily: FontFamily = TextStyles.sizeStyle

/** The system's fonts, for the scripts the app's fonts lack (Hindi, Chinese, Korean, Arabic). */
val ScriptFontFamily: FontFamily = FontFamily.Default
