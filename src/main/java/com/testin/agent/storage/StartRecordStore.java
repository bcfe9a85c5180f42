/*
 * Keeps queued register posts in the table starttable, with an upload-attempt counter on each row.
 * insertRecord adds a post and caps the table at 50 rows. queryLatest and queryAll return posts as
 * PostRecord objects with the action "register". incrementUploadCount and pruneExceeded raise
 * counters and delete rows whose counter reaches SettingsUtil.getMaxUploadCount. Every method is
 * synchronized on the store, and the constructor creates the helper before any other call.
 */
package com.testin.agent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.core.ErrorLogger;
import com.testin.agent.util.SettingsUtil;
import com.testin.agent.payload.PostRecord;

import java.util.ArrayList;
import java.util.List;

public class StartRecordStore {
  private Context context;
  private SqlHelper helper = null;
  
  public StartRecordStore(Context context) {
    this.context = context;
    this.ensureDatabase();
  }
  
  public synchronized void ensureDatabase() {
    if (helper == null) {
      // Opens the database through SqlHelper with schema version 14.
      helper = new SqlHelper(this.context, "TestinAgent.db", 14);
    }
  }
  
  public synchronized void deleteRecord(int id) {
    SQLiteDatabase db = null;
    try {
      db = this.helper.getWritableDatabase();
      String recordsql = "";
      // An id of -1 means the row with the largest _id.
      if (id == -1) {
        recordsql = "Delete From starttable where _id=(select max(_id) from starttable)";
      } else {
        recordsql = "Delete From starttable where _id=" + id;
      }
      db.execSQL(recordsql);
    } catch (Exception e) {
      ErrorLogger.log(e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public synchronized boolean insertRecord(String record) {
    SQLiteDatabase db = null;
    Cursor cu = null;
    ContentValues cv = null;
    boolean result = false;
    try {
      db = this.helper.getWritableDatabase();
      String sql = "SELECT * FROM starttable";
      cu = db.rawQuery(sql, null);
      cu.moveToFirst();
      // the table holds at most 50 rows; drop the oldest before adding
      if (cu.getCount() == 50) {
        int idx = cu.getInt(0);
        db.execSQL("Delete From starttable where _id=" + idx);
      }
      cv = new ContentValues();
      cv.put("post", record);
      // Each new row starts with an upload count of 0.
      cv.put("max_upload_num", 0);
      db.insert("starttable", null, cv);
      result = true;
    } catch (Exception e) {
      ErrorLogger.log(e);
    } finally {
      if (cu != null) {
        cu.close();
      }
      if (cv != null) {
        cv.clear();
      }
      if (db != null) {
        db.close();
      }
    }
    return result;
  }

  public synchronized PostRecord queryLatest() {
    SQLiteDatabase db = null;
    Cursor cu = null;
    PostRecord temp = null;
    try {
      db = this.helper.getReadableDatabase();
      String sql = "SELECT * FROM starttable";
      cu = db.rawQuery(sql, null);
      if (cu.getCount() > 0) {
        // The last row in cursor order is taken as the latest post, and column 1 is read as the
        // post text.
        cu.moveToLast();
        temp = new PostRecord();
        temp.setAction("register");
        temp.setPost(cu.getString(1));
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    } finally {
      if (cu != null) {
        cu.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return temp;
  }

  public synchronized void incrementUploadCount(int id) {
    SQLiteDatabase db = null;
    try {
      db = this.helper.getReadableDatabase();
      String recordsql = "";
      if (id == -1) {
        recordsql = "update starttable set max_upload_num=max_upload_num+1 where _id=(select max(_id) from starttable)";
      } else {
        recordsql = "update starttable set max_upload_num=max_upload_num+1 where _id=" + id;
      }
      db.execSQL(recordsql);
      // Rows whose counter has reached the limit are deleted. With a limit of 3, a row is removed
      // when its counter is raised to 3.
      db.execSQL("Delete From starttable where max_upload_num>=" + SettingsUtil.getMaxUploadCount(this.context));
    } catch (Exception e) {
      ErrorLogger.log(e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public synchronized List queryAll() {
    SQLiteDatabase db = null;
    List list = new ArrayList();
    Cursor cu = null;
    try {
      db = this.helper.getReadableDatabase();
      String sql = "SELECT * FROM starttable";
      cu = db.rawQuery(sql, null);
      if (cu.getCount() > 0) {
        cu.moveToFirst();
        // The do-while visits each row once, first to last in cursor order, reading column 1 as
        // the post.
        do {
          PostRecord temp = new PostRecord();
          temp.setAction("register");
          temp.setPost(cu.getString(1));
          list.add(temp);
        } while (cu.moveToNext());
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    } finally {
      if (cu != null) {
        cu.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return list;
  }

  public synchronized void clearAll() {
    try {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      db.execSQL("delete from starttable;");
      // Resetting the sequence entry makes new _id values start again from 1.
      db.execSQL("update sqlite_sequence set seq=0 where name='starttable';");
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  public synchronized void pruneExceeded() {
    SQLiteDatabase db = null;
    try {
      db = this.helper.getReadableDatabase();
      // Every row's counter goes up by one, then any row at or above the limit is deleted, so each
      // call counts as one attempt for all queued posts.
      db.execSQL("update starttable set max_upload_num=max_upload_num+1");
      db.execSQL("delete From starttable where max_upload_num>=" + SettingsUtil.getMaxUploadCount(this.context));
    } catch (Exception e) {
      ErrorLogger.log(e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }
}
