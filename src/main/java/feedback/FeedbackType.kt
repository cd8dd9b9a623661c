/*
 * Lists five feedback kinds, one of them a NONE constant.
 */
package feedback

enum class FeedbackType {
    QUESTION,
    RESPONSE,
    REMOVE_NPS_1,
    DISLIKE,
    NONE;
}
