package app.theme2

/** The themes a user can choose; stored by ordinal (app.theme.ThemePreferenceRepository). */
enum class ThemeId {
    LIGHT,
    OLD,
    NIGHT
}
