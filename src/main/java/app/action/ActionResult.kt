/*
 * Describes the outcome of reducing one action. Continues names a following effect to run next,
 * while Ends carries a final EventResult. Both share an optional new access level, events and
 * supplementary actions, which default to null and empty lists.
 */
package app.action

sealed class ActionResult(
    open val newAccessLevel: AccessLevel?,
    open val events: List<Effect>,
    open val supplementaryActions: List<Effect>,
) {
    data class Continues(
        override val newAccessLevel: AccessLevel? = null,
        override val events: List<Effect> = emptyList(),
        override val supplementaryActions: List<Effect> = emptyList(),
        val followingAction: Effect,
    ) : ActionResult(newAccessLevel, events, supplementaryActions)

    /**
     * An Ends built without a result reports Pending(Defaults.Default), as the NotifyAction and
     * TypingAction branches produce.
     */
    data class Ends(
        override val newAccessLevel: AccessLevel? = null,
        override val events: List<Effect> = emptyList(),
        override val supplementaryActions: List<Effect> = emptyList(),
        val result: EventResult = EventResult.Pending(Defaults.Default),
    ) : ActionResult(newAccessLevel, events, supplementaryActions)
}
