package app.core

/** A row of the TV's protocol list: the protocol's id, its name, its stored name and image. */
class LanguageItem(id: Int, label: String?, val code: String, icon: Int) : RegionEntry(id, label, icon, false)
