/*
 * Stores and looks up area id/name pairs in an arrea table of the SqliteHelper database. insert
 * rebuilds the table from a map, selects counts its rows, and select maps a name back to an id.
 * Each method opens and closes its own database handle.
 */
package com.beldadex.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldadex.common.SqliteHelper;

import java.util.Map;

/**
 * 地区数据保存
 *
 */
public class ArreaSave {
	private SqliteHelper helper;
	
	public ArreaSave (Context context){
		helper = new SqliteHelper(context);
	}
	
	public void insert(Map<String, String> map){
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		// Dropping and recreating the table means each insert replaces every earlier row. The
		// map's keys become explicit _id values, so AUTOINCREMENT does not assign them.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS arrea");
		String createSql  ="create table arrea(_id integer PRIMARY KEY AUTOINCREMENT,name)";
		sqLiteDatabase.execSQL(createSql);
		try {
			for(Map.Entry<String, String> entry:map.entrySet()){
				ContentValues cv = new ContentValues();
				cv.put("_id", entry.getKey());
				cv.put("name", entry.getValue());
				sqLiteDatabase.insert("arrea", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(sqLiteDatabase);
		}
	
	}
	/**
	 * 获取是否在配置表中有数据
	 */
	public int selects(){
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select _id from arrea";
		Cursor c =  db.rawQuery(sql, null);
		int count  = c.getCount();
		c.close();
		SqliteHelper.closeDb(db);
			return count;
		
	}
	
	public String select(String name){
		SQLiteDatabase db = helper.getReadableDatabase();
		String ids ="";
		try {
			String sql = "select _id from arrea where name= ?";
			Cursor c =  db.rawQuery(sql, new String[]{String.valueOf(name)});
			// If several rows share the name, the id of the last row read wins; with no match the
			// empty string is returned.
			while(c.moveToNext()){
				ids = c.getString(c.getColumnIndex("_id"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		
		return ids;
	}
}
