/*
 * Runs each PushOutboxDao call on the given RoomDatabase through performSuspending. pending opens
 * a read-only connection, while the insert, the update, the resets and clearAll run as write
 * transactions. Each method prepares its SQL, binds parameters by 1-based position, steps, and
 * closes the statement in finally, so the statement is released even when a step throws. Both
 * SELECT paths share readRows. observeRecent wraps readRows in a flow tied to the push_outbox
 * table, so writes through the other methods make it emit again.
 */
package com.garvonia.monitor.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps PushOutbox rows of push_outbox to and from SQLite through Room's statement API.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class PushOutboxDao_Impl(
  private val db: RoomDatabase,
) : PushOutboxDao {
  /**
   * Built once per DAO and reused by every insertIgnore call; its INSERT text and the bind below
   * must keep the same column order.
   */
  private val insertAdapterOfPushOutbox: EntityInsertAdapter<PushOutbox> = object :
      EntityInsertAdapter<PushOutbox>() {
    // OR IGNORE skips a row that clashes on the unique (rawKey, callbackId) index; nullif(?, 0)
    // lets SQLite assign the id of a new row.
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `push_outbox` (`id`,`rawKey`,`callbackId`,`channel`,`price`,`title`,`templateId`,`status`,`attempts`,`lastError`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PushOutbox) {
      // Position n binds the n-th column of the INSERT list, so swapping two lines here writes
      // values into the wrong columns; attempts is widened from Int to Long for binding.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.rawKey)
      statement.bindText(3, entity.callbackId)
      statement.bindText(4, entity.channel)
      statement.bindText(5, entity.price)
      statement.bindText(6, entity.title)
      statement.bindText(7, entity.templateId)
      statement.bindText(8, entity.status)
      statement.bindLong(9, entity.attempts.toLong())
      // lastError is the only nullable field, so it is the only one that needs an explicit
      // bindNull.
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpLastError)
      }
      statement.bindLong(11, entity.createdAt)
      statement.bindLong(12, entity.updatedAt)
    }
  }

  /**
   * A skipped row reports -1 instead of a new id.
   */
  public override suspend fun insertIgnore(item: PushOutbox): Long = performSuspending(db, false,
      true) { _connection ->
    insertAdapterOfPushOutbox.insertAndReturnId(_connection, item)
  }

  /**
   * Returns pending rows in ascending id order, so rows come back in the order SQLite assigned
   * their ids; an outbox with nothing pending gives an empty list.
   */
  public override suspend fun pending(): List<PushOutbox> {
    val _sql: String = "SELECT * FROM push_outbox WHERE status = 'pending' ORDER BY id"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Re-runs the query whenever push_outbox is written and emits the full list each time.
   */
  public override fun observeRecent(): Flow<List<PushOutbox>> {
    val _sql: String = "SELECT * FROM push_outbox ORDER BY createdAt DESC, id DESC"
    // The false argument runs each re-query outside a transaction; the table array names what the
    // invalidation tracker watches to trigger a re-run.
    return createFlow(db, false, arrayOf("push_outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateResult(
    id: Long,
    status: String,
    attempts: Int,
    error: String?,
    now: Long,
  ) {
    // No changed-row count is read here, so an id with no row passes silently; the five bindings
    // below follow the five placeholders in this text.
    val _sql: String = "UPDATE push_outbox SET status = ?, attempts = ?, lastError = ?, updatedAt = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, status)
        _stmt.bindLong(2, attempts.toLong())
        // A null error writes NULL, which clears any earlier lastError on that row.
        if (error == null) {
          _stmt.bindNull(3)
        } else {
          _stmt.bindText(3, error)
        }
        _stmt.bindLong(4, now)
        _stmt.bindLong(5, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun resetForRetry(id: Long, now: Long): Int {
    val _sql: String = "UPDATE push_outbox SET status = 'pending', attempts = 0, updatedAt = ? WHERE id = ? AND status = 'failed'"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, now)
        _stmt.bindLong(2, id)
        _stmt.step()
        // getTotalChangedRows reads the change count of the statement just stepped on this
        // connection: 1 when the id was a failed row, and 0 when the id is missing or the row has
        // any other status.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun resetAllFailed(now: Long): Int {
    val _sql: String = "UPDATE push_outbox SET status = 'pending', attempts = 0, updatedAt = ? WHERE status = 'failed'"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, now)
        _stmt.step()
        // Counts every row moved back to pending, e.g. three failed rows give 3 and an outbox with
        // none gives 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll() {
    // Removes every row in every status; a collector of observeRecent then receives an empty list.
    val _sql: String = "DELETE FROM push_outbox"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row of a SELECT * statement; columns are looked up by name.
   */
  private fun readRows(_stmt: SQLiteStatement): List<PushOutbox> {
    // Columns are resolved once before the loop and by name, so the physical column order of
    // SELECT * does not matter; a missing column throws instead of reading the wrong one.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfRawKey: Int = getColumnIndexOrThrow(_stmt, "rawKey")
    val _columnIndexOfCallbackId: Int = getColumnIndexOrThrow(_stmt, "callbackId")
    val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
    val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
    val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: MutableList<PushOutbox> = mutableListOf()
    // step returns true while a row is available and false past the last one, so a query with no
    // rows gives an empty list.
    while (_stmt.step()) {
      // attempts comes back as a Long and is narrowed to Int; lastError is checked with isNull
      // first because it is the only column that may hold NULL.
      _result.add(
        PushOutbox(
          id = _stmt.getLong(_columnIndexOfId),
          rawKey = _stmt.getText(_columnIndexOfRawKey),
          callbackId = _stmt.getText(_columnIndexOfCallbackId),
          channel = _stmt.getText(_columnIndexOfChannel),
          price = _stmt.getText(_columnIndexOfPrice),
          title = _stmt.getText(_columnIndexOfTitle),
          templateId = _stmt.getText(_columnIndexOfTemplateId),
          status = _stmt.getText(_columnIndexOfStatus),
          attempts = _stmt.getLong(_columnIndexOfAttempts).toInt(),
          lastError = if (_stmt.isNull(_columnIndexOfLastError)) null else _stmt.getText(_columnIndexOfLastError),
          createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
          updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        ),
      )
    }
    return _result
  }

  public companion object {
    /**
     * Empty because every PushOutbox field is a String, Long or Int that SQLite stores without a
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
