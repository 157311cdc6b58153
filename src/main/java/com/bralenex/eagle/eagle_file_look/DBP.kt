/*
 * Keeps the lock and unlock work queue in one SQLite table. Rows are added with insertData and
 * read back as cursors from getData, and update moves their STATUS and PERCENTAGE along while a
 * file is processed. Screens and worker threads therefore all see the same progress.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The work table: one row per file to lock or unlock. Columns, in cursor order: ID, FILENAME, SIZE,
 * PERCENTAGE (0-100), STATUS (0 waiting, 1 running, 2 done, 3 stopped), ISHIDE (0/1), CIPHER
 * (1 lock, 2 unlock) and KEY (the MD5 of the password).
 */
class DBP(context: Context) : SQLiteOpenHelper(context, "eagle.db", null, 1) {

    private val table = "files"

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table $table (ID integer primary key autoincrement, FILENAME text, " +
                "SIZE integer, PERCENTAGE integer, STATUS integer, ISHIDE integer, CIPHER integer, KEY text)")
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Every value arrives as text. The integer columns' affinity stores numeric text such as "0"
     * as an integer, so later getInt reads work.
     */
    fun insertData(filename: String, size: String, percentage: String, status: String, isHide: String, cipher: String, key: String?) {
        val values = ContentValues()
        values.put("FILENAME", filename)
        values.put("SIZE", size)
        values.put("PERCENTAGE", percentage)
        values.put("STATUS", status)
        values.put("ISHIDE", isHide)
        values.put("CIPHER", cipher)
        values.put("KEY", key)
        writableDatabase.insert(table, null, values)
    }

    /** Rows of "select * from" the table followed by the caller's where text, as given. */
    fun getData(where: String, args: Array<String>? = null): Cursor =
        writableDatabase.rawQuery("select * from $table $where", args)

    /** Sets columns to values where where[0] = where[1]; true when a row changed. */
    fun update(columns: Array<String>, values: Array<String>, where: Array<String>): Boolean {
        val content = ContentValues()
        columns.forEachIndexed { i, column -> content.put(column, values[i]) }
        // where[1] is bound as an argument, not pasted into the SQL. For example, arrayOf("ID",
        // "7") changes only the row whose ID is 7.
        return writableDatabase.update(table, content, where[0] + " = ?", arrayOf(where[1])) > 0
    }

    fun deletData(column: String, value: String) {
        writableDatabase.delete(table, "$column = ?", arrayOf(value))
    }
}
