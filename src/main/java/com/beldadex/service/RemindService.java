/*
 * Create, read, update and delete operations on the SQLite table remind_service, with column names
 * taken from the RemindServiceBean constants. Each method takes a database from SqliteHelper and
 * closes it in finally, so no connection outlives a call. Reads copy all eight columns into beans.
 * Insert and update always write the car number but write each of the six other fields only when
 * StringUtil.isNotEmpty accepts it. Single-row lookups return a new, unfilled bean rather than
 * null when nothing matches.
 */
package com.beldadex.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldadex.bean.RemindServiceBean;
import com.beldadex.common.SqliteHelper;
import com.beldadex.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RemindService {
	private SqliteHelper helper;

	public RemindService(Context context) {
		helper = new SqliteHelper(context);
	}
	
	/**
	 * 返回list<RemindServiceBean>
	 */
	public List<RemindServiceBean> queryRemindServiceData() {
		// An empty table, or an exception while reading, gives an empty list rather than null.
		List<RemindServiceBean> remindServiceBeans = new ArrayList<RemindServiceBean>();
		SQLiteDatabase dbDatabase = helper.getReadableDatabase();
		try {
			String sql = ("select * from remind_service");
			Cursor cursor = dbDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				RemindServiceBean bean = new RemindServiceBean();
				// Columns are found by the constant names, so this mapping keeps working if the
				// table's column order changes.
				bean.set_id(cursor.getInt(cursor.getColumnIndex(RemindServiceBean._ID)));
				bean.setCarNumber(cursor.getString(cursor.getColumnIndex(RemindServiceBean.CARNUMBER)));
				bean.setPreBX(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREBX)));
				bean.setNextBX(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTBX)));
				bean.setPreBY(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREBY)));
				bean.setNextBY(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTBY)));
				bean.setPreYC(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREYC)));
				bean.setNextYC(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTYC)));
				remindServiceBeans.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(dbDatabase);
		}
		return remindServiceBeans;
	}

	/**
	 * 插入remind_service表数据
	 * @param remindServiceBean
	 * @return true 插入成功 false 插入失败
	 */
	public boolean insertRemindServiceBean(RemindServiceBean remindServiceBean) {
		// Stays false if an exception is thrown or if insert reports that no row was written.
		boolean issuccess = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			// The car number is written even when empty or null, while empty optional fields are
			// left out, so those columns take their table default.
			values.put(RemindServiceBean.CARNUMBER, remindServiceBean.getCarNumber());
			if(StringUtil.isNotEmpty(remindServiceBean.getPreBX())){
				values.put(RemindServiceBean.PREBX, remindServiceBean.getPreBX());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getNextBX())){
				values.put(RemindServiceBean.NEXTBX, remindServiceBean.getNextBX());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getPreBY())){
				values.put(RemindServiceBean.PREBY, remindServiceBean.getPreBY());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getNextBY())){
				values.put(RemindServiceBean.NEXTBY, remindServiceBean.getNextBY());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getPreYC())){
				values.put(RemindServiceBean.PREYC, remindServiceBean.getPreYC());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getNextYC())){
				values.put(RemindServiceBean.NEXTYC, remindServiceBean.getNextYC());
			}
			long rowId = db.insert("remind_service", null, values);
			// insert returns -1 instead of throwing when no row was written.
			if(rowId != -1){
				issuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		return issuccess;
	}
	
	/**
	 * 删除remind_service表数据
	 * @param id
	 * @return 返回0 删除失败，否则删除成功
	 */
	public int deleteRemindServiceBean(int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		try {
			// The id goes in as a bound argument, e.g. 7 becomes "7" for the placeholder.
			count =  db.delete("remind_service", "_id=?", new String[]{id+""});
		} catch (Exception e) {
			return count;
		}finally {
			SqliteHelper.closeDb(db);
		}
		return count;
	}
	
	/**
	 * 根据车牌号查询
	 * @param carNumber
	 */
	public RemindServiceBean queryRemindServiceBeanByName(String carNumber){
		// If no row matches, this unfilled bean is returned, so callers must look at its fields to
		// tell a miss from a hit.
		RemindServiceBean remindServiceBean = new RemindServiceBean();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "select * from remind_service where " + RemindServiceBean.CARNUMBER+" = ?";
			// String.valueOf turns a null carNumber into the text "null", which then matches only
			// a car number stored as that literal text.
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(carNumber)});
			// Only the first matching row is read; any other rows with the same car number are
			// ignored.
			if (cursor.moveToNext()) {
				remindServiceBean.set_id(cursor.getInt(cursor.getColumnIndex(RemindServiceBean._ID)));
				remindServiceBean.setCarNumber(cursor.getString(cursor.getColumnIndex(RemindServiceBean.CARNUMBER)));
				remindServiceBean.setPreBX(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREBX)));
				remindServiceBean.setNextBX(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTBX)));
				remindServiceBean.setPreBY(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREBY)));
				remindServiceBean.setNextBY(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTBY)));
				remindServiceBean.setPreYC(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREYC)));
				remindServiceBean.setNextYC(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTYC)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
		return remindServiceBean;
	}
	
	/**
	 * 根据Id查询
	 * @param _id
	 */
	public RemindServiceBean queryRemindServiceBeanById(int _id){
		// Like the lookup by car number, a miss returns this unfilled bean.
		RemindServiceBean remindServiceBean = new RemindServiceBean();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "select * from remind_service where " + RemindServiceBean._ID+" = '"+_id+"'";
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first row is read, which is the only one when _id is unique.
			if (cursor.moveToNext()) {
				remindServiceBean.set_id(cursor.getInt(cursor.getColumnIndex(RemindServiceBean._ID)));
				remindServiceBean.setCarNumber(cursor.getString(cursor.getColumnIndex(RemindServiceBean.CARNUMBER)));
				remindServiceBean.setPreBX(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREBX)));
				remindServiceBean.setNextBX(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTBX)));
				remindServiceBean.setPreBY(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREBY)));
				remindServiceBean.setNextBY(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTBY)));
				remindServiceBean.setPreYC(cursor.getString(cursor.getColumnIndex(RemindServiceBean.PREYC)));
				remindServiceBean.setNextYC(cursor.getString(cursor.getColumnIndex(RemindServiceBean.NEXTYC)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
		return remindServiceBean;
	}
	
	/**
	 * Overwrites the car number of the row whose _id matches the bean's id; an empty optional
	 * field is not put, so its column keeps its old value and cannot be cleared this way.
	 */
	public boolean updateRemindServiceBean(RemindServiceBean remindServiceBean) {
		boolean isSuccess = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(RemindServiceBean.CARNUMBER, remindServiceBean.getCarNumber());
			if(StringUtil.isNotEmpty(remindServiceBean.getPreBX())){
				values.put(RemindServiceBean.PREBX, remindServiceBean.getPreBX());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getNextBX())){
				values.put(RemindServiceBean.NEXTBX, remindServiceBean.getNextBX());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getPreBY())){
				values.put(RemindServiceBean.PREBY, remindServiceBean.getPreBY());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getNextBY())){
				values.put(RemindServiceBean.NEXTBY, remindServiceBean.getNextBY());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getPreYC())){
				values.put(RemindServiceBean.PREYC, remindServiceBean.getPreYC());
			}
			if(StringUtil.isNotEmpty(remindServiceBean.getNextYC())){
				values.put(RemindServiceBean.NEXTYC, remindServiceBean.getNextYC());
			}
			// count is 0 when no row has that _id, so the method then returns false.
			int count = db.update("remind_service", values, "_id=?", new String[]{remindServiceBean.get_id()+""});
			if(count>0){
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SqliteHelper.closeDb(db);
		}
		return isSuccess;
	}

}
