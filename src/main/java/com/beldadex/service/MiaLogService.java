/*
 * Keeps event log rows in the SQLite table mia_log, reached through SqliteHelper. insert adds one
 * MiaLog row, toJson reads every row back into MiaLog beans and serializes the list with Gson, and
 * clean empties the table. Each method opens its own database from the helper and closes it in
 * finally through SqliteHelper.closeDb, so no connection stays open between calls. LogType maps
 * the five constant keys to the codes "1" to "5".
 */
package com.beldadex.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.beldadex.bean.MiaLog;
import com.beldadex.common.SqliteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiaLogService {
	/**
	 * Created once per service instance; every method asks it for a fresh database handle.
	 */
	private SqliteHelper helper;

	/**
	 * 初始化常量
	 */
	public final static String CXBJRZ="CXBJRZ";
	public final static String DHBDRZ="DHBDRZ";
	public final static String KHZXRZ="KHZXRZ";
	public final static String XCTXRZ="XCTXRZ";
	public final static String JCGXRZ="JCGXRZ";
	
	/**
	 * 日志类型与编号的对应关系
	 */
	public static Map<String,String> LogType=new HashMap<String, String>();
	
	static {
		// LogType is static and mutable, so all instances share it and any change made through it
		// is seen everywhere.
		LogType.put(CXBJRZ, "1");
		LogType.put(DHBDRZ, "2");
		LogType.put(KHZXRZ, "3");
		LogType.put(XCTXRZ, "4");
		LogType.put(JCGXRZ, "5");
	}
	
	public MiaLogService(Context context) {
		helper = new SqliteHelper(context);
	}
	
	/**
	 * The column names read here must match the ones insert writes: the bean's logtype lives in
	 * column "type" and its time in column "times".
	 */
	public String toJson(){
		List<MiaLog> beans = new ArrayList<MiaLog>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "select * from mia_log";
			Cursor cursor = db.rawQuery(sql, null);
			// Columns are looked up by name, so the order of columns in the table does not matter.
			while (cursor.moveToNext()) {
				MiaLog bean = new MiaLog();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
				bean.setEvent(cursor.getString(cursor.getColumnIndex("event")));
				bean.setLogtype(cursor.getString(cursor.getColumnIndex("type")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("times")));
				beans.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		// An empty table, or a failure before the first row, gives "" rather than "[]", so callers
		// must test for the empty string before parsing.
		if(beans.size()>0){
			Gson gson = new Gson();
			return gson.toJson(beans);
		}
		return "";
	}
	
	
	public void insert(MiaLog bean){
		// Reads the bean before the database is opened, so a null bean throws NullPointerException
		// out of this method.
		Log.i("FlowService", bean.getContent()+"----"+bean.getEvent()+"------"+bean.getTime());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("type", bean.getLogtype());
			values.put("content", bean.getContent());
			values.put("event", bean.getEvent());
			values.put("times", bean.getTime());
			// The row id returned by insert is not used, so the caller gets no signal of whether a
			// row was written.
			db.insert("mia_log", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
	}
	
	public void clean(){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Removes every row but keeps the table itself.
			String sql="delete from mia_log";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		
	}
	
}
