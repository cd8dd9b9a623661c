/*
 * Turns each incoming action into an ActionResult that either ends processing with a final
 * EventResult (Ends) or names one more effect to run next (Continues). reduce first asks the
 * effect mapper for the action's effects, then picks one handler by the action's type. Each
 * handler either passes those effects on as events or drops them. Handlers that receive a
 * conversation list rebuild the access level from it and often add HideBanner, while the locale
 * handler compares the result against the device locale. The reducer holds no mutable fields
 * between calls.
 */
package app.action

import zendesk.core.ui.android.internal.local.LocaleProvider

/**
 * accessLevelBuilder supplies every non-null newAccessLevel this class returns, either built from
 * a conversation list or as its default level.
 */
internal class ActionReducer(
    private val effectMapper: EffectMapper,
    private val accessLevelBuilder: AccessLevelBuilder,
    private val localeProvider: LocaleProvider,
) {

    /**
     * Branches are tested top to bottom and the first match wins, so an action matching two of
     * these types is handled by the earlier one. Effects are mapped once, before the branch is
     * chosen, so mapEffect runs for every action, even where the branch drops the list, as for
     * NoOpAction, ConnectionAction, ErrorAction, ResolveAccessChange, PendingAction, TypingAction
     * and FailAction.
     */
    @Suppress("CyclomaticComplexMethod")
    suspend fun reduce(action: Action): ActionResult {
        val effects = effectMapper.mapEffect(action)
        // Any action not listed falls to the final branch, which returns Pending(Defaults.Default)
        // with the mapped effects.
        return when {
            // NoOpAction is matched by equality rather than by type, and yields an empty pending
            // result without the mapped effects.
            action == NoOpAction -> ActionResult.Ends(result = EventResult.Pending(Defaults.Empty))
            action is StatusChangeAction -> buildStatusResult(action, effects)
            action is LoginAction -> processLoginAction(action, effects)
            action is ConnectionAction -> processConnectionAction(action)
            action is ErrorAction -> mapErrorResult(action)
            action is TokenAction -> processTokenAction(action, effects)
            // ClearAction resets the result to Pending(Defaults.Default) but still passes the
            // mapped effects on.
            action is ClearAction -> ActionResult.Ends(result = EventResult.Pending(Defaults.Default), events = effects)
            action is ResolveAccessChange -> resolveAccessChange(action)
            action is LocaleAction -> buildLocaleResult(action, effects)
            action is PendingAction -> buildPendingResult(action)
            action is LinkAction -> buildLinkedResult(action, effects)
            action is StatusAction -> ActionResult.Ends(result = action.result, events = effects)
            action is ConnectionStateAction -> mapConnectionState(action, effects)
            action is RealtimeAction -> mapRealtimeState(action, effects)
            action is ChannelAction -> processChannelAction(action, effects)
            action is EventAction -> buildEventResult(action, effects)
            action is MessageAction -> buildMessageResult(action, effects)
            action is EmptyAction -> buildEmptyResult(effects)
            action is SendAction -> ActionResult.Ends(result = EventResult.Resolved(action.payload), events = effects)
            action is ReadAction -> ActionResult.Ends(result = action.result, events = effects)
            action is UploadAction -> ActionResult.Ends(result = EventResult.Resolved(action.payload), events = effects)
            action is RetryAction -> ActionResult.Ends(result = action.result, events = effects)
            action is SubscriptionAction -> buildSubscriptionResult(action, effects)
            action is TypingAction -> buildTypingResult(action)
            action is FetchAction -> ActionResult.Ends(result = action.result, events = effects)
            action is SyncAction -> ActionResult.Ends(result = action.result, events = effects)
            action is RefreshAction -> ActionResult.Ends(result = action.result, events = effects)
            action is FailAction -> ActionResult.Ends(result = action.result)
            action is ResetAction -> ActionResult.Ends(result = action.result, events = effects)
            // No result is given here, so the Ends default Pending(Defaults.Default) applies, and
            // the action's message becomes a ShowError supplementary action.
            action is NotifyAction -> ActionResult.Ends(events = effects, supplementaryActions = listOf(Effect.ShowError(action.message)))
            action is CloseAction -> ActionResult.Ends(result = action.result, events = effects)
            else -> ActionResult.Ends(result = EventResult.Pending(Defaults.Default), events = effects)
        }
    }

    /**
     * An update yields two steps: UpdateStatus is returned as the next action and SetChannel rides
     * along as a supplementary action. A plain channel change makes SetChannel itself the next
     * action.
     */
    private fun processChannelAction(action: ChannelAction, effects: MutableList<Effect>) = when {
        action.isUpdate -> ActionResult.Continues(
            followingAction = Effect.UpdateStatus(action.values, action.status),
            events = effects,
            supplementaryActions = listOf(
                Effect.SetChannel(action.channel, action.status)
            ),
        )

        else -> ActionResult.Continues(
            followingAction = Effect.SetChannel(action.channel, action.status),
            events = effects,
        )
    }

    /**
     * With no conversation list, the result ends with an empty supplementary list and no access
     * level change. Otherwise SetAccess is always added first and HideBanner only for a non-empty
     * list. For example, two conversations give [SetAccess, HideBanner] and none give [SetAccess].
     * No events are returned on either path.
     */
    private suspend fun resolveAccessChange(action: ResolveAccessChange): ActionResult {
        val supplementaryActions = mutableListOf<Effect>()
        val conversationList = action.conversationList ?: return ActionResult.Ends(
            result = action.result,
            supplementaryActions = supplementaryActions,
            newAccessLevel = null,
        )

        val accessLevel = accessLevelBuilder.build(conversationList)
        supplementaryActions.add(Effect.SetAccess(conversationList))

        if (conversationList.conversations.isNotEmpty()) {
            supplementaryActions.add(Effect.HideBanner)
        }

        return ActionResult.Ends(
            result = action.result,
            supplementaryActions = supplementaryActions,
            newAccessLevel = accessLevel,
        )
    }

    /**
     * Both EventResult cases end with the action's own result and no events, so the mapped effects
     * are not carried over.
     */
    private fun mapErrorResult(action: ErrorAction) = when (val result = action.result) {
        is EventResult.Pending -> ActionResult.Ends(result = result)
        is EventResult.Resolved -> ActionResult.Ends(result = result)
    }

    private fun mapConnectionState(
        action: ConnectionStateAction,
        effects: MutableList<Effect>
    ) = when {
        // Only CONNECTED continues, with HideBanner as the next step; any other state ends and
        // keeps the effects as events.
        action.state == ConnectionState.CONNECTED -> ActionResult.Continues(
            followingAction = Effect.HideBanner,
            events = effects,
        )

        else -> ActionResult.Ends(events = effects)
    }

    private fun buildPendingResult(action: PendingAction): ActionResult {
        // True for one or more conversations. An empty list keeps the banner.
        val hasMessage = action.conversationList.conversations.isNotEmpty()
        // HideBanner needs both a resolved result and at least one conversation, so a pending
        // result never hides the banner, even with conversations.
        val supplementaryActions =
            if (action.result is EventResult.Resolved && hasMessage)
                listOf(Effect.HideBanner)
            else
                emptyList()

        return ActionResult.Ends(
            result = action.result,
            supplementaryActions = supplementaryActions,
        )
    }

    /**
     * A result that is not Resolved ends at once with the effects but no access level or
     * supplementary actions. For a resolved list, the access level is rebuilt from it and
     * supplementary actions follow a fixed order: HideBanner when there are conversations, then
     * ShowMessage when errorMessage is set.
     */
    private suspend fun processLoginAction(action: LoginAction, effects: MutableList<Effect>): ActionResult {
        val supplementaryActions = mutableListOf<Effect>()
        val conversationResult = action.result as? EventResult.Resolved
            ?: return ActionResult.Ends(
                result = action.result,
                events = effects,
            )

        val result = conversationResult.value
        val accessLevel = accessLevelBuilder.build(result)

        if (result.conversations.isNotEmpty()) {
            supplementaryActions.add(Effect.HideBanner)
        }

        action.errorMessage?.let {
            supplementaryActions.add(Effect.ShowMessage(it))
        }

        return ActionResult.Ends(
            result = action.result,
            events = effects,
            supplementaryActions = supplementaryActions,
            newAccessLevel = accessLevel,
        )
    }

    /**
     * A pending result ends without events. A resolved list rebuilds the access level and always
     * ends with ScrollTo(0, showBanner = false) as the last supplementary action, preceded by
     * HideBanner only when conversations exist. One conversation gives [HideBanner, ScrollTo] and
     * none gives [ScrollTo]. The mapped effects are not passed on.
     */
    private suspend fun processConnectionAction(action: ConnectionAction): ActionResult = when (val result = action.result) {
        is EventResult.Pending -> ActionResult.Ends(result = result)
        is EventResult.Resolved -> {
            val conversationList = result.value
            val accessLevel = accessLevelBuilder.build(conversationList)
            val supplementaryActions = mutableListOf<Effect>()
            if (conversationList.conversations.isNotEmpty()) {
                supplementaryActions.add(Effect.HideBanner)
            }
            supplementaryActions.add(Effect.ScrollTo(0, showBanner = false))

            ActionResult.Ends(
                result = result,
                supplementaryActions = supplementaryActions,
                newAccessLevel = accessLevel,
            )
        }
    }

    /**
     * Only a resolved result keeps the effects and resets the access level to the builder's
     * default; a pending one ends with neither.
     */
    private fun processTokenAction(action: TokenAction, effects: MutableList<Effect>) = when (val result = action.result) {
        is EventResult.Pending -> ActionResult.Ends(result = result)
        is EventResult.Resolved -> ActionResult.Ends(
            result = action.result,
            events = effects,
            newAccessLevel = accessLevelBuilder.defaultAccessLevel(),
        )
    }

    private fun buildLocaleResult(
        action: LocaleAction,
        effects: MutableList<Effect>
    ): ActionResult {
        val supplementaryActions = mutableListOf<Effect>()
        // The device locale is read once as a language tag and used both for the comparison below
        // and as the value sent in SetLocale.
        val currentLocale = localeProvider.getLocale().toLanguageTag()

        // Nothing is added for a pending result, so it ends with only the result and the effects.
        if (action.result is EventResult.Resolved) {
            val fetchedConversationList = action.result.value
            if (fetchedConversationList.conversations.isNotEmpty()) {
                // The fetched message is the last one of the first active conversation; it is null
                // when no conversation is active or that conversation has no messages.
                val fetchedLastMessage = fetchedConversationList
                    .conversations
                    .firstOrNull { it.isActive }?.messages
                    ?.lastOrNull()
                val originalLastMessage = action.conversation?.messages?.lastOrNull()
                // The active conversation's last message differs from the previously known one.
                val containsNewMessage =
                    action.conversation?.messages?.isNotEmpty() == true &&
                            fetchedLastMessage != originalLastMessage
                // A missing or empty known conversation never counts as new, whatever was fetched.
                // With known messages [a, b] and a fetched last message c, ShowError is added;
                // with a fetched last message b, nothing is. The text shown is the display name of
                // the first fetched conversation.
                if (containsNewMessage) {
                    supplementaryActions.add(
                        Effect.ShowError(
                            message = fetchedConversationList.conversations.first().displayName
                        )
                    )
                }
            }
            // The locale check runs even when the fetched list is empty, and a mismatch pushes the
            // device locale, not the fetched one: a fetched en-US against a device de-DE adds
            // SetLocale(de-DE).
            if (action.result.value.locale != currentLocale) {
                supplementaryActions.add(Effect.SetLocale(currentLocale))
            }
        }

        return ActionResult.Ends(
            result = action.result,
            events = effects,
            supplementaryActions = supplementaryActions,
        )
    }

    private fun buildSubscriptionResult(
        action: SubscriptionAction,
        effects: MutableList<Effect>
    ): ActionResult {
        val supplementaryActions = mutableListOf<Effect>()

        // ShowError carries the resolved value's display name and is added only when the
        // subscription is active; otherwise the list stays empty.
        if (action.result is EventResult.Resolved && action.isActive) {
            supplementaryActions.add(
                Effect.ShowError(
                    message = action.result.value.displayName
                )
            )
        }

        return ActionResult.Ends(
            result = action.result,
            events = effects,
            supplementaryActions = supplementaryActions,
        )
    }

    /**
     * This always continues, with ShowMessage of the action's text as the next step.
     */
    private fun buildMessageResult(
        action: MessageAction,
        effects: MutableList<Effect>
    ) = ActionResult.Continues(
        followingAction = Effect.ShowMessage(action.text),
        events = effects,
    )


    private fun buildEmptyResult(effects: MutableList<Effect>) =
        ActionResult.Ends(events = effects)

    /**
     * The typing indicator goes out only as a supplementary action; no effects are passed and the
     * result stays at the Ends default.
     */
    private fun buildTypingResult(action: TypingAction) =
        ActionResult.Ends(
            supplementaryActions = listOf(Effect.ShowTyping(action.typing))
        )

    private fun mapRealtimeState(
        action: RealtimeAction,
        effects: MutableList<Effect>
    ) = when {
        // Only CONNECTED_REALTIME continues with ShowConnected; every other state ends with the
        // effects.
        action.state == ConnectionState.CONNECTED_REALTIME -> ActionResult.Continues(
            followingAction = Effect.ShowConnected,
            events = effects,
        )

        else -> ActionResult.Ends(events = effects)
    }

    /**
     * This passes the action's own result and the mapped effects through unchanged, as
     * buildStatusResult below does.
     */
    private fun buildEventResult(
        action: EventAction,
        effects: MutableList<Effect>
    ) = ActionResult.Ends(result = action.result, events = effects)

    private fun buildStatusResult(
        action: StatusChangeAction,
        effects: MutableList<Effect>
    ) = ActionResult.Ends(result = action.result, events = effects)

    /**
     * This follows the subscription rule: ShowError with the display name is added only for a
     * resolved, linked result.
     */
    private fun buildLinkedResult(
        action: LinkAction,
        effects: MutableList<Effect>
    ) = ActionResult.Ends(
        result = action.result,
        events = effects,
        supplementaryActions = if (action.result is EventResult.Resolved && action.isLinked) {
            listOf(
                Effect.ShowError(
                    message = action.result.value.displayName
                )
            )
        } else {
            emptyList()
        }
    )
}
