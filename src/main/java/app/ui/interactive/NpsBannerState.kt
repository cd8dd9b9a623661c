package app.ui.interactive

/** What the NPS banner on the main screen shows: nothing, the question, the thanks, the dislike follow-up. */
enum class NpsBannerState { NONE, QUESTION, RESPONSE, DISLIKE, REMOVE_NPS_1 }
