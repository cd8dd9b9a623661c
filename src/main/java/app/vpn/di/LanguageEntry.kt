package app.vpn.di

/** A protocol of the TV's protocol list, as the list shows it: id, name, stored name, image and whether it is the chosen one. */
data class LanguageEntry(val id: Int, val label: String, val code: String, val icon: Int, val selected: Boolean)
