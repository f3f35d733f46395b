/*
 * Loads the bundled www/main.html in a Cordova view, then opens the database through SqliteHelper
 * and walks every row of the carinfo table, looking up the carId column on each row. Any exception
 * during the database work ends in a long failure toast.
 */
package com.beldadex.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import com.beldadex.common.SqliteHelper;

import org.apache.cordova.DroidGap;

public class TxLoadHtmlActivity extends DroidGap {  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        super.loadUrl("file:///android_asset/www/main.html");
        
        try {
        	SqliteHelper sqlh = new SqliteHelper(getApplicationContext());
    		SQLiteDatabase db = sqlh.getReadableDatabase();
    		// Selects all columns; getColumnIndex returns -1 if carId is not among them.
    		Cursor cursor = db.rawQuery("select * from carinfo ", null);
    		
    		while(cursor.moveToNext()) {
    			cursor.getColumnName(cursor.getColumnIndex("carId"));
    		}
    		cursor.close();
    		sqlh.close();
        }catch(Exception e) {
        	// Any failure, from opening the database to reading rows, lands here and shows the
        	// long toast.
        	Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
        }
    }  
}
