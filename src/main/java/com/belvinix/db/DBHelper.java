/*
 * Keeps saved items in one SQLite table with columns title, time, iconUrl, text, love, tid and
 * information. insert opens and closes its own writable handle on every call. query hands back an
 * open Cursor that the caller must close. del works on a handle cached in the db field, which
 * close() releases before the helper itself closes.
 */
package com.belvinix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "belvinix.db";

	private final static String TBL_NAME = "Belvinix";

	private final static String CREATE_TBL = " create table  "
			+ TBL_NAME  +
			"(_id integer primary key autoincrement," +
			"title text," +
			"time text," +
			" iconUrl text," +
			"text text," +
			"love text," +
			"tid text," +
			 "information text) ";

	public DBHelper(Context c) {
		super(c, DB_NAME, null, 2);
	}

	private SQLiteDatabase db;

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db=db;
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	//添加无论是否存在.
	public void insert(ContentValues values){
		SQLiteDatabase db=getWritableDatabase();
		db.insert(TBL_NAME, null, values);
		db.close();
	}
	
	//查询全部记录
	public Cursor query(){
		SQLiteDatabase db=getWritableDatabase();
		// Returns all columns and all rows, with no filter or order; the database stays open
		// because the Cursor still reads from it.
		Cursor c= db.query(TBL_NAME, null, null, null, null, null, null);
		return c;
	}
	
	//删除标题为tit的项目
	public void del(String tit){
		// Reopens when no handle is cached or when an earlier close left it closed.
		if(db==null || !db.isOpen())
		db=getWritableDatabase();
		Log.w("97", "拳皇");
		
		// Deletes every row whose title matches, not just one; a null tit becomes the text "null".
		db.delete(TBL_NAME, "title=?", new String[]{String.valueOf(tit)});
	}
	//关闭
	@Override
	public void close(){
		if(db!=null)
		db.close();
		super.close();
	}
}
