/*
 * Keeps a single image as a blob in the date column of an image table. save replaces whatever was
 * stored there, and getImage returns it.
 */
package com.beldadex.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldadex.common.SqliteHelper;

/**
 * 保存新的Image
 *
 */
public class ImageSave {
	private SqliteHelper helper;
	
	public ImageSave (Context context){
		helper = new SqliteHelper(context);
	}
	
	public void save(byte[] data){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("date", data);
			// Deleting before inserting keeps at most one row, so getImage has only one image to
			// choose from.
			db.delete("image",null,null);
			db.insert("image", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		
		
	}
	
	/**
	 * 获取保存的图片数据，没有时返回null
	 * @return
	 */
	public byte[] getImage(){
		byte[] data = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "select * from image";
			Cursor cursor =  db.rawQuery(sql, null);
			// If several rows exist, the blob of the last row read is returned; with no rows, data
			// stays null.
			while(cursor.moveToNext()){
				data = cursor.getBlob(cursor.getColumnIndex("date"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			SqliteHelper.closeDb(db);
		}
		return data; 
	}
}
