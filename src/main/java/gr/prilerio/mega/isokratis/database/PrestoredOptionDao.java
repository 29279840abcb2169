/*
 * Room queries on prestored_option, keyed by mId. insertAll replaces rows whose primary key
 * already exists. update returns the number of rows changed, so 0 means no such id. findById
 * returns null when nothing matches, getAllByCategory returns an empty list when nothing matches,
 * and clear deletes every row.
 */
package gr.prilerio.mega.isokratis.database;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import gr.prilerio.mega.isokratis.model.PreStoredOption;

import java.util.List;

/**
 * {@link PreStoredOption} database operations
 */
@Dao
public interface PrestoredOptionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PreStoredOption> options);

    @Update
    int update(PreStoredOption option);

    @Nullable
    @Query("SELECT * FROM prestored_option WHERE mId = :id")
    PreStoredOption findById(String id);

    @Query("SELECT * FROM prestored_option WHERE category_id = :categoryId")
    List<PreStoredOption> getAllByCategory(String categoryId);

    @Query("DELETE FROM prestored_option")
    void clear();

}
