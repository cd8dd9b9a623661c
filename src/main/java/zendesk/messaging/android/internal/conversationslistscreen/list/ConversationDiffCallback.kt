/*
 * DiffUtil callback that matches conversation entries by id and treats a matched entry as
 * unchanged only when it is fully equal.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import androidx.recyclerview.widget.DiffUtil

import zendesk.core.ui.android.internal.model.ConversationEntry

/**
 * Calculates the differences between two lists of [ConversationEntry].
 */
internal object ConversationDiffCallback : DiffUtil.ItemCallback<ConversationEntry>() {
    /**
     * Matching by id lets an entry whose content changed be updated in place, not removed and
     * reinserted.
     */
    override fun areItemsTheSame(oldItem: ConversationEntry, newItem: ConversationEntry): Boolean =
        oldItem.id == newItem.id

    /**
     * Uses equals on ConversationEntry, so any differing property triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: ConversationEntry, newItem: ConversationEntry): Boolean =
        oldItem == newItem
}
