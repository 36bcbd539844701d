/*
 * Static helpers that store and read saved places in the adwordshistory table, using the database
 * from CityDBHelper's shared instance. Each call gets the database from the singleton helper and
 * runs one insert, query or delete, and most of them close the database afterwards. A row holds an
 * address in sitename, latitude and longitude in text columns, and a city, and the readers turn
 * the coordinates back into doubles with parseDouble. deleteHistoryOldFiled trims the table by
 * first reading the whole list and then removing one row when there are three or more.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.utility.Debug;

import java.util.ArrayList;
import java.util.List;

public class AdwordsDBUtils {
	/**
	 * Appends one row with no uniqueness check, so inserting the same address twice gives two
	 * rows; filedIsExist is the lookup by sitename. The coordinates go into text columns, which is
	 * why the readers fetch them with getString and parseDouble.
	 */
	public static void insertHistoryAdwords(Context context,InnLocation innLocation) {
		
		SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
		ContentValues values = new ContentValues();
	   	values.put("sitename",innLocation.getAddress());
	  	values.put("latitude",innLocation.getLatitude()); //纬度
	   	values.put("longitude",innLocation.getLongitude()); //经度
	   	values.put("city", innLocation.getCity());
	   	db.insert("adwordshistory", null, values);
	   	db.close();
		
	}
	 /**
	  * Returns every row as an InnLocation with address and coordinates only; city is not read
	  * here. An empty table gives an empty list. Any exception gives null instead, for example a
	  * null coordinate that makes parseDouble throw.
	  */
	 public static List<InnLocation> getListAddress(Context context){
  	   	
	 	 		SQLiteDatabase db= CityDBHelper.getInstance(context, 1).getWritableDatabase();
	 	 	
	 	 		List<InnLocation> listAddres = new ArrayList<InnLocation>();
	 	 		Cursor allHistorycursor = null;
	 	 		try{
	 	 		String allHistorySql = "select * from adwordshistory";
  	   	    	allHistorycursor= db.rawQuery(allHistorySql, null);	
  	   	    while (allHistorycursor.moveToNext()) {
  	   	    	InnLocation hotel=new InnLocation();
	              String sitename = allHistorycursor.getString(allHistorycursor.getColumnIndex("sitename"));
	              String longitude = allHistorycursor.getString(allHistorycursor.getColumnIndex("longitude"));
	              String latitude = allHistorycursor.getString(allHistorycursor.getColumnIndex("latitude"));
	              hotel.setAddress(sitename);
	              hotel.setLatitude(Double.parseDouble(latitude));
	              hotel.setLongitude(Double.parseDouble(longitude));
	              listAddres.add(hotel);
	    	   	    } 
  	   	   allHistorycursor.close();
	 	 		}catch (Exception e) {
	 	 			return null;
	 	 		}finally{
	 	 			// This block runs on both paths, so the database is closed even when the
	 	 			// method returns null.
	 	 			if (allHistorycursor != null) allHistorycursor.close();
	 	 			db.close();
	 	 		}
  	   	  
  	   	 
  	   	   return listAddres;
  	   
		 }
	 
	 /**
	  * A null filed returns false without opening the database. A query error is logged and also
	  * reported as false.
	  */
	 public static boolean filedIsExist(Context context,String filed){
  	   	  boolean flag = false;	 
	 	 if (filed != null) {
	 		SQLiteDatabase db = null;
	 		Cursor cursor = null;
	 		try{
	 			db= CityDBHelper.getInstance(context, 1).getReadableDatabase();
	  			   	 String findLastSql = "select  * from adwordshistory where sitename = ?";
	  	   	       String[] args = new String[] { filed };
	  	   		   cursor = db.rawQuery(findLastSql, args);
	  	   		// Only whether a match exists matters, so the loop stops after the first row.
	  	   		while(cursor.moveToNext()){
	  	   			
	  	   			flag = true;
	  	   			break;
	  	   		}
	  	   		
	 			}catch (Exception e) {
					Debug.log("filedIsExist", "" + e);
				}
	 		if (cursor != null) cursor.close();   //关闭游标
			if (db != null) db.close();  
					
				}
	 
	 	 
	 return flag;
		 
	 }
	 /**
	  * Fills one InnLocation from the rows whose sitename equals name exactly. When several rows
	  * match, each overwrites the last, so the last row returned wins. When none match, an empty
	  * InnLocation comes back, not null. Query or parse errors return null.
	  */
	 public static InnLocation getOneHistory(Context context,String name){
		 SQLiteDatabase db= CityDBHelper.getInstance(context, 1).getWritableDatabase();
		 InnLocation hotel=new InnLocation();
		 Cursor allHistorycursor = null;
  	   try{	 
  		 String allHistorySql = "select * from adwordshistory where sitename = ?";
	   	 String [] selectionArgs = new String [] { 
	   			 				 name
	   			 				 };
	   	 allHistorycursor= db.rawQuery(allHistorySql, selectionArgs);	
	   	 
	   
   	    while (allHistorycursor.moveToNext()) {
              String sitename = allHistorycursor.getString(allHistorycursor.getColumnIndex("sitename"));
              String longitude = allHistorycursor.getString(allHistorycursor.getColumnIndex("longitude"));
              String latitude = allHistorycursor.getString(allHistorycursor.getColumnIndex("latitude"));
              String city = allHistorycursor.getString(allHistorycursor.getColumnIndex("city"));
              hotel.setAddress(sitename);
              hotel.setCity(city);
              hotel.setLatitude(Double.parseDouble(latitude));
              hotel.setLongitude(Double.parseDouble(longitude));
    	   	    } 
   	    allHistorycursor.close();
   	    } catch (Exception e) {
		return null;		
		}finally{
			if (allHistorycursor != null) allHistorycursor.close();
			db.close();
		}
   return hotel;
	 }
	 
	 /**
	  * Empties adwordshistory but keeps the table. It returns true unless execSQL throws, and in
	  * that case the error is logged.
	  */
	 public static boolean clearDb(Context context) {
		
		  SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
			 boolean flag = false;
			 try
			 {
				 String delete_sql = "delete from "+"adwordshistory";
			     db.execSQL(delete_sql);
			     flag=true;
			 }
			 catch(Exception e)
			 {
				 flag = false;
				 Debug.log("AdclearDb", "delete fail"+e);
			 }
			 return flag;
		}
	 /**
	  * With n rows, index is n - 2, so a delete happens only when n is at least 3. For example, 3
	  * rows give index 1 and one row is removed, leaving 2. Two rows give index 0 and nothing
	  * changes. A null list from a failed read skips the trim.
	  */
	 public static void deleteHistoryOldFiled(Context context)
		 {
		 	List<InnLocation> list = getListAddress(context);
		 	if (list == null) return;
		 	
			 int index = list.size()-2;
			 if(index>0)
			 {
				 deleteHistory( context);
			 }
		 }
	/**
	 * Reads every _id and deletes the row whose _id the query returned first. The caller's size
	 * check ensures that idList.get(0) has an entry.
	 */
	private static void deleteHistory( Context context) {
			 
			SQLiteDatabase db  = CityDBHelper.getInstance(context, 1).getWritableDatabase();
			 String allSql = "select _id from "+"adwordshistory";
			 Cursor historyCursor= null ;
			 historyCursor= db.rawQuery(allSql, null);
			 List<Integer>  idList = new ArrayList<Integer>();
			 while(historyCursor.moveToNext())
			 {
				 
				 int id = historyCursor.getInt(historyCursor.getColumnIndex("_id"));
				 idList.add(id);
				
			  }
			 String sql = "delete from "+"adwordshistory"+" where _id = "+idList.get(0).toString();
			 db.execSQL(sql);
			 db.close();
			 historyCursor.close();
		 
		}
	 
	 /**
	  * Returns true only when the named table has at least one row. tabName goes straight into the
	  * SQL text, so it has to name an existing table. Otherwise compileStatement throws, because
	  * the try block only guards the statement close.
	  */
	 public static boolean haveHistoryTable(Context context,String tabName){
		  int len = 0;
		  SQLiteDatabase db  = CityDBHelper.getInstance(context, 1).getWritableDatabase();
		 String sq = "select count(*) from "+tabName;
		 SQLiteStatement SQLiteStatement=db.compileStatement(sq);
		 try {
	       len=(int) SQLiteStatement.simpleQueryForLong();
		 } finally {
		   SQLiteStatement.close();
		 }
		
		 
		boolean flag = len>0?true:false;
		return flag;
	 }
}
