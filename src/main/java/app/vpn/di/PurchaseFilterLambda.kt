/*
 * Builds the protocol filter list from server entries. collectPurchases copies the entries, strips
 * those the type-4 check matches, and converts each remaining entry into a FilterItem, keeping the
 * original order.
 */
package app.vpn.di

import app.config.isProduction
import app.protocol.ProtocolIds
import app.servers.ServerEntry
import app.vpn.FilterItem

/**
 * Drops type 4 entries when the "amazonStore" check holds and maps the rest to
 * filter items, marking the one whose type matches the selected protocol.
 */
class PurchaseFilterLambda {
    /**
     * Both conditions must hold, so a type 4 entry is kept whenever isProduction with this
     * argument returns false.
     */
    private fun isAmazonStorePurchase(entry: ServerEntry): Boolean {
        return entry.getType() == 4 && isProduction("amazonStore")
    }

    private fun matchesPredicate(predicate: Function1<ServerEntry, Boolean>, item: ServerEntry): Boolean {
        return predicate.invoke(item)
    }

    suspend fun collectPurchases(selectedProtocol: String?, entries: MutableList<out ServerEntry>): MutableCollection<out FilterItem> {
        // The entries are copied into a new ArrayList, so removeIf leaves the caller's list
        // unchanged.
        val removeIf = ArrayList(entries)
        val predicate: (ServerEntry) -> Boolean = { isAmazonStorePurchase(it) }
        removeIf.removeIf { matchesPredicate(predicate, it) }
        val list = removeIf
        // The capacity is sized to the filtered count, because each kept entry yields exactly one
        // FilterItem.
        val arrayList = ArrayList<FilterItem>(list.size)
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val m = iterator.next()
            // A null selectedProtocol is looked up as an empty string. idOf runs once per entry,
            // and every entry whose type equals the result is marked selected.
            val isSelected = ProtocolIds.idOf(selectedProtocol ?: "") == m.getType()
            val filterItem = FilterItem(
                m.getType(),
                null,
                m.getName(),
                isSelected
            )
            arrayList.add(filterItem)
        }
        return arrayList
    }

}
