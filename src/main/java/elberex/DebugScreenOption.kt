/*
 * Pairs a visible label with the action that a tap on it runs.
 */
package elberex

import com.constant.NavigationType

data class DebugScreenOption(val title: String, val clickAction: (NavigationType) -> Unit)
