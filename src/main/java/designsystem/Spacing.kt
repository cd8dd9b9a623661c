package designsystem

import androidx.compose.ui.unit.dp

/** The space between elements and from the screen's edges. */
val DefaultSpacing = 16.dp

/** The space between the status bar and a banner drawn over the screen. */
val BannerTopPadding = 8.dp
