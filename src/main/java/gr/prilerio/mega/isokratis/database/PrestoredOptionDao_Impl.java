/*
 * Reads and writes preset option rows of the prestored_option table through Room. It maps each
 * row's mId, category_id, title and state columns to a PreStoredOption and back. The constructor
 * builds the insert, update and delete statements once, and every call reuses them; queries are
 * taken from Room's statement pool on each call. Each write runs in its own transaction, and each
 * read closes its cursor and returns its statement to the pool in a finally block. The state
 * object passes through DatabaseConverters as text in both directions.
 */
package gr.prilerio.mega.isokratis.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import gr.prilerio.mega.isokratis.model.PreStoredOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PrestoredOptionDao_Impl implements PrestoredOptionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PreStoredOption> __insertionAdapterOfPreStoredOption;

  private final EntityDeletionOrUpdateAdapter<PreStoredOption> __updateAdapterOfPreStoredOption;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PrestoredOptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreStoredOption = new EntityInsertionAdapter<PreStoredOption>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an inserted option whose unique key clashes with an existing row
        // replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `prestored_option` (`mId`,`category_id`,`title`,`state`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreStoredOption value) {
        // Placeholders are bound in column order. A null id, category or converted state is bound
        // as SQL NULL, while title is a primitive and always bound as a number.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
        stmt.bindLong(3, value.getTitle());
        // The state is stored as the text DatabaseConverters makes of the JSON object; a null
        // result is stored as NULL.
        final String _tmp = DatabaseConverters.jsonToString(value.getState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__updateAdapterOfPreStoredOption = new EntityDeletionOrUpdateAdapter<PreStoredOption>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and undo the statement. The fifth placeholder
        // repeats the id, so the row is found by the same mId that is written back.
        return "UPDATE OR ABORT `prestored_option` SET `mId` = ?,`category_id` = ?,`title` = ?,`state` = ? WHERE `mId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreStoredOption value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
        stmt.bindLong(3, value.getTitle());
        final String _tmp = DatabaseConverters.jsonToString(value.getState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // With a null id the WHERE clause becomes mId = NULL, which SQL never counts as true, so
        // no row is updated and update returns 0.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
      }
    };
    // The delete statement is compiled once and shared; clear hands it out with acquire and takes
    // it back with release.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM prestored_option";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<PreStoredOption> options) {
    // All options go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back the whole list. An empty list commits nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreStoredOption.insert(options);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PreStoredOption option) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfPreStoredOption.handle(option);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row, whatever its category.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public PreStoredOption findById(final String id) {
    final String _sql = "SELECT * FROM prestored_option WHERE mId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and mId = NULL matches no row, so findById(null) returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query; a missing column throws rather than
      // reading the wrong field.
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
      final int _cursorIndexOfMCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfMTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final PreStoredOption _result;
      // Only the first row is read, and the result is null when the query returned no rows.
      if(_cursor.moveToFirst()) {
        _result = new PreStoredOption();
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        _result.setId(_tmpMId);
        final String _tmpMCategoryId;
        if (_cursor.isNull(_cursorIndexOfMCategoryId)) {
          _tmpMCategoryId = null;
        } else {
          _tmpMCategoryId = _cursor.getString(_cursorIndexOfMCategoryId);
        }
        _result.setCategoryId(_tmpMCategoryId);
        final int _tmpMTitle;
        _tmpMTitle = _cursor.getInt(_cursorIndexOfMTitle);
        _result.setTitle(_tmpMTitle);
        final JSONObject _tmpMState;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMState);
        }
        _tmpMState = DatabaseConverters.jsonFromString(_tmp);
        _result.setState(_tmpMState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PreStoredOption> getAllByCategory(final String categoryId) {
    final String _sql = "SELECT * FROM prestored_option WHERE category_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in findById, a null category binds NULL and gives an empty list, not the rows whose
    // category is null.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
      final int _cursorIndexOfMCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfMTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      // The list is sized to the row count up front. Rows come in whatever order SQLite returns
      // them, since the query has no ORDER BY.
      final List<PreStoredOption> _result = new ArrayList<PreStoredOption>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreStoredOption _item;
        _item = new PreStoredOption();
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        _item.setId(_tmpMId);
        final String _tmpMCategoryId;
        if (_cursor.isNull(_cursorIndexOfMCategoryId)) {
          _tmpMCategoryId = null;
        } else {
          _tmpMCategoryId = _cursor.getString(_cursorIndexOfMCategoryId);
        }
        _item.setCategoryId(_tmpMCategoryId);
        final int _tmpMTitle;
        _tmpMTitle = _cursor.getInt(_cursorIndexOfMTitle);
        _item.setTitle(_tmpMTitle);
        final JSONObject _tmpMState;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMState);
        }
        _tmpMState = DatabaseConverters.jsonFromString(_tmp);
        _item.setState(_tmpMState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because DatabaseConverters is called statically, so Room needs no
  // converter instance supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
