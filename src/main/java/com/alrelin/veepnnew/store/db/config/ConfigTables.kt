/*
 * Runs hand-written SQL on a Room database for one pair of tables named at construction. One is a
 * region table with a single `region` column; the other is an items table whose `parentRegion`
 * names a region. The read lambda turns a fetched row into T, and write turns T back into column
 * values, with dns kept as a JSON array of strings. Reads pass isReadOnly true to performBlocking
 * or performSuspending; writes pass false and run in a transaction. ConfigDao wraps one
 * ConfigTables with a grouping function, so every DAO shares the same members.
 */
package com.alrelin.veepnnew.store.db.config

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.serialization.json.Json

/**
 * The queries that the four config DAOs share: each protocol has a region table and an items
 * table of the same shape (see ConfigDatabase_Impl). [T] is the protocol's item row.
 */
class ConfigTables<T>(
    private val db: RoomDatabase,
    private val table: String,
    private val itemTable: String,
    private val read: (Int?, String, String?, List<String>?, String?, String?, Int?) -> T,
    private val write: (T) -> Array<Any?>,
) {
    /** Every region with its items, or only [region]; regions in their stored order. */
    fun <G> load(region: String?, group: (String, List<T>) -> G): List<G> =
        performBlocking(db, true, true) { connection ->
            val sql = "SELECT `region` FROM `$table`" + if (region == null) "" else " WHERE `region` = ?"
            // The region list is read to the end before any items query starts. The whole method
            // runs in one read transaction, so regions and items come from the same state.
            val regions = connection.prepare(sql).use { statement ->
                if (region != null) statement.bindText(1, region)
                buildList { while (statement.step()) add(statement.getText(0)) }
            }
            // One items query runs per region: three regions cost four statements, and region "a"
            // with two rows becomes group("a", those two rows).
            regions.map { group(it, items(connection, it)) }
        }

    fun items(connection: SQLiteConnection, region: String?): List<T> {
        val sql = "SELECT `id`, `parentRegion`, `config`, `dns`, `domain`, `ipv4`, `onlineStatus` FROM `$itemTable`" +
            if (region == null) "" else " WHERE `parentRegion` = ?"
        return connection.prepare(sql).use { s ->
            if (region != null) s.bindText(1, region)
            buildList {
                while (s.step()) {
                    // Columns are passed in read's parameter order. A NULL id or onlineStatus
                    // becomes null, and a dns value such as ["x","y"] becomes a two-item list.
                    add(read(s.intOrNull(0), s.getText(1), s.textOrNull(2),
                        s.textOrNull(3)?.let { Json.decodeFromString<List<String>>(it) },
                        s.textOrNull(4), s.textOrNull(5), s.intOrNull(6)))
                }
            }
        }
    }

    suspend fun allItems(): List<T> = performSuspending(db, true, false) { items(it, null) }

    /**
     * Defaults to the region table; COUNT(*) always yields one row, so an empty table gives 0.
     */
    suspend fun count(countedTable: String = table): Int = performSuspending(db, true, false) { connection ->
        connection.prepare("SELECT COUNT(*) FROM `$countedTable`").use { it.step(); it.getLong(0).toInt() }
    }

    suspend fun execute(sql: String, vararg args: Any?) = performSuspending(db, false, true) { connection ->
        connection.prepare(sql).use { it.bindAll(args); it.step() }
        // Makes execute return Unit instead of the Boolean from step().
        Unit
    }

    suspend fun <R : Any> insertRegions(adapter: EntityInsertAdapter<R>, regions: List<R>) =
        performSuspending(db, false, true) { adapter.insert(it, regions) }

    /**
     * One statement is reused for every region; OR REPLACE makes a repeated region overwrite its
     * row instead of failing.
     */
    suspend fun insertRegions(regions: List<String>) = performSuspending(db, false, true) { connection ->
        connection.prepare("INSERT OR REPLACE INTO `$table` (`region`) VALUES (?)").use { s ->
            regions.forEach { s.bindText(1, it); s.step(); s.reset() }
        }
    }

    suspend fun insertItems(rows: List<T>) = performSuspending(db, false, true) { connection ->
        connection.prepare(
            "INSERT OR REPLACE INTO `$itemTable` (`id`,`parentRegion`,`config`,`dns`,`domain`,`ipv4`,`onlineStatus`) VALUES (?,?,?,?,?,?,?)"
        ).use { s ->
            rows.forEach { row ->
                val values = write(row)
                // Index 3 is dns, so write must put a List or null there. The list is stored as a
                // JSON array of its elements' strings, matching how items decodes it.
                values[3] = (values[3] as List<*>?)?.let { Json.encodeToString(it.map { dns -> dns.toString() }) }
                s.bindAll(values); s.step(); s.reset(); s.clearBindings()
            }
        }
    }

    suspend fun clearItems() = execute("DELETE FROM `$itemTable`")

    suspend fun clearRegions() = execute("DELETE FROM `$table`")

    /** The load a server reports is its online status, the column that queryByKind filters on. */
    suspend fun updateLoad(serverId: Int, load: Int) =
        execute("UPDATE `$itemTable` SET `onlineStatus` = ? WHERE `id` = ?", load, serverId)

    suspend fun deleteItem(id: Int) = execute("DELETE FROM `$itemTable` WHERE `id` = ?", id)

    /**
     * SQLite parameters start at 1; an Int binds as a long, null as NULL, and anything else as its
     * toString text.
     */
    private fun SQLiteStatement.bindAll(values: Array<out Any?>) = values.forEachIndexed { i, v ->
        when (v) {
            null -> bindNull(i + 1)
            is Int -> bindLong(i + 1, v.toLong())
            else -> bindText(i + 1, v.toString())
        }
    }

    private fun SQLiteStatement.intOrNull(i: Int) = if (isNull(i)) null else getLong(i).toInt()

    private fun SQLiteStatement.textOrNull(i: Int) = if (isNull(i)) null else getText(i)
}

/** The members that the four config DAOs answer alike from their [tables]; [group] makes a region's entry of its items. */
abstract class ConfigDao<T, G>(protected val tables: ConfigTables<T>, protected val group: (String, List<T>) -> G) {

    val items get() = tables.load(null, group)

    fun findEntry(tag: String) = tables.load(tag, group).firstOrNull()

    suspend fun updateItems(items: List<T>) = tables.insertItems(items)

    /**
     * Counts rows in the region table, not the items.
     */
    suspend fun loadPending(): Int = tables.count()

    /**
     * prepareSync empties only the items table, and commitSync below empties only the regions.
     */
    suspend fun prepareSync() = tables.clearItems()

    suspend fun commitSync() = tables.clearRegions()

    suspend fun updateLoad(serverId: Int, load: Int) = tables.updateLoad(serverId, load)
}
