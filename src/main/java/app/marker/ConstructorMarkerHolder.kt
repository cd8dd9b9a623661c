package app.marker

import kotlin.jvm.internal.DefaultConstructorMarker

// Empty holder; its only constructor takes the synthetic constructor marker.
class ConstructorMarkerHolder(
    @Suppress("UNUSED_PARAMETER") marker: DefaultConstructorMarker?,
)
