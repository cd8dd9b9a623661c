/*
 * Gives the focus-target view ids names that the screens can use. Each property reads its R.id
 * constant when the object is first initialised. The Kotlin names differ from the resource names:
 * TOP_FOCUS, for example, holds R.id.locationFocusTop.
 */
package views

import com.ralvidor.connect.R

/** Ids of the TV views that the screens move focus to. */
object ViewIds {
    val focus_up_target = R.id.focus_up_target
    val focus_up_target_default = R.id.focus_up_target_default
    val focus_start_target = R.id.focus_start_target
    val TOP_FOCUS = R.id.locationFocusTop
    val NAV_FOCUS = R.id.locationFocusNav
    val TAB_FOCUS = R.id.locationFocusTab
    val LOCATION_FOCUS = R.id.locationItemFocus
    val subscribedFocusTarget = R.id.accountFocusSubscribed
    val startFocusTarget = R.id.accountFocusStart
    val signOutUpTarget = R.id.accountFocusUp
    val signOutDownTarget = R.id.accountFocusDown
    val focusUpDefault = R.id.settingsFocusUpDefault
    val focusUpAlternate = R.id.settingsFocusUpAlternate
    val settingsNextFocus = R.id.settingsFocusNext
    val itemFocusUp = R.id.changeItemFocusUp
    val itemFocusDown = R.id.changeItemFocusDown
}
