/*
 * Opens mia.db and, when the file is first created, builds seven tables and seeds car_attribution
 * from CAR_GSD in one transaction. Most columns carry no declared type, which SQLite accepts.
 * SQLiteOpenHelper runs onUpgrade when the requested version is above the stored one. It then
 * makes sure carinfo exists and rewrites the text of the carId 1 row.
 */
package com.beldadex.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper{
	public static final String db_name="mia.db";
	private static int dbVersion=2;
	/**
	 * Seed rows of province name and one-character plate abbreviation. Passing null for the
	 * integer primary key lets SQLite assign ids 1, 2, 3 … in array order.
	 */
	public static final String[] CAR_GSD={
			"insert into car_attribution values(null,'北京','京')",
			"insert into car_attribution values(null,'天津','津')",
			"insert into car_attribution values(null,'重庆','渝')",
			"insert into car_attribution values(null,'上海','沪')",
			"insert into car_attribution values(null,'山东','鲁')",
			"insert into car_attribution values(null,'江苏','苏')",
			"insert into car_attribution values(null,'浙江','浙')",
			"insert into car_attribution values(null,'安徽','皖')",
			"insert into car_attribution values(null,'福建','闽')",
			"insert into car_attribution values(null,'江西','赣')",
			"insert into car_attribution values(null,'广东','粤')",
			"insert into car_attribution values(null,'广西','桂')",
			"insert into car_attribution values(null,'海南','琼')",
			"insert into car_attribution values(null,'湖南','湘')",
			"insert into car_attribution values(null,'湖北','鄂')",
			"insert into car_attribution values(null,'河南','豫')",
			"insert into car_attribution values(null,'河北','冀')",
			"insert into car_attribution values(null,'山西','晋')",
			"insert into car_attribution values(null,'内蒙古','蒙')",
			"insert into car_attribution values(null,'宁夏','宁')",
			"insert into car_attribution values(null,'陕西','陕')",
			"insert into car_attribution values(null,'青海','青')",
			"insert into car_attribution values(null,'甘肃','甘')",
			"insert into car_attribution values(null,'新疆','新')",
			"insert into car_attribution values(null,'西藏','藏')",
			"insert into car_attribution values(null,'云南','云')",
			"insert into car_attribution values(null,'贵州','贵')",
			"insert into car_attribution values(null,'四川','川')",
			"insert into car_attribution values(null,'辽宁','辽')",
			"insert into car_attribution values(null,'黑龙江','黑')",
			"insert into car_attribution values(null,'吉林','吉')",
	};
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	/**
	 * Opens the database at version 1, so onUpgrade runs only when a helper is later built with a
	 * higher version through the four-argument constructor.
	 */
	public SqliteHelper(Context context){
		super(context, db_name, null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table  remind_service (_id integer PRIMARY KEY AUTOINCREMENT,carNumber,preBY,nextBY,preYC,nextYC,preBX,nextBX)");//remind_service
		db.execSQL("create table  car_attribution(id integer primary key,name,simple)");//car_attribution
		db.execSQL("create table mia_log(_id integer PRIMARY KEY AUTOINCREMENT,type,event,content,times)");//mia_log
		db.execSQL("create table flow(_id integer PRIMARY KEY AUTOINCREMENT,channel1,channel2,product,eventTime)");//flow
		db.execSQL("create table image(_id integer PRIMARY KEY AUTOINCREMENT,date)");//image
		db.execSQL("create table arrea(_id integer PRIMARY KEY AUTOINCREMENT,name)");//arrea
		db.execSQL("create table carinfo(_id integer PRIMARY KEY AUTOINCREMENT,carId,txContent)");//carinfo
		
		// Runs the seed inserts as one transaction and commits them together, not as one write per
		// row.
		db.beginTransaction();
		for(int i=0;i<CAR_GSD.length;i++){
			db.execSQL(CAR_GSD[i]);
		}
		// Must come before endTransaction, or endTransaction rolls all the inserts back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println(oldVersion);
		System.out.println(newVersion);
		if(oldVersion!=newVersion){
			// "if not exists" lets this run on a database whose onCreate already made carinfo.
			db.execSQL("create table if not exists carinfo(_id integer PRIMARY KEY AUTOINCREMENT,carId,txContent)");//carinfo
			// Changes only rows with carId 1, so on an empty carinfo it does nothing. The \n is a
			// Java escape, so the stored text holds a real line break.
			db.execSQL("update carinfo set txContent='距离下次保养时间还有一个月\n距离下次验车还有7天' where carId=1");
		}
	}
	/**
	 * Accepts null, so callers can close a database that never opened.
	 */
	public static void closeDb(SQLiteDatabase db){
		if(db != null){
			db.close();
		}
	}
}
