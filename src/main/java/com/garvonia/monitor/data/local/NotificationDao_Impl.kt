/*
 * Stores and reads NotificationEvent rows in the notification_events table through the Room SQLite
 * driver API. The constructor builds one insert adapter, and every later insert call reuses it.
 * Each write runs through performSuspending as a writing transaction. Each read prepares a
 * statement, steps through it and closes it in a finally block. observeAll returns a Flow that
 * runs its query again whenever notification_events changes, so insert and clearAll both cause new
 * emissions. The shared state is the database handle and the adapter, both set once in init.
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

@Suppress("ktlint:standard:class-signature")
class NotificationDao_Impl(
  __db: RoomDatabase,
) : NotificationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNotificationEvent: EntityInsertAdapter<NotificationEvent>

  init {
    this.__db = __db
    this.__insertAdapterOfNotificationEvent =
      object : EntityInsertAdapter<NotificationEvent>() {
        // INSERT OR IGNORE skips a row that breaks a constraint instead of failing, so an event
        // that reuses an existing id is dropped. The rawKey index is not unique, so repeated
        // rawKey values are still stored. nullif(?, 0) turns id 0 into NULL so SQLite assigns the
        // next rowid: an event built with id = 0 gets a fresh id, while id = 7 is stored as 7.
        protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `notification_events` (`id`,`packageName`,`appLabel`,`title`,`body`,`ticker`,`postedAt`,`channelHint`,`amountHint`,`rawKey`,`matched`,`matchStatus`,`matchReason`) VALUES (" +
            "nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

        // Binds fields by position in the same order as the column list above; changing one
        // without the other writes values into the wrong columns.
        protected override fun bind(
          statement: SQLiteStatement,
          entity: NotificationEvent,
        ) {
          statement.bindLong(1, entity.id)
          statement.bindText(2, entity.packageName)
          statement.bindText(3, entity.appLabel)
          statement.bindText(4, entity.title)
          statement.bindText(5, entity.body)
          statement.bindText(6, entity.ticker)
          statement.bindLong(7, entity.postedAt)
          statement.bindText(8, entity.channelHint)
          // amountHint is the only nullable field, so only it needs the bindNull branch.
          val _tmpAmountHint = entity.amountHint
          if (_tmpAmountHint == null) {
            statement.bindNull(9)
          } else {
            statement.bindText(9, _tmpAmountHint)
          }
          statement.bindText(10, entity.rawKey)
          // SQLite has no boolean type, so matched is stored as 1 or 0, and observeAll reads any
          // nonzero value back as true.
          val _tmp = if (entity.matched) 1L else 0L
          statement.bindLong(11, _tmp)
          statement.bindText(12, entity.matchStatus)
          statement.bindText(13, entity.matchReason)
        }
      }
  }

  /**
   * Runs as a writing call inside a transaction (false = not read-only, true = in transaction) and
   * returns the row id that the adapter reports for the insert.
   */
  override suspend fun insert(event: NotificationEvent): Long =
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfNotificationEvent.insertAndReturnId(_connection, event)
    }

  override fun observeAll(): Flow<List<NotificationEvent>> {
    val _sql = "SELECT * FROM notification_events ORDER BY postedAt DESC"
    // createFlow watches notification_events and runs this block again after each change to that
    // table, emitting a new list each time; false means the query runs outside a transaction.
    return createFlow(__db, false, arrayOf("notification_events")) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, before any row is read, so SELECT *
        // still maps correctly if the column order changes; a missing column throws instead of
        // reading the wrong data.
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppLabel = getColumnIndexOrThrow(_stmt, "appLabel")
        val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBody = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfTicker = getColumnIndexOrThrow(_stmt, "ticker")
        val _columnIndexOfPostedAt = getColumnIndexOrThrow(_stmt, "postedAt")
        val _columnIndexOfChannelHint = getColumnIndexOrThrow(_stmt, "channelHint")
        val _columnIndexOfAmountHint = getColumnIndexOrThrow(_stmt, "amountHint")
        val _columnIndexOfRawKey = getColumnIndexOrThrow(_stmt, "rawKey")
        val _columnIndexOfMatched = getColumnIndexOrThrow(_stmt, "matched")
        val _columnIndexOfMatchStatus = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfMatchReason = getColumnIndexOrThrow(_stmt, "matchReason")
        val _result = mutableListOf<NotificationEvent>()
        // Each step moves to the next row, newest postedAt first; an empty table never enters the
        // loop and emits an empty list.
        while (_stmt.step()) {
          val _item: NotificationEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppLabel: String
          _tmpAppLabel = _stmt.getText(_columnIndexOfAppLabel)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpTicker: String
          _tmpTicker = _stmt.getText(_columnIndexOfTicker)
          val _tmpPostedAt: Long
          _tmpPostedAt = _stmt.getLong(_columnIndexOfPostedAt)
          val _tmpChannelHint: String
          _tmpChannelHint = _stmt.getText(_columnIndexOfChannelHint)
          // NULL is checked before getText, so a stored NULL amountHint comes back as null.
          val _tmpAmountHint: String?
          if (_stmt.isNull(_columnIndexOfAmountHint)) {
            _tmpAmountHint = null
          } else {
            _tmpAmountHint = _stmt.getText(_columnIndexOfAmountHint)
          }
          val _tmpRawKey: String
          _tmpRawKey = _stmt.getText(_columnIndexOfRawKey)
          val _tmpMatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMatched).toInt()
          _tmpMatched = _tmp != 0
          val _tmpMatchStatus: String
          _tmpMatchStatus = _stmt.getText(_columnIndexOfMatchStatus)
          val _tmpMatchReason: String
          _tmpMatchReason = _stmt.getText(_columnIndexOfMatchReason)
          _item =
            NotificationEvent(
              id = _tmpId,
              packageName = _tmpPackageName,
              appLabel = _tmpAppLabel,
              title = _tmpTitle,
              body = _tmpBody,
              ticker = _tmpTicker,
              postedAt = _tmpPostedAt,
              channelHint = _tmpChannelHint,
              amountHint = _tmpAmountHint,
              rawKey = _tmpRawKey,
              matched = _tmpMatched,
              matchStatus = _tmpMatchStatus,
              matchReason = _tmpMatchReason,
            )
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Read-only and outside a transaction (true, false). A count above zero shows the key is already
   * stored: three stored events sharing a rawKey return 3, and an unseen key returns 0.
   */
  override suspend fun countByRawKey(rawKey: String): Int =
    performSuspending(__db, true, false) { _connection ->
      val _sql = "SELECT COUNT(*) FROM notification_events WHERE rawKey = ?"
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, rawKey)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so the else branch only covers a step
        // that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }

  /**
   * Deletes every row in one writing transaction; because the table changes, observeAll collectors
   * then get an empty list.
   */
  override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection ->
      val _sql = "DELETE FROM notification_events"
      val _stmt = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE, which returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to a SQLite integer or text value,
     * with Boolean handled inline, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
