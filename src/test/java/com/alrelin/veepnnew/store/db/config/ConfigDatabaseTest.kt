/*
 * Checks the config DAO on the database built for the test application. processList replaces all
 * stored regions and their servers. Queries filter by region and online flag. updateLoad,
 * deleteById and count act on single servers.
 */
package com.alrelin.veepnnew.store.db.config

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.vpn.config.ConfigItemWgDBV2
import app.vpn.config.ConfigWg
import app.vpn.config.ConfigWgWithItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigDatabaseTest {

    private fun item(id: Int, region: String, online: Int) =
        ConfigItemWgDBV2(id, region, "conf$id", listOf("1.1.1.1"), "s$id.example", "10.0.0.$id", online)

    @Test
    fun syncReplacesStoredServersAndQueriesOnlineOnes() = runBlocking(Dispatchers.IO) {
        val dao = ConfigDatabase.getDatabase(ApplicationProvider.getApplicationContext()).wgDao()
        dao.processList(listOf(ConfigWgWithItems(ConfigWg("de"), listOf(item(1, "de", 1), item(2, "de", 0)))))
        dao.processList(listOf(
            ConfigWgWithItems(ConfigWg("nl"), listOf(item(3, "nl", 1))),
            ConfigWgWithItems(ConfigWg("us"), listOf(item(4, "us", 0))),
        ))
        // The second processList replaced the first, so de is gone.
        assertEquals(listOf("nl", "us"), dao.items.map { it.config.region })
        assertEquals(2, dao.loadPending())
        assertEquals(listOf(item(3, "nl", 1)), dao.queryByKind("nl", 1)!!.items)
        // us has no online server, so the query returns null rather than an empty group.
        assertNull(dao.queryByKind("us", 1))
        // an online report brings the server into the online query
        dao.updateLoad(4, 1)
        assertEquals(listOf(item(4, "us", 1)), dao.queryByKind("us", 1)!!.items)
        dao.deleteById(3)
        // After server 3 is deleted, count() reads 1.
        assertEquals(1, dao.count())
    }
}
