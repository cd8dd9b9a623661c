/*
 * Keeps the bottom-bar badge, current-tab and tab-click state in a process-wide singleton; its
 * setters simply overwrite the fields.
 */
package bottomnav

object BottomNavigationState {
    var badgeVisible = false
    var currentTab = ""
    var clickedTab = false

    fun setSelectedTab(tab: String) {
        currentTab = tab
    }

    fun setTabClicked(clicked: Boolean) {
        clickedTab = clicked
    }
}
