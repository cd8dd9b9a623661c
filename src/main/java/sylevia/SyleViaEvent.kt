package sylevia

/** What the clear-storage screen tells its view model. */
sealed interface SyleViaEvent {
    data object SelectAll : SyleViaEvent
    data class ToggleItem(val index: Int) : SyleViaEvent
    data object Confirm : SyleViaEvent
    data object Clear : SyleViaEvent
}
