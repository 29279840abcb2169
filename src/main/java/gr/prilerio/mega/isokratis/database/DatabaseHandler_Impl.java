/*
 * Concrete DatabaseHandler. It builds the SQLite open helper whose callbacks create, drop, open
 * and check the single prestored_option table, registers that table for invalidation tracking, and
 * hands out one DAO. The string written into room_master_table is the same first string handed to
 * RoomOpenHelper, which compares the two when an existing file is opened. Schema problems surface
 * from onValidateSchema as a failed result that lists the expected and found table.
 */
package gr.prilerio.mega.isokratis.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseHandler_Impl extends DatabaseHandler {
  private volatile PrestoredOptionDao _prestoredOptionDao;
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mId is the TEXT primary key and cannot be null, and title is a non-null INTEGER.
        // category_id and state are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `prestored_option` (`mId` TEXT NOT NULL, `category_id` TEXT, `title` INTEGER NOT NULL, `state` TEXT, PRIMARY KEY(`mId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row in the master table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9e0bf6cfd1d5313219c37ba24154f9a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the table is dropped, each registered callback is told about the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `prestored_option`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before user callbacks
        // run, so those callbacks already see an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected columns: name, type, not-null flag and primary key position, which
        // is 1 for mId and 0 for the rest. These are compared with what TableInfo.read finds. Any
        // difference, including a missing table, returns an invalid result carrying both
        // descriptions.
        final HashMap<String, TableInfo.Column> _columnsPrestoredOption = new HashMap<>(4);
        _columnsPrestoredOption.put("mId", new TableInfo.Column("mId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrestoredOption.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrestoredOption.put("title", new TableInfo.Column("title", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrestoredOption.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrestoredOption = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesPrestoredOption = new HashSet<>(0);
        final TableInfo _infoPrestoredOption = new TableInfo("prestored_option", _columnsPrestoredOption, _foreignKeysPrestoredOption, _indicesPrestoredOption);
        final TableInfo _existingPrestoredOption = TableInfo.read(_db, "prestored_option");
        if (! _infoPrestoredOption.equals(_existingPrestoredOption)) {
          return new RoomOpenHelper.ValidationResult(false, "prestored_option(gr.prilerio.mega.isokratis.model.PreStoredOption).\n"
                  + " Expected:\n" + _infoPrestoredOption + "\n"
                  + " Found:\n" + _existingPrestoredOption);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d9e0bf6cfd1d5313219c37ba24154f9a", "386a125109a2ddcf492b5932162cb667");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so prestored_option is the only tracked table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "prestored_option");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread even though queries are allowed there. Rows are deleted in
    // a transaction. The finally block then checkpoints the WAL and runs VACUUM only when no outer
    // transaction is open, since SQLite rejects VACUUM inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `prestored_option`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converters the DAO implementation needs, keyed by the DAO interface.
    _typeConvertersMap.put(PrestoredOptionDao.class, PrestoredOptionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PrestoredOptionDao prestoredOptionDao() {
    // Double-checked lazy init on a volatile field gives one DAO per database. Later calls skip
    // the lock.
    if (_prestoredOptionDao != null) {
      return _prestoredOptionDao;
    } else {
      synchronized(this) {
        if(_prestoredOptionDao == null) {
          _prestoredOptionDao = new PrestoredOptionDao_Impl(this);
        }
        return _prestoredOptionDao;
      }
    }
  }
}
