/*
 * Opens the app's SQLite file through one lazily created SQLiteOpenHelper and defines its schema.
 * The first getInstance call fixes the context and version used from then on. onCreate builds the
 * adwordshistory and city tables, each with an autoincrement _id, when the file is first created.
 */
package com.selvavik.hotel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvavik.hotel.utility.Debug;

public class CityDBHelper extends SQLiteOpenHelper {

	/**
	 * Shared by every caller; once it is set, later getInstance calls ignore their arguments.
	 */
	private static CityDBHelper cityDBHelper = null;
	private static  String dbName = "innmallCity.db";

	private CityDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static CityDBHelper getInstance(Context context, int version) {
		if (cityDBHelper == null) {
			// A version of 0 or less becomes 1, because SQLiteOpenHelper rejects versions below 1.
			if (version <= 0) {
				version = 1;
			}
			cityDBHelper = new CityDBHelper(context, dbName, null, version);
		}
		return cityDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table city(" + "_id integer primary key autoincrement,"
				+ "cityName text,cityNamePY text,PY_Sample text,latitude text,longitude text,isProvCapital integer,header text)";
		String adsql = "create table adwordshistory(" + "_id integer primary key autoincrement,"
				+ "sitename text,latitude text,longitude text,city text)";
		Debug.log("SQLiteDatabase:onCreate",adsql);
		db.execSQL(adsql);
		db.execSQL(sql);
	}

	/**
	 * No migration steps exist, so raising the version leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
	}
}
