/*
 * Persists flow records in a flow table and exports them as JSON. insert adds one Flow row, toJson
 * reads every row back into Flow beans and serializes the list with Gson, and clean deletes all
 * rows. Each call opens and closes its own database through SqliteHelper. All three print
 * exceptions instead of throwing them.
 */
package com.beldadex.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.beldadex.bean.Flow;
import com.beldadex.common.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量操作类业务
 *
 */
public class FlowService {
	private SqliteHelper helper;
	public FlowService(Context context){
		helper = new SqliteHelper(context);
	}
	/**
	 * 将全部流量记录转换为JSON，无记录时返回空字符串
	 * @return
	 */
	public String  toJson(){
		List<Flow> beans = new ArrayList<Flow>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Rows read before an exception are still serialized, because beans fills as the
			// cursor advances and the JSON is built after the finally block.
			String sql = "select * from flow";
		Cursor cursor =  db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			Flow bean = new Flow();
			bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			bean.setChannel1(cursor.getString(cursor.getColumnIndex("channel1")));
			bean.setChannel2(cursor.getString(cursor.getColumnIndex("channel2")));
			bean.setProduct(cursor.getString(cursor.getColumnIndex("product")));
			bean.setEventTime(cursor.getString(cursor.getColumnIndex("eventTime")));
			beans.add(bean);
		}
		cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			SqliteHelper.closeDb(db);
		}
		String json = "";
		// No rows gives "" rather than "[]", so an empty result shows up as an empty string.
		if(beans.size() > 0){
			Gson gson = new Gson();
			json = gson.toJson(beans);
		}
		return json;
	}
	
	
	
	public void insert(Flow bean){
		Log.i("FlowService", bean.getChannel1()+"----"+bean.getChannel2()+"------"+bean.getEventTime());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// _id is not put, so the database assigns it, and any id already set on the bean is
			// ignored on insert.
			ContentValues cv = new ContentValues();
			cv.put("channel1", bean.getChannel1());
			cv.put("channel2", bean.getChannel2());
			cv.put("eventTime",bean.getEventTime());
			cv.put("product", bean.getProduct());
			db.insert("flow", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		
	}
	/**
	 *  清楚记录
	 */
	public void clean(){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Removes every row but keeps the table.
			db.execSQL("delete from flow");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			SqliteHelper.closeDb(db);
		}
	}
}
