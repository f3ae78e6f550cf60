/*
 * Stand-in for async-storage's StorageDatabase_Impl: a key/value table in an SQLite database
 * through android.database.sqlite.
 */
package org.asyncstorage.shared_storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StorageDatabase_Impl extends SQLiteOpenHelper {
    public StorageDatabase_Impl(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE storage (key TEXT PRIMARY KEY NOT NULL, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void write(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        getWritableDatabase().insertWithOnConflict("storage", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String read(String key) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM storage WHERE key = ?", new String[] {key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
