/*
 * Stores and reads BoundAccount rows in the bound_accounts table through a Room RoomDatabase.
 * Writes of whole rows go through one insert adapter using INSERT OR REPLACE. Each other method
 * prepares a SQLiteStatement on a connection supplied by performSuspending or createFlow, binds
 * arguments by 1-based position, steps it and closes it in a finally block. Reads find columns by
 * name and pass the values to the BoundAccount constructor; nullable Long and String fields
 * round-trip through SQL NULL, and the Boolean is stored as 1 or 0. observeAll re-runs its query
 * whenever Room reports a change to bound_accounts, so writes made through the same db reach its
 * collectors.
 */
package com.garvonia.monitor.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class BoundAccountDao_Impl(
  private val db: RoomDatabase,
) : BoundAccountDao {
  /**
   * Holds the insert SQL and its binder for upsert to reuse. The 14 placeholders follow the column
   * list in createQuery, and bind must fill them in exactly that order.
   */
  private val insertAdapterOfBoundAccount: EntityInsertAdapter<BoundAccount> = object :
      EntityInsertAdapter<BoundAccount>() {
    // OR REPLACE means a row that clashes with an existing row on a primary or unique key makes
    // SQLite delete the old row and insert this one, instead of raising a constraint error; this
    // is what gives upsert its overwrite behaviour.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `bound_accounts` (`callbackId`,`name`,`baseUrl`,`pushUrl`,`heartbeatUrl`,`heartbeatWsUrl`,`secret`,`channelsCsv`,`boundAt`,`lastHeartbeatAt`,`lastHeartbeatOk`,`lastError`,`protocol`,`legacyPid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Positions are 1-based and match the column list above; for example, position 9 is boundAt
    // and position 14 is legacyPid, so adding a column means shifting both the SQL and these
    // indexes together.
    protected override fun bind(statement: SQLiteStatement, entity: BoundAccount) {
      statement.bindText(1, entity.callbackId)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.baseUrl)
      statement.bindText(4, entity.pushUrl)
      statement.bindText(5, entity.heartbeatUrl)
      statement.bindText(6, entity.heartbeatWsUrl)
      statement.bindText(7, entity.secret)
      statement.bindText(8, entity.channelsCsv)
      statement.bindLong(9, entity.boundAt)
      // A null lastHeartbeatAt is stored as SQL NULL rather than a number, so the readers below
      // map it back to null.
      val _tmpLastHeartbeatAt: Long? = entity.lastHeartbeatAt
      if (_tmpLastHeartbeatAt == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpLastHeartbeatAt)
      }
      // SQLite has no boolean type: true is stored as 1 and false as 0, and the readers treat any
      // non-zero value as true.
      val _tmp: Int = if (entity.lastHeartbeatOk) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      // A null lastError is stored as NULL, the same way as lastHeartbeatAt.
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpLastError)
      }
      statement.bindText(13, entity.protocol)
      statement.bindText(14, entity.legacyPid)
    }
  }

  /**
   * The flags passed to performSuspending are isReadOnly = false and inTransaction = true, so the
   * insert runs on a writable connection inside a transaction.
   */
  public override suspend fun upsert(account: BoundAccount): Unit = performSuspending(db, false,
      true) { _connection ->
    insertAdapterOfBoundAccount.insert(_connection, account)
  }

  /**
   * Emits the whole table as a list, newest boundAt first, when first collected and again after
   * each change to bound_accounts. The second argument (false) means the query itself does not run
   * in a transaction. Rows with equal boundAt have no order fixed by the SQL.
   */
  public override fun observeAll(): Flow<List<BoundAccount>> {
    val _sql: String = "SELECT * FROM bound_accounts ORDER BY boundAt DESC"
    return createFlow(db, false, arrayOf("bound_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so the column order of SELECT * does not matter; a missing
        // column throws instead of silently reading the wrong one.
        val _columnIndexOfCallbackId: Int = getColumnIndexOrThrow(_stmt, "callbackId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "baseUrl")
        val _columnIndexOfPushUrl: Int = getColumnIndexOrThrow(_stmt, "pushUrl")
        val _columnIndexOfHeartbeatUrl: Int = getColumnIndexOrThrow(_stmt, "heartbeatUrl")
        val _columnIndexOfHeartbeatWsUrl: Int = getColumnIndexOrThrow(_stmt, "heartbeatWsUrl")
        val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
        val _columnIndexOfChannelsCsv: Int = getColumnIndexOrThrow(_stmt, "channelsCsv")
        val _columnIndexOfBoundAt: Int = getColumnIndexOrThrow(_stmt, "boundAt")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "lastHeartbeatAt")
        val _columnIndexOfLastHeartbeatOk: Int = getColumnIndexOrThrow(_stmt, "lastHeartbeatOk")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfLegacyPid: Int = getColumnIndexOrThrow(_stmt, "legacyPid")
        // An empty table yields an empty list, never null.
        val _result: MutableList<BoundAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoundAccount
          val _tmpCallbackId: String
          _tmpCallbackId = _stmt.getText(_columnIndexOfCallbackId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpPushUrl: String
          _tmpPushUrl = _stmt.getText(_columnIndexOfPushUrl)
          val _tmpHeartbeatUrl: String
          _tmpHeartbeatUrl = _stmt.getText(_columnIndexOfHeartbeatUrl)
          val _tmpHeartbeatWsUrl: String
          _tmpHeartbeatWsUrl = _stmt.getText(_columnIndexOfHeartbeatWsUrl)
          val _tmpSecret: String
          _tmpSecret = _stmt.getText(_columnIndexOfSecret)
          val _tmpChannelsCsv: String
          _tmpChannelsCsv = _stmt.getText(_columnIndexOfChannelsCsv)
          val _tmpBoundAt: Long
          _tmpBoundAt = _stmt.getLong(_columnIndexOfBoundAt)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          val _tmpLastHeartbeatOk: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true; for example, 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfLastHeartbeatOk).toInt()
          _tmpLastHeartbeatOk = _tmp != 0
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpProtocol: String
          _tmpProtocol = _stmt.getText(_columnIndexOfProtocol)
          val _tmpLegacyPid: String
          _tmpLegacyPid = _stmt.getText(_columnIndexOfLegacyPid)
          // Arguments are passed in the constructor's parameter order, which must match the
          // BoundAccount declaration.
          _item = BoundAccount(_tmpCallbackId,_tmpName,_tmpBaseUrl,_tmpPushUrl,_tmpHeartbeatUrl,_tmpHeartbeatWsUrl,_tmpSecret,_tmpChannelsCsv,_tmpBoundAt,_tmpLastHeartbeatAt,_tmpLastHeartbeatOk,_tmpLastError,_tmpProtocol,_tmpLegacyPid)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as observeAll once, on a read-only connection (true) and without a
   * transaction (false), and returns a snapshot that does not update.
   */
  public override suspend fun listAll(): List<BoundAccount> {
    val _sql: String = "SELECT * FROM bound_accounts ORDER BY boundAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCallbackId: Int = getColumnIndexOrThrow(_stmt, "callbackId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "baseUrl")
        val _columnIndexOfPushUrl: Int = getColumnIndexOrThrow(_stmt, "pushUrl")
        val _columnIndexOfHeartbeatUrl: Int = getColumnIndexOrThrow(_stmt, "heartbeatUrl")
        val _columnIndexOfHeartbeatWsUrl: Int = getColumnIndexOrThrow(_stmt, "heartbeatWsUrl")
        val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
        val _columnIndexOfChannelsCsv: Int = getColumnIndexOrThrow(_stmt, "channelsCsv")
        val _columnIndexOfBoundAt: Int = getColumnIndexOrThrow(_stmt, "boundAt")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "lastHeartbeatAt")
        val _columnIndexOfLastHeartbeatOk: Int = getColumnIndexOrThrow(_stmt, "lastHeartbeatOk")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfLegacyPid: Int = getColumnIndexOrThrow(_stmt, "legacyPid")
        val _result: MutableList<BoundAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoundAccount
          val _tmpCallbackId: String
          _tmpCallbackId = _stmt.getText(_columnIndexOfCallbackId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpPushUrl: String
          _tmpPushUrl = _stmt.getText(_columnIndexOfPushUrl)
          val _tmpHeartbeatUrl: String
          _tmpHeartbeatUrl = _stmt.getText(_columnIndexOfHeartbeatUrl)
          val _tmpHeartbeatWsUrl: String
          _tmpHeartbeatWsUrl = _stmt.getText(_columnIndexOfHeartbeatWsUrl)
          val _tmpSecret: String
          _tmpSecret = _stmt.getText(_columnIndexOfSecret)
          val _tmpChannelsCsv: String
          _tmpChannelsCsv = _stmt.getText(_columnIndexOfChannelsCsv)
          val _tmpBoundAt: Long
          _tmpBoundAt = _stmt.getLong(_columnIndexOfBoundAt)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          val _tmpLastHeartbeatOk: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLastHeartbeatOk).toInt()
          _tmpLastHeartbeatOk = _tmp != 0
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpProtocol: String
          _tmpProtocol = _stmt.getText(_columnIndexOfProtocol)
          val _tmpLegacyPid: String
          _tmpLegacyPid = _stmt.getText(_columnIndexOfLegacyPid)
          _item = BoundAccount(_tmpCallbackId,_tmpName,_tmpBaseUrl,_tmpPushUrl,_tmpHeartbeatUrl,_tmpHeartbeatWsUrl,_tmpSecret,_tmpChannelsCsv,_tmpBoundAt,_tmpLastHeartbeatAt,_tmpLastHeartbeatOk,_tmpLastError,_tmpProtocol,_tmpLegacyPid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose callbackId matches, or null when there is none; LIMIT 1 means only a
   * single step is needed.
   */
  public override suspend fun get(callbackId: String): BoundAccount? {
    val _sql: String = "SELECT * FROM bound_accounts WHERE callbackId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 is the only ? placeholder, the one in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, callbackId)
        val _columnIndexOfCallbackId: Int = getColumnIndexOrThrow(_stmt, "callbackId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "baseUrl")
        val _columnIndexOfPushUrl: Int = getColumnIndexOrThrow(_stmt, "pushUrl")
        val _columnIndexOfHeartbeatUrl: Int = getColumnIndexOrThrow(_stmt, "heartbeatUrl")
        val _columnIndexOfHeartbeatWsUrl: Int = getColumnIndexOrThrow(_stmt, "heartbeatWsUrl")
        val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
        val _columnIndexOfChannelsCsv: Int = getColumnIndexOrThrow(_stmt, "channelsCsv")
        val _columnIndexOfBoundAt: Int = getColumnIndexOrThrow(_stmt, "boundAt")
        val _columnIndexOfLastHeartbeatAt: Int = getColumnIndexOrThrow(_stmt, "lastHeartbeatAt")
        val _columnIndexOfLastHeartbeatOk: Int = getColumnIndexOrThrow(_stmt, "lastHeartbeatOk")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfLegacyPid: Int = getColumnIndexOrThrow(_stmt, "legacyPid")
        val _result: BoundAccount?
        if (_stmt.step()) {
          val _tmpCallbackId: String
          _tmpCallbackId = _stmt.getText(_columnIndexOfCallbackId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpPushUrl: String
          _tmpPushUrl = _stmt.getText(_columnIndexOfPushUrl)
          val _tmpHeartbeatUrl: String
          _tmpHeartbeatUrl = _stmt.getText(_columnIndexOfHeartbeatUrl)
          val _tmpHeartbeatWsUrl: String
          _tmpHeartbeatWsUrl = _stmt.getText(_columnIndexOfHeartbeatWsUrl)
          val _tmpSecret: String
          _tmpSecret = _stmt.getText(_columnIndexOfSecret)
          val _tmpChannelsCsv: String
          _tmpChannelsCsv = _stmt.getText(_columnIndexOfChannelsCsv)
          val _tmpBoundAt: Long
          _tmpBoundAt = _stmt.getLong(_columnIndexOfBoundAt)
          val _tmpLastHeartbeatAt: Long?
          if (_stmt.isNull(_columnIndexOfLastHeartbeatAt)) {
            _tmpLastHeartbeatAt = null
          } else {
            _tmpLastHeartbeatAt = _stmt.getLong(_columnIndexOfLastHeartbeatAt)
          }
          val _tmpLastHeartbeatOk: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLastHeartbeatOk).toInt()
          _tmpLastHeartbeatOk = _tmp != 0
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpProtocol: String
          _tmpProtocol = _stmt.getText(_columnIndexOfProtocol)
          val _tmpLegacyPid: String
          _tmpLegacyPid = _stmt.getText(_columnIndexOfLegacyPid)
          _result = BoundAccount(_tmpCallbackId,_tmpName,_tmpBaseUrl,_tmpPushUrl,_tmpHeartbeatUrl,_tmpHeartbeatWsUrl,_tmpSecret,_tmpChannelsCsv,_tmpBoundAt,_tmpLastHeartbeatAt,_tmpLastHeartbeatOk,_tmpLastError,_tmpProtocol,_tmpLegacyPid)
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
   * Removes the matching row; a callbackId with no row deletes nothing and raises no error, and
   * the count of affected rows is discarded.
   */
  public override suspend fun delete(callbackId: String) {
    val _sql: String = "DELETE FROM bound_accounts WHERE callbackId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, callbackId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites only the three heartbeat status columns of one row and leaves the others unchanged.
   * An unknown callbackId updates nothing and raises no error. Passing error = null stores NULL,
   * which clears any earlier lastError.
   */
  public override suspend fun updateHeartbeat(
    callbackId: String,
    at: Long,
    ok: Boolean,
    error: String?,
  ) {
    // trimMargin strips everything up to each |; the whitespace and blank lines that remain do not
    // change the SQL.
    val _sql: String = """
        |
        |        UPDATE bound_accounts
        |        SET lastHeartbeatAt = ?, lastHeartbeatOk = ?, lastError = ?
        |        WHERE callbackId = ?
        |        
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in the order of the ? placeholders: at, ok and error for SET, then
        // callbackId for WHERE.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        // Uses the same 1/0 encoding as bind, so the readers decode it consistently.
        val _tmp: Int = if (ok) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, callbackId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces channelsCsv for one row with csv exactly as given; nothing here parses or checks it,
   * and an unknown callbackId updates nothing.
   */
  public override suspend fun updateChannels(callbackId: String, csv: String) {
    val _sql: String = "UPDATE bound_accounts SET channelsCsv = ? WHERE callbackId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, csv)
        _argIndex = 2
        _stmt.bindText(_argIndex, callbackId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list because every field binds directly as text or an
   * integer, with no type converter involved.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
