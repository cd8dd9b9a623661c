package app.nps

/**
 * The user's answer to the NPS prompt that decides when it comes back: a dislike, remind today,
 * never, or removed after the first survey.
 */
enum class NpsState { DISLIKE, TODAY, NEVER, REMOVE_NPS_1 }
