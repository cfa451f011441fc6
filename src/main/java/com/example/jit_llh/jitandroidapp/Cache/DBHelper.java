/*
 * Opens the local SQLite database file through SQLiteOpenHelper and offers small helpers to run
 * statements and queries with bound arguments. getInstance keeps one shared helper, and onCreate
 * builds the Setter key/value table the first time the database is opened. Writes go through the
 * synchronized Exec methods, while Select hands back an open cursor that the caller must close.
 */
package com.example.jit_llh.jitandroidapp.Cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    static final String DBName = "DJITD_DB.db";
    static final int ver = 1;
    private static DBHelper mInstance = null;

    /**
     * The key column has no unique constraint, so keeping one row per key is up to callers such as
     * Caching.setValue.
     */
    static final String SqlCreate_Jit_Setter = "CREATE TABLE IF NOT EXISTS [Setter] ([id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[key] NVARCHAR(64)  NOT NULL,[value] NVARCHAR(8000) NULL)";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    /**
     * Closes the open database but keeps the instance, so a later getInstance returns the same
     * helper, which reopens the database on its next call.
     */
    public static synchronized void destroyInstance() {
        if (null != mInstance) {
            mInstance.close();
        }
    }

    public DBHelper(Context context) {
        this(context.getApplicationContext(), DBName, null, ver);
    }

    public synchronized void Exec(String sql, Object[] objs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, objs);
    }

    public synchronized void Exec(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    public Cursor Select(String sql, String[] objs) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(sql, objs);
    }

    public Cursor Select(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(sql, null);
    }

    /**
     * Expects a query that returns a column named n; the value in the last row counts, and true
     * means at least 1. Errors while querying leave the result false, and a failure to close is
     * only printed.
     */
    public boolean Exist(String sql, String[] objs) {
        boolean s = false;
        Cursor c = null;
        int count = 0;
        try {
            c = Select(sql, objs);
            if (c != null) {
                while (c.moveToNext()) {
                    count = c.getInt(c.getColumnIndex("n"));
                }
                if (count >= 1) {
                    s = true;
                } else {
                    s = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public boolean Exist(String sql) {
        return Exist(sql, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            db.execSQL(SqlCreate_Jit_Setter);
    }

    /**
     * With ver at 1 no upgrade runs; raising ver would call this method, which leaves the table as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
