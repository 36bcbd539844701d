/*
 * Static helpers over the city table: bulk import of the city list, search by Chinese name prefix
 * or pinyin prefix, grouping by header, and a visited-city history. The history is stored as rows
 * whose header is "最近访问的城市". Methods that touch the database get it from CityDBHelper's singleton
 * and copy rows into City objects through findCityCommon. Search results go through a HashSet of
 * SearchCity, whose equality uses cityName alone, so rows that share a name collapse into one.
 * insertCityToDb clears the table and then inserts inside a transaction. On a failure it removes
 * the cityVersion entry from the cityVersion preferences.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selvavik.hotel.model.City;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CityDbUtils {
	/**
	 * City whose equals and hashCode use only cityName, so sets treat cities with the same name as
	 * one. It compares equal to any City, not only a SearchCity. cityName must be non-null for
	 * hashCode.
	 */
	public static class SearchCity extends City{
		
		@Override
		public boolean equals(Object obj){
			boolean flag = false;
			if(obj instanceof City){
				City city = (City)obj;
				flag = TextUtils.equals(cityName, city.cityName);
			}
			return flag;
		}
		@Override
		public int hashCode(){
			return cityName.hashCode();
		}
		
	}
	/**
	 * Orders cities by getPinyi(), but only when both pinyin fields are non-empty. Any pair where
	 * one pinyin is empty compares as 0.
	 */
	public static class SortCityByHeader implements Comparator<City> {

		@Override
		public int compare(City left, City right) {
			if (!TextUtils.isEmpty(left.pinyin)
					&& !TextUtils.isEmpty(right.pinyin)) {
				return left.getPinyi().compareTo(right.getPinyi());
			}
			return 0;
		}

	}

	/**
	 * Uses the same trimming rule as the ad history. With n history cities, index = n - 2, so one
	 * row is deleted only when n >= 3. For example, 4 cities give index 2, one is deleted and 3
	 * remain. A null list counts as 0.
	 */
	public static void deleteHistoryOldFiled(Context context){
		List<City> cityHistorys = getAllHistoryCity( context);
		
		int index = cityHistorys == null ? 0 : cityHistorys.size()-2;
		
	   if(index>0){
		   deleteHistory(cityHistorys, context);
	   }
	}
	/**
	 * Re-queries the history ids and deletes the row whose _id the query returned first. The
	 * caller's size check ensures that idList.get(0) exists.
	 */
	private static void deleteHistory(List<City> cityHistorys, Context context) {
		
		 SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
		 
		 String allHistorySql = "select _id from city where cityName is not null and header = ?";
   	     String [] selectionArgs = new String[]{"最近访问的城市"};
   	     Cursor allHistorycursor= db.rawQuery(allHistorySql, selectionArgs);	
   	     List<Integer>  idList = new ArrayList<Integer>();
   	    while (allHistorycursor.moveToNext()) {
              int id = allHistorycursor.getInt(allHistorycursor.getColumnIndex("_id"));  //_id 在城市数据库中是整形数据      
          
    	   	   idList.add(id);
    	   	    } 
    	    String sql = "delete from city"+" where _id = "+idList.get(0).toString();
  	   	    db.execSQL(sql);
  	   	    allHistorycursor.close();   //关闭游标
		
	}
	
	/**
	 * Inserts one row with the city's fields as given. It only counts as history if header holds
	 * the history value, because the history queries select on it.
	 */
	public static void insertHistoryCity(Context context,City city) {

		SQLiteDatabase db = CityDBHelper.getInstance(context, 1)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cityName", city.cityName);
		values.put("cityNamePY", city.pinyin);
		values.put("PY_Sample", city.PY_Sample);

		values.put("latitude", city.latitude);
		values.put("longitude", city.longitude);
		values.put("isProvCapital", city.isProvCapital);
		values.put("header", city.header);
		db.insert("city", null, values);

	}

	/**
	 * Returns the history rows, those with a non-null cityName and the history header, as
	 * SearchCity objects. Any exception yields null.
	 */
	public static List<City> getAllHistoryCity(Context context){
  	   	
	 	 SQLiteDatabase db= CityDBHelper.getInstance(context, 1).getWritableDatabase();
	    		List<City> cityHistorys = new ArrayList<City>();
	    		try{
	 	 		String allHistorySql = "select * from city where cityName is not null and header = ?";
  	   	    	String [] selectionArgs = new String[]{"最近访问的城市"};
  	   	    	Cursor allHistorycursor= db.rawQuery(allHistorySql, selectionArgs);	
  	   	    while (allHistorycursor.moveToNext()) {
  	   	    	SearchCity city=new SearchCity();
  	   	    	findCityCommon(allHistorycursor, city);
  	   	    	
	    	   	   cityHistorys.add(city);
	    	   	    } 
  	   	   allHistorycursor.close();
  	   	   
	 	 
	    		}catch (Exception e) {
					return null;
				}
  	   	 
  	   	  
  	   	   return cityHistorys;
  	   }
	 /**
	  * Compares getName() of each history city that has a cityName against filed and returns true
	  * at the first equal one. A null list gives false.
	  */
	 public static boolean findOneHistoryByName(Context context, String filed){
		 List<City> historyCity = getAllHistoryCity(context);
		 boolean findHistory = false;
		 for (int index = 0; historyCity != null && index < historyCity.size(); index++) {
			   if (historyCity != null&&historyCity.get(index).cityName!=null) {
				String cityName = historyCity.get(index).getName();
				   findHistory = cityName.equals(filed);
				   if(findHistory){
					   return findHistory;
				   }
				  
			   }
		   
		   
		  }
		
		 
		 return findHistory;
		 
		 
	 }
	/**
	 * Prefix search with LIKE 'filed%', so % or _ inside filed also act as wildcards. Rows under
	 * the "热点城市" header are dropped. Rows with the same name collapse through SearchCity equality,
	 * so the order of the result follows the HashSet, not the table.
	 */
	public static List<City> findOneCityByFiledByChina(Context context,
			String  filed) {

		SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
		String cityName = "select * from city where cityName like ? " ;
		Cursor cursor = null;

			String string = filed + "%";
			cursor = db.rawQuery(cityName, new String[] { string });
		Set<City> citys = new HashSet<City>();
		while (cursor.moveToNext()) {
			SearchCity city = new SearchCity();
			findCityCommon(cursor, city);
			if (!"热点城市".equals(city.header))
				citys.add(city);
		}

		cursor.close();
		List<City> cityList = new ArrayList<City>(citys);

		return cityList;

	}

	/**
	 * Matches the prefix against either the full pinyin column or PY_Sample. For example, "bj"
	 * matches any row whose cityNamePY or PY_Sample starts with bj, and SQLite LIKE ignores case
	 * for ASCII letters.
	 */
	public static List<City> findOneCityByFiledByPinY(Context context, String filed){
		SQLiteDatabase db= CityDBHelper.getInstance(context, 1).getReadableDatabase();
		String cityNamePY="select * from city where cityNamePY like ? or PY_Sample like ?";
		   Cursor cursor = null;	
	cursor=db.rawQuery(cityNamePY, new String[]{filed+"%",filed+"%"});
		Set<City> citys = new HashSet<City>();
		while(cursor.moveToNext())
		{
			SearchCity city=new SearchCity();
			findCityCommon(cursor, city);
			if (!"热点城市".equals(city.header))
				citys.add(city);
		}
		
		cursor.close();
		List<City> cityList = new ArrayList<City>(citys);
		
return cityList;
		
	}
	/**
	 * Returns the first row whose cityName equals the argument exactly. It returns an empty
	 * SearchCity when nothing matches, and null on an error.
	 */
	public static City findOneByName(Context context,String cityName){
		SearchCity city = null;
		try {
			SQLiteDatabase db= CityDBHelper.getInstance(context, 1).getReadableDatabase();
			String cityNamePY = "select * from city where cityName = ?";
			Cursor cursor = null;
			cursor = db.rawQuery(cityNamePY, new String[] { cityName });
		city = new SearchCity();
		if( cursor.moveToNext())
		{
			findCityCommon(cursor, city);
			if(!"热点城市".equals(city.header))
			findCityCommon(cursor, city);
		}
		cursor.close();
		}catch (Exception e) {
			return null;
		}
		return city;
	}
	/**
	 * Replaces all rows of the table, history rows included, with cityList. The delete runs first
	 * and outside the transaction. The inserts then commit only if the loop finishes without a
	 * RuntimeException. synchronized keeps two imports from interleaving.
	 */
	public static synchronized void insertCityToDb(Context context,
			List<City> cityList) {
		
		boolean isExist = tabIsExist(context, "city");
		if(isExist) {
			deleteSomeCity( context);
		}
		SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();

		db.beginTransaction();

		try {
			// One ContentValues is reused for every row. Each row puts all seven keys, so every
			// value is overwritten before the next insert.
			ContentValues values = new ContentValues();

			for (int index = 0; index < cityList.size(); index++) {
				City city = cityList.get(index);
				values.put("cityName", city.cityName);
				values.put("cityNamePY", city.pinyin);
				values.put("PY_Sample", city.PY_Sample);

				values.put("latitude", city.latitude);
				values.put("longitude", city.longitude);
				values.put("isProvCapital", city.isProvCapital);
				values.put("header", city.header);

				db.insert("city", null, values);

			}
			db.setTransactionSuccessful();
			values.clear();

		} catch (RuntimeException e) {
			//删除城市版本记录
			context.getSharedPreferences("cityVersion", Context.MODE_PRIVATE).edit().remove("cityVersion").commit();			
			
		} finally {
			// Commits if the transaction was marked successful and rolls back the inserts
			// otherwise. The earlier delete has already taken effect either way.
			db.endTransaction();
		}
	}

	/***
	 * 删除城市表数据 可以为表数据导入做准备
	 *
	 */
	private static  void deleteSomeCity(Context context){
		SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
		db.delete("city", null, null);
	}
	/**
	 * 
	 * 按 header 分组返回城市
	 * 
	 */

	public static Map<String, List<SearchCity>> findAllCity(
			Context context, String[] word) {

		// For each word, in the order given, collects the rows whose header equals it. The
		// LinkedHashMap keeps that order and holds an empty list for a header that has no rows.
		SQLiteDatabase db = CityDBHelper.getInstance(context, 1)
				.getReadableDatabase();

		Cursor cursor = db.rawQuery("select header from city", null);

		/*
		 * 相同 header 的城市保存到List中
		 */
		Map<String, List<SearchCity>> cityMap = new LinkedHashMap<String, List<SearchCity>>();

		for (String aWord : word) {
			List<SearchCity> cities = new ArrayList<SearchCity>();

			String sql = "select * from city where cityName is not null and header = ?";
			String[] selectionArgs = new String[] { aWord };
			Cursor cursor2 = db.rawQuery(sql, selectionArgs);
			if (cursor2.moveToFirst()) {
				do {
					SearchCity searchCity = new SearchCity();
					findCityCommon(cursor2, searchCity);
					cities.add(searchCity);
				} while (cursor2.moveToNext());
			}
			cityMap.put(aWord, cities);
			cursor2.close();
		}
		cursor.close();
		return cityMap;
	}

	// 检查表中是否有数据
	public static boolean tabIsExist(Context context, String tableName) {
		// A missing table makes compileStatement throw. That is logged and reported as false, so a
		// missing table and an empty one look the same to callers such as insertCityToDb.
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		SQLiteStatement sqliteStatement = null;
		try{
			SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
			String sql = "select count(*) from "+tableName;
			sqliteStatement = db.compileStatement(sql);
		
			int count = (int) sqliteStatement.simpleQueryForLong();
	
			if (count > 0)
				result = true;
		}catch(Exception e){
			Debug.log("CityDbUtils", "getRowCount:"+e);
		}
		if (sqliteStatement != null) sqliteStatement.close();
		return result;
	}

	/**
	 * Copies the seven data columns of the cursor's current row into city, leaving out _id. The
	 * cursor must come from a select * on city, so that getColumnIndex finds each column.
	 */
	private static void findCityCommon(Cursor cursor2, City city) {
		String cityName = cursor2.getString(cursor2.getColumnIndex("cityName"));
		String cityNamePY = cursor2.getString(cursor2
				.getColumnIndex("cityNamePY"));
		String PY_Sample = cursor2.getString(cursor2
				.getColumnIndex("PY_Sample"));
		String longitude = cursor2.getString(cursor2
				.getColumnIndex("longitude"));
		String latitude = cursor2.getString(cursor2.getColumnIndex("latitude"));
		int isProvCapital = cursor2.getInt(cursor2
				.getColumnIndex("isProvCapital"));
		String header = cursor2.getString(cursor2.getColumnIndex("header"));
		city.cityName = cityName;
		city.pinyin = cityNamePY;
		city.PY_Sample = PY_Sample;
		city.latitude = latitude;
		city.longitude = longitude;
		city.isProvCapital = isProvCapital;
		city.header = header;
	}

	/**
	 * Drops the city table if it is present. Queries on city then fail until createTable builds it
	 * again. Only a RuntimeException from execSQL gives false.
	 */
	public static boolean droptable(Context context) {
		SQLiteDatabase db = CityDBHelper.getInstance(context,1).getReadableDatabase();
		try {
			db.execSQL("DROP TABLE if exists 'city'");
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Any error, including a missing city table, gives false rather than throwing.
	 */
	public static boolean isHaveHistory(Context context){
		
		int count = 0;
		try {
			SQLiteDatabase db= CityDBHelper.getInstance(context, 1).getReadableDatabase();
			String sql = "select count(*) from city where cityName is not null and header = '最近访问的城市'";
			SQLiteStatement statement=db.compileStatement(sql);
			
			try {
				count = (int) statement.simpleQueryForLong();
			} finally {
				statement.close();
			}
		
			if(count > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
		
		
		
	}
	/**
	 * 创建表城市表
	 * @param context
	 * @param tableName
	 * @return
	 */
	public static boolean createTable(Context context,String tableName){
		// Runs the same city definition as CityDBHelper.onCreate. If the table already exists,
		// execSQL throws SQLException and the method returns false.
		SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
		String sql = "create table city(" + "_id integer primary key autoincrement,"
				+ "cityName text,cityNamePY text,PY_Sample text,latitude text,longitude text,isProvCapital integer,header text)";
		boolean result = true;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			result=false;
		}
	
		return result;
		
	}
	/**
	 * 时限七天 是否更新数据库
	 * @param context
	 * @return
	 */
	public static boolean isUpdateNow(Context context){
		// Counts whole days since upDateTime using integer division (ms / 1000 / 60 / 60 / 24).
		// For example, 8 days 23 hours gives 8 and so false, while 7 days 23 hours gives 7 and so
		// true. A missing upDateTime defaults to now, which gives 0 days and true. A stored time
		// in the future gives a negative count, which is also true.
		long currentTime =System.currentTimeMillis() ;
		SharedPreferences prefs = InnmallApp.getInstance().getSharedPreferences("cityVersion",Context.MODE_PRIVATE);
		long time = prefs.getLong("upDateTime",currentTime);
		long millis = currentTime-time;
		long seconds = millis/1000;
		int minute = (int) (seconds/60);
		int hours = minute/60;
		int days = hours/24;
		Debug.log("Hours", ""+days);
		/**时限七天 */
		boolean flag = days<=7? true:false;
		
		return flag;
	}
}
