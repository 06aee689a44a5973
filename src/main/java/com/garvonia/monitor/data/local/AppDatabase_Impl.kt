/*
 * Implements AppDatabase on Room over three tables: notification_events, bound_accounts and
 * push_outbox. It supplies an open delegate that creates, drops and validates those tables, an
 * invalidation tracker over them, and DAO instances that are built lazily and bound to this
 * database. When the file is opened, createAllTables builds a fresh schema, while onValidateSchema
 * compares each expected table with what SQLite reports and stops at the first mismatch. The three
 * table names are repeated in createAllTables, dropAllTables, onValidateSchema, the tracker and
 * clearAllTables, so a schema change must update all of them together.
 */
package com.garvonia.monitor.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so even concurrent first calls to notificationDao()
   * create one NotificationDao_Impl, and later calls reuse it.
   */
  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  /**
   * Built once on first boundAccountDao() call, the same way as the notification DAO.
   */
  private val _boundAccountDao: Lazy<BoundAccountDao> = lazy {
    BoundAccountDao_Impl(this)
  }

  /**
   * Built once on first pushOutboxDao() call and shared by every caller afterwards.
   */
  private val _pushOutboxDao: Lazy<PushOutboxDao> = lazy {
    PushOutboxDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 6 is compared with the version stored in the file; the first string here is
    // also written into room_master_table by createAllTables, so the two copies must stay
    // identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "4baa0d49880c9966b019bb16f5a4bed0", "7927f8b61c3d2176c83f205e872a219d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // id autoincrements, so a deleted row's id is never handed out again; amountHint is the
        // only nullable column, and matched is kept as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `appLabel` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `ticker` TEXT NOT NULL, `postedAt` INTEGER NOT NULL, `channelHint` TEXT NOT NULL, `amountHint` TEXT, `rawKey` TEXT NOT NULL, `matched` INTEGER NOT NULL, `matchStatus` TEXT NOT NULL, `matchReason` TEXT NOT NULL)")
        // Keyed by the callbackId text rather than a generated id, so a second row with the same
        // callbackId violates the primary key; lastHeartbeatAt and lastError are the nullable
        // columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bound_accounts` (`callbackId` TEXT NOT NULL, `name` TEXT NOT NULL, `baseUrl` TEXT NOT NULL, `pushUrl` TEXT NOT NULL, `heartbeatUrl` TEXT NOT NULL, `heartbeatWsUrl` TEXT NOT NULL, `secret` TEXT NOT NULL, `channelsCsv` TEXT NOT NULL, `boundAt` INTEGER NOT NULL, `lastHeartbeatAt` INTEGER, `lastHeartbeatOk` INTEGER NOT NULL, `lastError` TEXT, `protocol` TEXT NOT NULL, `legacyPid` TEXT NOT NULL, PRIMARY KEY(`callbackId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `push_outbox` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rawKey` TEXT NOT NULL, `callbackId` TEXT NOT NULL, `channel` TEXT NOT NULL, `price` TEXT NOT NULL, `title` TEXT NOT NULL, `templateId` TEXT NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        // A unique index on (rawKey, callbackId) means a second outbox row for the same pair
        // violates the constraint; whether that fails or is skipped depends on the insert's
        // conflict strategy.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_push_outbox_rawKey_callbackId` ON `push_outbox` (`rawKey`, `callbackId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row at this id, overwriting the stored hash if table
        // creation runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4baa0d49880c9966b019bb16f5a4bed0')")
      }

      // Drops only the three entity tables; push_outbox's unique index goes with it, because
      // SQLite removes a table's indices when the table is dropped.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `notification_events`")
        connection.execSQL("DROP TABLE IF EXISTS `bound_accounts`")
        connection.execSQL("DROP TABLE IF EXISTS `push_outbox`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up invalidation tracking on each opened connection, so observers of the three
        // tables are notified after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration so that FTS sync triggers don't fire while migrations rewrite
        // tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the live one, and returns a failing
      // result naming the first table that differs; success needs all three to match. Column
      // arguments are name, SQL type, not-null flag, primary-key position (1 for the key column, 0
      // otherwise), default value and origin. For example, if an existing file had amountHint
      // declared NOT NULL, the not-null flags would differ, equals would fail, and the message
      // would print both shapes.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsNotificationEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("packageName", TableInfo.Column("packageName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("appLabel", TableInfo.Column("appLabel", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("body", TableInfo.Column("body", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("ticker", TableInfo.Column("ticker", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("postedAt", TableInfo.Column("postedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("channelHint", TableInfo.Column("channelHint", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("amountHint", TableInfo.Column("amountHint", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("rawKey", TableInfo.Column("rawKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("matched", TableInfo.Column("matched", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("matchStatus", TableInfo.Column("matchStatus", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEvents.put("matchReason", TableInfo.Column("matchReason", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // These empty sets declare that notification_events has no foreign keys and no indices.
        val _foreignKeysNotificationEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationEvents: TableInfo = TableInfo("notification_events",
            _columnsNotificationEvents, _foreignKeysNotificationEvents, _indicesNotificationEvents)
        // Reads the table's actual columns, keys and indices from the open connection.
        val _existingNotificationEvents: TableInfo = read(connection, "notification_events")
        if (!_infoNotificationEvents.equals(_existingNotificationEvents)) {
          // The message names the table and its entity class, then lists the Expected and Found
          // table descriptions; trimMargin removes the leading '|' margins.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |notification_events(com.garvonia.monitor.data.local.NotificationEvent).
              | Expected:
              |""".trimMargin() + _infoNotificationEvents + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationEvents)
        }
        // callbackId has primary-key position 1, matching the PRIMARY KEY clause of the CREATE
        // statement for bound_accounts.
        val _columnsBoundAccounts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoundAccounts.put("callbackId", TableInfo.Column("callbackId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("baseUrl", TableInfo.Column("baseUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("pushUrl", TableInfo.Column("pushUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("heartbeatUrl", TableInfo.Column("heartbeatUrl", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("heartbeatWsUrl", TableInfo.Column("heartbeatWsUrl", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("secret", TableInfo.Column("secret", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("channelsCsv", TableInfo.Column("channelsCsv", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("boundAt", TableInfo.Column("boundAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Not-null is false here because lastHeartbeatAt can be NULL in the table.
        _columnsBoundAccounts.put("lastHeartbeatAt", TableInfo.Column("lastHeartbeatAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("lastHeartbeatOk", TableInfo.Column("lastHeartbeatOk", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // lastError is also nullable, and every other bound_accounts column must be NOT NULL for
        // validation to pass.
        _columnsBoundAccounts.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("protocol", TableInfo.Column("protocol", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoundAccounts.put("legacyPid", TableInfo.Column("legacyPid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // bound_accounts declares no foreign keys and no indices.
        val _foreignKeysBoundAccounts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBoundAccounts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBoundAccounts: TableInfo = TableInfo("bound_accounts", _columnsBoundAccounts,
            _foreignKeysBoundAccounts, _indicesBoundAccounts)
        val _existingBoundAccounts: TableInfo = read(connection, "bound_accounts")
        if (!_infoBoundAccounts.equals(_existingBoundAccounts)) {
          // Reports the bound_accounts mismatch in the same Expected/Found layout and skips
          // checking push_outbox.
          return RoomOpenDelegate.ValidationResult(false, """
              |bound_accounts(com.garvonia.monitor.data.local.BoundAccount).
              | Expected:
              |""".trimMargin() + _infoBoundAccounts + """
              |
              | Found:
              |""".trimMargin() + _existingBoundAccounts)
        }
        // Only push_outbox declares an index, and its columns follow the same not-null and
        // primary-key rules as the other tables.
        val _columnsPushOutbox: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPushOutbox.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("rawKey", TableInfo.Column("rawKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("callbackId", TableInfo.Column("callbackId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("channel", TableInfo.Column("channel", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("price", TableInfo.Column("price", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("templateId", TableInfo.Column("templateId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // lastError is the only nullable outbox column, so a not-null flag of false must match its
        // CREATE statement.
        _columnsPushOutbox.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPushOutbox.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPushOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPushOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
        // The name, the unique flag, the column order (rawKey, callbackId) and both ASC orders
        // must equal the index created in createAllTables, or validation fails on push_outbox.
        _indicesPushOutbox.add(TableInfo.Index("index_push_outbox_rawKey_callbackId", true,
            listOf("rawKey", "callbackId"), listOf("ASC", "ASC")))
        val _infoPushOutbox: TableInfo = TableInfo("push_outbox", _columnsPushOutbox,
            _foreignKeysPushOutbox, _indicesPushOutbox)
        val _existingPushOutbox: TableInfo = read(connection, "push_outbox")
        if (!_infoPushOutbox.equals(_existingPushOutbox)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |push_outbox(com.garvonia.monitor.data.local.PushOutbox).
              | Expected:
              |""".trimMargin() + _infoPushOutbox + """
              |
              | Found:
              |""".trimMargin() + _existingPushOutbox)
        }
        // All three tables matched, so the result is valid and carries no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table map and the view map are empty because this schema has no FTS tables and no
   * views; the three listed tables are the only ones observers can watch.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "notification_events",
        "bound_accounts", "push_outbox")
  }

  public override fun clearAllTables() {
    // Deletes every row from the three tables and keeps their schema.
    super.performClear(false, "notification_events", "bound_accounts", "push_outbox")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation reports, so Room
   * knows which converters each DAO relies on.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BoundAccountDao::class, BoundAccountDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PushOutboxDao::class, PushOutboxDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty, so no auto-migration specs are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No auto-migrations are defined, so any version change must be handled by migrations supplied
    // elsewhere or rejected.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the single lazily built DAO held by this database instance.
   */
  public override fun notificationDao(): NotificationDao = _notificationDao.value

  public override fun boundAccountDao(): BoundAccountDao = _boundAccountDao.value

  public override fun pushOutboxDao(): PushOutboxDao = _pushOutboxDao.value
}
