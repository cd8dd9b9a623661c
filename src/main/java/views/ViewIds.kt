package views

import com.ralvidor.connect.R

/** Ids of the TV views that the screens move focus to. */
object ViewIds {
    val focus_up_target = R.id.focus_up_target
    val focus_up_target_default = R.id.focus_up_target_default
    val focus_start_target = R.id.focus_start_target
}
