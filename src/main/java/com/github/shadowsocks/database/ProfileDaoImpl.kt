/*
 * Maps Profile objects to and from rows of the `Profile` table in a Room database. The constructor
 * builds an insert adapter and an update adapter. Both bind every Profile field to numbered SQL
 * parameters in the same column order. insert and update run those adapters through
 * performBlocking as non-read-only transactions. get and getMaxUserOrder instead prepare their own
 * read-only queries, step once and close the statement in a finally block. Booleans are stored as
 * 0/1 integers and the subscription as the number from Profile.SubscriptionType.toValue, and get
 * reverses each mapping when it rebuilds a Profile.
 */
package com.github.shadowsocks.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "RemoveRedundantQualifierName", "UnusedImport")
public class ProfileDaoImpl(
  __db: RoomDatabase,
) : Profile.Dao {
  /**
   * Database handed in by the constructor; every public method runs its SQL on a connection
   * obtained from it through performBlocking.
   */
  private val db: RoomDatabase

  /**
   * Built once in init and reused by every insert call.
   */
  private val insertionAdapter: EntityInsertAdapter<Profile>

  /**
   * Built once in init and reused by every update call.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<Profile>
  init {
    this.db = __db
    this.insertionAdapter = object : EntityInsertAdapter<Profile>() {
      // nullif turns an id of 0 into NULL, so a new Profile with id 0 lets SQLite choose the id
      // when the column is an integer primary key, while an id such as 7 is inserted as given. OR
      // ABORT makes a constraint violation fail the statement rather than replace a row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `Profile` (`id`,`name`,`host`,`remotePort`,`password`,`method`,`route`,`remoteDns`,`proxyApps`,`bypass`,`udpdns`,`ipv6`,`metered`,`individual`,`plugin`,`udpFallback`,`subscription`,`tx`,`rx`,`userOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 20 must follow the column order in createQuery exactly; changing
      // one without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Profile) {
        statement.bindLong(1, entity.id)
        val _tmpName: String? = entity.name
        // name is nullable, so a null name is stored as SQL NULL rather than as text.
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpName)
        }
        statement.bindText(3, entity.host)
        statement.bindLong(4, entity.remotePort.toLong())
        statement.bindText(5, entity.password)
        statement.bindText(6, entity.method)
        statement.bindText(7, entity.route)
        statement.bindText(8, entity.remoteDns)
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; get
        // turns any nonzero value back into true.
        val _tmp: Int = if (entity.proxyApps) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.bypass) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.udpdns) 1 else 0
        statement.bindLong(11, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.ipv6) 1 else 0
        statement.bindLong(12, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.metered) 1 else 0
        statement.bindLong(13, _tmp_4.toLong())
        statement.bindText(14, entity.individual)
        val _tmpPlugin: String? = entity.plugin
        if (_tmpPlugin == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPlugin)
        }
        // A null udpFallback is stored as NULL; any other value is stored as its Long.
        val _tmpUdpFallback: Long? = entity.udpFallback
        if (_tmpUdpFallback == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpUdpFallback)
        }
        // The subscription enum is stored as the number returned by toValue, which get converts
        // back with fromValue.
        statement.bindLong(17, Profile.SubscriptionType.toValue(entity.subscription))
        statement.bindLong(18, entity.tx)
        statement.bindLong(19, entity.rx)
        statement.bindLong(20, entity.userOrder)
      }
    }
    this.updateAdapter = object : EntityDeleteOrUpdateAdapter<Profile>() {
      // Rewrites every column, including id, of the row whose current id equals parameter 21.
      protected override fun createQuery(): String = "UPDATE OR ABORT `Profile` SET `id` = ?,`name` = ?,`host` = ?,`remotePort` = ?,`password` = ?,`method` = ?,`route` = ?,`remoteDns` = ?,`proxyApps` = ?,`bypass` = ?,`udpdns` = ?,`ipv6` = ?,`metered` = ?,`individual` = ?,`plugin` = ?,`udpFallback` = ?,`subscription` = ?,`tx` = ?,`rx` = ?,`userOrder` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Profile) {
        statement.bindLong(1, entity.id)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpName)
        }
        statement.bindText(3, entity.host)
        statement.bindLong(4, entity.remotePort.toLong())
        statement.bindText(5, entity.password)
        statement.bindText(6, entity.method)
        statement.bindText(7, entity.route)
        statement.bindText(8, entity.remoteDns)
        val _tmp: Int = if (entity.proxyApps) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.bypass) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.udpdns) 1 else 0
        statement.bindLong(11, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.ipv6) 1 else 0
        statement.bindLong(12, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.metered) 1 else 0
        statement.bindLong(13, _tmp_4.toLong())
        statement.bindText(14, entity.individual)
        val _tmpPlugin: String? = entity.plugin
        if (_tmpPlugin == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPlugin)
        }
        val _tmpUdpFallback: Long? = entity.udpFallback
        if (_tmpUdpFallback == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpUdpFallback)
        }
        statement.bindLong(17, Profile.SubscriptionType.toValue(entity.subscription))
        statement.bindLong(18, entity.tx)
        statement.bindLong(19, entity.rx)
        statement.bindLong(20, entity.userOrder)
        // The same id fills the WHERE parameter, so the row is found and its id stays unchanged;
        // if no row has that id, nothing is written.
        statement.bindLong(21, entity.id)
      }
    }
  }

  /**
   * Runs in a transaction on a writable connection and returns the rowid that insertAndReturnId
   * reports for the new row.
   */
  public override fun insert(value: Profile): Long = performBlocking(db, false, true) { _connection ->
    insertionAdapter.insertAndReturnId(_connection, value)
  }

  /**
   * Returns one more than the largest userOrder, so the values 0, 3 and 5 give 6. On an empty
   * table MAX is NULL and NULL + 1 stays NULL, so the result is null rather than 1.
   */
  public override fun getMaxUserOrder(): Long? {
    val _sql: String = "SELECT MAX(`userOrder`) + 1 FROM `Profile`"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no stored row has value.id.
   */
  public override fun update(value: Profile): Int = performBlocking(db, false, true) { _connection ->
    var _result: Int = 0
    _result += updateAdapter.handle(_connection, value)
    _result
  }

  /**
   * Returns null when no row has the given id; otherwise it builds a new Profile from the first
   * matching row.
   */
  public override fun get(id: Long): Profile? {
    val _sql: String = "SELECT * FROM `Profile` WHERE `id` = ?"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // With SELECT *, column positions are found by name, and a missing column throws rather
        // than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
        val _columnIndexOfRemotePort: Int = getColumnIndexOrThrow(_stmt, "remotePort")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
        val _columnIndexOfRemoteDns: Int = getColumnIndexOrThrow(_stmt, "remoteDns")
        val _columnIndexOfProxyApps: Int = getColumnIndexOrThrow(_stmt, "proxyApps")
        val _columnIndexOfBypass: Int = getColumnIndexOrThrow(_stmt, "bypass")
        val _columnIndexOfUdpdns: Int = getColumnIndexOrThrow(_stmt, "udpdns")
        val _columnIndexOfIpv6: Int = getColumnIndexOrThrow(_stmt, "ipv6")
        val _columnIndexOfMetered: Int = getColumnIndexOrThrow(_stmt, "metered")
        val _columnIndexOfIndividual: Int = getColumnIndexOrThrow(_stmt, "individual")
        val _columnIndexOfPlugin: Int = getColumnIndexOrThrow(_stmt, "plugin")
        val _columnIndexOfUdpFallback: Int = getColumnIndexOrThrow(_stmt, "udpFallback")
        val _columnIndexOfSubscription: Int = getColumnIndexOrThrow(_stmt, "subscription")
        val _columnIndexOfTx: Int = getColumnIndexOrThrow(_stmt, "tx")
        val _columnIndexOfRx: Int = getColumnIndexOrThrow(_stmt, "rx")
        val _columnIndexOfUserOrder: Int = getColumnIndexOrThrow(_stmt, "userOrder")
        val _result: Profile?
        if (_stmt.step()) {
          val _tmpName: String?
          val _tmpPlugin: String?
          val _tmpUdpFallback: Long?
          val _item: Profile
          _item = Profile()
          _item.id = _stmt.getLong(_columnIndexOfId)
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
            _item.name = _tmpName
          }
          _item.host = _stmt.getText(_columnIndexOfHost)
          val _tmpRemotePort: Int
          // The integer column is read as a Long and narrowed to the Int type of remotePort.
          _tmpRemotePort = _stmt.getLong(_columnIndexOfRemotePort).toInt()
          _item.remotePort = _tmpRemotePort
          _item.password = _stmt.getText(_columnIndexOfPassword)
          _item.method = _stmt.getText(_columnIndexOfMethod)
          _item.route = _stmt.getText(_columnIndexOfRoute)
          _item.remoteDns = _stmt.getText(_columnIndexOfRemoteDns)
          val _tmpProxyApps: Int
          _tmpProxyApps = _stmt.getLong(_columnIndexOfProxyApps).toInt()
          // Any nonzero stored value counts as true, matching the 1/0 encoding used by the
          // adapters.
          _item.proxyApps = _tmpProxyApps != 0
          val _tmpBypass: Int
          _tmpBypass = _stmt.getLong(_columnIndexOfBypass).toInt()
          _item.bypass = _tmpBypass != 0
          val _tmpUdpdns: Int
          _tmpUdpdns = _stmt.getLong(_columnIndexOfUdpdns).toInt()
          _item.udpdns = _tmpUdpdns != 0
          val _tmpIpv6: Int
          _tmpIpv6 = _stmt.getLong(_columnIndexOfIpv6).toInt()
          _item.ipv6 = _tmpIpv6 != 0
          val _tmpMetered: Int
          _tmpMetered = _stmt.getLong(_columnIndexOfMetered).toInt()
          _item.metered = _tmpMetered != 0
          _item.individual = _stmt.getText(_columnIndexOfIndividual)
          // A NULL plugin column becomes a null plugin, mirroring the NULL binding in the
          // adapters.
          if (_stmt.isNull(_columnIndexOfPlugin)) {
            _item.plugin = null
          } else {
            _tmpPlugin = _stmt.getText(_columnIndexOfPlugin)
            _item.plugin = _tmpPlugin
          }
          if (_stmt.isNull(_columnIndexOfUdpFallback)) {
            _item.udpFallback = null
          } else {
            _tmpUdpFallback = _stmt.getLong(_columnIndexOfUdpFallback)
            _item.udpFallback = _tmpUdpFallback
          }
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSubscription).toInt()
          // Converts the stored number back into the enum with fromValue, the inverse of toValue
          // used when writing.
          _item.subscription = Profile.SubscriptionType.fromValue(_tmp_1)
          _item.tx = _stmt.getLong(_columnIndexOfTx)
          _item.rx = _stmt.getLong(_columnIndexOfRx)
          _item.userOrder = _stmt.getLong(_columnIndexOfUserOrder)
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when a column lookup or read
        // throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns Kotlin's empty read-only list of Profile.
     */
    public fun emptyList(): List<Profile> = kotlin.collections.emptyList()
  }
}
