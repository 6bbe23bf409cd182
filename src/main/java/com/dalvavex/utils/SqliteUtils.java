/*
 * Opens databases from a SQLiteOpenHelper, logging any failure and returning null. Queries,
 * inserts, updates and raw SQL are passed straight through to the database.
 */
package com.dalvavex.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * Opens databases without throwing (null when it can't be opened), and runs the statements.
 */
public class SqliteUtils {

    private static final String TAG = "SqliteUtils";

    public static SQLiteDatabase getWritable(SQLiteOpenHelper helper) {
        // Callers must check for null, since any exception while opening or upgrading is logged
        // here and not rethrown.
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            Logger2.error(TAG, "getWritable", e);
            return null;
        }
    }

    public static SQLiteDatabase getReadable(SQLiteOpenHelper helper) {
        try {
            return helper.getReadableDatabase();
        } catch (Exception e) {
            Logger2.error(TAG, "getReadable", e);
            return null;
        }
    }

    public static Cursor query(SQLiteQueryBuilder qb, SQLiteDatabase db, String[] projection, String selection,
                               String[] selectionArgs, String groupBy, String having, String sortOrder) {
        // Unlike the openers, these calls don't catch, so SQL errors reach the caller.
        return qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        // insert returns the new row id, or -1 on error; update returns the number of rows
        // changed.
        return db.insert(table, nullColumnHack, values);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }

    public static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
