/*
 * Creates and upgrades the agent's SQLite database, which holds one table, starttable, whose rows
 * carry a post text and a maximum upload count.
 */
package com.testin.agent.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the agent's database and creates its table of start records waiting for upload.
 */
public class SqlHelper extends SQLiteOpenHelper {

    public SqlHelper(Context aContext, String aName, int aVersion) {
        super(aContext, aName, null, aVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase aDb) {
        aDb.execSQL("CREATE TABLE starttable (_id INTEGER PRIMARY KEY AUTOINCREMENT, post TEXT, max_upload_num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
        // Any version change drops the table, so rows still waiting for upload are lost before it
        // is rebuilt empty.
        aDb.execSQL("DROP TABLE IF EXISTS starttable");
        onCreate(aDb);
    }
}
