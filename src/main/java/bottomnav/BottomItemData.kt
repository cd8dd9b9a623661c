/*
 * Holds one bottom-bar entry's title, two icons, route, tab key and notification flag.
 */
package bottomnav

data class BottomItemData(
    val title: Int,
    val unselectedIcon: Int,
    val selectedIcon: Int,
    val route: Any,
    val tab: String,
    val showNotification: Boolean = false
)
