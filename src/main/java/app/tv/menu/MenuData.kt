/*
 * Holds one menu item's icon and text-color values for its selected and unselected states.
 */
package app.tv.menu

import com.main.tv.data.enums.MenuType

data class MenuData(val menuType: MenuType, val iconSelect: Int, val iconUnselect: Int, val textSelectColor: Int, val textUnselectColor: Int)
