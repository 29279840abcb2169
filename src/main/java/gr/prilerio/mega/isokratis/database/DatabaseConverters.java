/*
 * Room converters that store a JSONObject in a text column. On write every double quote is
 * prefixed with a backslash, so {"a":1} is stored as {\"a\":1}. On read each backslash-quote pair
 * is turned back into a quote before parsing. Null passes through both ways, and text that fails
 * to parse reads as null.
 */
package gr.prilerio.mega.isokratis.database;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room persistence library {@link androidx.room.TypeConverters} for the application
 */
public final class DatabaseConverters {

    @TypeConverter
    @Nullable
    public static JSONObject jsonFromString(@Nullable final String value) {
        if (value == null) {
            return null;
        }

        try {
            return new JSONObject(value.replaceAll("\\\\\"", "\""));
        } catch (JSONException e) {
            return null;
        }
    }

    @TypeConverter
    @Nullable
    public static String jsonToString(@Nullable final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.toString().replaceAll("\"", "\\\\\"");
    }
}
