package dev.chrisbanes.haze.materials

import androidx.compose.ui.graphics.Color
import dev.chrisbanes.haze.HazeStyle

/** Stand-in for Haze's materials (see dev.chrisbanes.haze.HazeState): the called one only. */
@RequiresOptIn
annotation class ExperimentalHazeMaterialsApi

object HazeMaterials {
    /** The thin glass: the container colour, mostly see-through. */
    fun thin(containerColor: Color): HazeStyle = HazeStyle(containerColor.copy(alpha = 0.6f))
}
