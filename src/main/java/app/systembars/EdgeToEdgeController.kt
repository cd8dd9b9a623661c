/*
 * Applies status and navigation bar colors and icon appearance to a window through one AndroidX
 * insets controller built from the view and window. Each style setter first requests light or dark
 * icons. If dark icons were requested but the controller is missing or does not report light
 * appearance, it runs the color through the caller's transform before writing it to the window.
 * Without a window the controller is null, so every call leaves the bars unchanged.
 */
package app.systembars

import android.os.Build
import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Controlador edge-to-edge basado en AndroidX [WindowInsetsControllerCompat].
 */
class EdgeToEdgeController(
    private val view: View,
    private val window: Window?
) : AddDisallowedApplicationInteractor {

    private val windowInsetsController: WindowInsetsControllerCompat? =
        window?.let { WindowCompat.getInsetsController(it, view) }

    override fun setStatusBarStyle(
        color: Color,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color
    ) {
        setLightStatusBars(darkIcons)

        // Appearance is set before this return and before the check below, because the check reads
        // back whether the dark-icon request took effect. With darkIcons true and the flag reading
        // true, the color is kept as given. With darkIcons false, the color is never transformed.
        val window = window ?: return
        var adjustedColor = color
        if (darkIcons) {
            val controller = windowInsetsController
            val isLightAppearance = controller?.isAppearanceLightStatusBars == true
            if (controller == null || !isLightAppearance) {
                adjustedColor = transformColorForLightContent(adjustedColor)
            }
        }
        window.statusBarColor = adjustedColor.toArgb()
    }

    override fun setLightStatusBars(darkIcons: Boolean) {
        windowInsetsController?.isAppearanceLightStatusBars = darkIcons
    }

    override fun setNavigationBarStyle(
        color: Color,
        darkIcons: Boolean,
        navigationBarContrastEnforced: Boolean,
        transformColorForLightContent: (Color) -> Color
    ) {
        setLightNavigationBars(darkIcons)
        setNavigationBarContrast(navigationBarContrastEnforced)

        val window = window ?: return
        var adjustedColor = color
        if (darkIcons) {
            val controller = windowInsetsController
            val isLightAppearance = controller?.isAppearanceLightNavigationBars == true
            if (controller == null || !isLightAppearance) {
                adjustedColor = transformColorForLightContent(adjustedColor)
            }
        }
        window.navigationBarColor = adjustedColor.toArgb()
    }

    override fun setLightNavigationBars(darkIcons: Boolean) {
        windowInsetsController?.isAppearanceLightNavigationBars = darkIcons
    }

    fun setNavigationBarContrast(enforced: Boolean) {
        // Contrast enforcement exists only on API 29 (Q) and later, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window?.isNavigationBarContrastEnforced = enforced
        }
    }
}
