/*
 * Keeps the scan history in a SQLite table with an autoincrement id and a text content column,
 * opened through SQLiteOpenHelper. addHistory writes one row per call and closes the connection it
 * opened.
 */
package com.jalmetec.scanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmetec.scanner.model.HistoryFragmentModel;

/**
 * The scan history: one row for each accepted scan.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "scanner.db";
    private static final String TABLE_HISTORY = "history";
    private static final String KEY_ID = "id";
    private static final String KEY_CONTENT = "content";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CONTENT + " TEXT)");
    }

    /**
     * Any version change drops the table and recreates it empty, so all stored history is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    public void addHistory(HistoryFragmentModel model) {
        ContentValues values = new ContentValues();
        values.put(KEY_CONTENT, model.getContent());
        // Opening the writable database runs onCreate on first use. Because the connection is
        // closed after the insert, each call opens a new one.
        SQLiteDatabase db = getWritableDatabase();
        // The same content can be stored more than once, since the column has no unique
        // constraint.
        db.insert(TABLE_HISTORY, null, values);
        db.close();
    }
}
