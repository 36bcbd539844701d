/*
 * Keeps a short-lived SQLite cache of hotel search results on Android, plus the schema for several
 * other tables. insertHotels stores one search as a "radius" row (centre, radius, check date,
 * time) and links each hotel row to it by radiusId. getHotels later finds the nearest still-fresh
 * radius row for the same check date that covers the position. It then loads, measures and sorts
 * that row's hotels. clearExpiredCache and deleteHotelData remove radius rows together with their
 * hotels. All access goes through one DatabaseHelper, which caches a single open connection.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.QuickSort;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class InnmallDB {
	
	/**
	 * Lazily created shared instance; getInstance has no locking, and the context passed on the
	 * first call is the one the helper keeps.
	 */
	private static InnmallDB mDBHelper = null;

	public static final String DATABASE_NAME = "Innmall";
	/**
	 * Raising this makes the framework call onUpgrade, which runs upgradeTo once for each version
	 * above the old one.
	 */
	public static final int DATABASE_VERSION = 4;

	public static final String TAG = "InnmallDB";

    /**
     * Name of the table built by createStarHotelCrop, which version 2 adds during upgrade.
     */
    public static final String STARHOTELCROP = "starhotelCrop";

	public InnmallDB(final Context context) {
		super();
		mOpenHelper = new DatabaseHelper(context);
	}

	public static InnmallDB getInstance(Context context) {
		if (mDBHelper == null) {
			mDBHelper = new InnmallDB(context);
		}
		return mDBHelper;
	}

	public SQLiteDatabase getWritableDatabase() {
		return mOpenHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return mOpenHelper.getReadableDatabase();
	}

	/**
	 * Delegates to the helper, which prints and swallows any error from starting the transaction.
	 */
	public void beginTransaction(SQLiteDatabase mDB){
		mOpenHelper.beginTransaction(mDB);
	}

	/**
	 * Always marks the transaction successful before ending it, so callers cannot roll back
	 * through this method.
	 */
	public void endTransaction(SQLiteDatabase mDB){
		mOpenHelper.endTransaction(mDB);
	}

	public static final String HOTEL_TABLE = "hotels";

    public static final String HOTELDETAIL_TABLE = "hoteldetails";

	public static final String RADIUS_TABLE = "radius";

	public static final String HOTELROOMS_TABLE = "hotelrooms";
	
	public static final String CONSUMER_SERVICE_CENTER_MSG_TABLE = "consumer_service_table";

	/**
	 * Set once in the constructor; every query in this class goes through its cached connection.
	 */
	DatabaseHelper mOpenHelper = null;

	/**
	 * Returns null when no fresh covering radius row exists, or when that row has no hotel rows or
	 * reading them failed; a non-null result always carries stat 1 and the radius row's mr, in and
	 * sh values.
	 */
	public Hotels getHotels(double lat, double lnt, String checkDate, String city) {

		Hotels hs = new Hotels();
		// Returns -1 when nothing matches, so the radiusId > 0 test also rejects a failed lookup.
		long radiusId = getRadiusId(lat, lnt, hs, checkDate);
		if (radiusId > 0) {
			ArrayList<Hotel> hotels = getHotelsByRadiusId(radiusId);
			if (hotels != null) {
				hs.setHotels(hotels);
				hs.setStat(1);
				// Distances are filled in before sorting, so the order QuickSort produces can
				// depend on them.
				HotelUtil.caculateHotelDistance(hs.getHotels(), lat, lnt, city);
				if (Util.getListSize(hs.getHotels()) > 0) {
					QuickSort.sort(hs.getHotels());
				}
				return hs;
			}
		}

		return null;
	}

	/**
	 * Returns null, not an empty list, both when the radius has no hotel rows and when the query
	 * throws.
	 */
	private ArrayList<Hotel> getHotelsByRadiusId(long radiusId) {

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		ArrayList<Hotel> hotels = null;
		Cursor c = null;
		try {
			StringBuilder selection = new StringBuilder();
			// The id is written as a quoted literal; radiusId has INTEGER affinity, so SQLite
			// converts the text before comparing and the match still works.
			selection.append("(").append("radiusId").append(" = '").append(radiusId).append("')");

			c = db.query(HOTEL_TABLE, Tables.HotelTable.CACHE_COLUMNS, selection.toString(), null,
					null, null, null);
			c.getCount();
			if (c.moveToFirst()) {

				hotels = new ArrayList<Hotel>(200);

				// Indexes are looked up by name, so every name here must be a column in
				// Tables.HotelTable.CACHE_COLUMNS and in createHotelsTable.
				int GROUP = c.getColumnIndex("hotelGroup");
				int HOTEL_ID = c.getColumnIndex("hid");
				int NAME = c.getColumnIndex("name");
				int LAT = c.getColumnIndex("latitude");
				int LNT = c.getColumnIndex("longtitude");
				int STATUS = c.getColumnIndex("status");
				int MINPRICE = c.getColumnIndex("minPrice");
				int MINPRICE_DEC = c.getColumnIndex("minpriceDec");
				int TAGS = c.getColumnIndex("tags");
				int TAGSRIGHT = c.getColumnIndex("tagsRight");
				int ACTIVITYTAG = c.getColumnIndex("activityTag");
				int ROOMTAG = c.getColumnIndex("roomTag");
				int LOGO = c.getColumnIndex("logo");
				int RATE = c.getColumnIndex("rate");
				int SV = c.getColumnIndex("sv");
				int ACT = c.getColumnIndex("act");
				int PT = c.getColumnIndex("pt");
				int RT = c.getColumnIndex("rt");
				int MINILOGOURL = c.getColumnIndex("minilogourl");
				int HOTELBRAND = c.getColumnIndex("hotelbrand");
				int RACKPRICE = c.getColumnIndex("rack");
				int TEJIAIMG_LIST = c.getColumnIndex("tejiaimg_list");
				int TEJIAIMG_MAP= c.getColumnIndex("tejiaimg_map");
				
                int SPECIAL_VOUCHERS = c.getColumnIndex("specialVouchers");
                
                
                int BUILD_TIME = c.getColumnIndex("buildTime");
                
				while (!c.isAfterLast()) {
					Hotel h = new Hotel();
					h.setBrand(c.getString(GROUP));
					h.setHid(c.getString(HOTEL_ID));
					h.setName(c.getString(NAME));
					h.setLat(c.getDouble(LAT));
					h.setLnt(c.getDouble(LNT));
					h.setStatus(c.getShort(STATUS));
					h.setMinPrice(c.getString(MINPRICE));
					h.setMinPriceDesc(c.getString(MINPRICE_DEC));
					// Tag, right-tag, activity-tag and room-tag columns are BLOBs produced by
					// serialising Java collections; they are cast back to ArrayList or HashMap
					// unchecked.
					h.setTags((ArrayList) Util.deserialize(c
							.getBlob(TAGS)));
					h.setTagsRight((ArrayList) Util.deserialize(c
							.getBlob(TAGSRIGHT)));
					h.setActivityTags((ArrayList) Util
							.deserialize(c.getBlob(ACTIVITYTAG)));
					h.setRoomTag((HashMap) Util
							.deserialize(c
									.getBlob(ROOMTAG)));
					h.setLogo(c.getString(LOGO));
					h.setScore(c.getString(RATE));
					h.setSv(c.getString(SV));
					h.setAct(c.getString(ACT));
					h.setPt(c.getString(PT));
					h.setRt(c.getString(RT));

					h.setMiniLogoUrl(c.getString(MINILOGOURL));
					h.setHotelTypeName(c.getString(HOTELBRAND));
					h.setRackPrice(c.getString(RACKPRICE));
					h.setTejiaimg_list(c.getString(TEJIAIMG_LIST));
					h.setTejiaimg_map(c.getString(TEJIAIMG_MAP));
					
					h.setBuildTime(c.getString(BUILD_TIME));
					
					
					h.setSpecialVouchers(c.getString(SPECIAL_VOUCHERS));

					hotels.add(h);

					c.moveToNext();
				}
				c.close();
			}

		} catch (Exception e) {
			Debug.log(TAG, "getHotelsByRadiusId" + e.toString());
			hotels = null;
			// the local schema is older than the columns being read
			if(e.toString().contains("no such column")){
				// The toast is posted through InnmallApp rather than shown directly from the
				// calling thread.
				InnmallApp.getInstance().post(new Runnable() {
					@Override
					public void run() {
						MyToast
								.makeText(
										InnmallApp.getInstance(),
										"数据库过时，请卸载客户端重新安装~", MyToast.LENGTH_LONG)
								.show();
					}
				});
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return hotels;
	}

	/**
	 * Matches by hid only, so every cached copy of that hotel under any radiusId gets the new
	 * status and prices.
	 */
	public synchronized void updateHotelStatus(Hotel h) {
		if (h != null) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("status", h.getStatus());
				cv.put("minPrice", h.getMinPrice());
				cv.put("minpriceDec", h.getMinPriceDesc());
				int row = db.update(HOTEL_TABLE, cv, "hid = ?",
						new String[] { String.valueOf(h.getHid()) });
				Debug.log(TAG, "update hotel status:" + h.getHid() + " row:" + row);

			} catch (Exception e) {
				Debug.log(TAG, "updateHotelStatus:" + e);
			}
		}
	}

	// cache lifetime in milliseconds (15 minutes)
	static int DURATION = 15 * 60 * 1000;

	/**
	 * Rows with cache_time below now minus DURATION are removed; e.g. now = 1,000,000 gives a
	 * cutoff of 100,000, so 99,999 is deleted. getRadiusId treats only times above the cutoff as
	 * fresh.
	 */
	public synchronized void clearExpiredCache() {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// Ids are collected first and deleted after the cursor is closed, so rows are never
		// deleted while the cursor is being read.
		LinkedList<Long> del = new LinkedList<Long>();
		try {

			Cursor c = db.query(RADIUS_TABLE, Tables.RadiusTable.CACHE_COLUMNS,
					"cache_time" + "<"
							+ (now - DURATION), null, null, null, null);

			if (c.moveToFirst()) {
				int ID = c.getColumnIndex("_id");
				while (!c.isAfterLast()) {
					long _id = c.getLong(ID);
					del.add(_id);
					c.moveToNext();
				}
			}
			c.close();
			db = mOpenHelper.getWritableDatabase();
			// Each radius row and its hotels are deleted in their own transaction; a failure on
			// one id rolls back only that pair and the loop continues.
			for (long r_Id : del) {
				try {
					db.beginTransaction();
					db.delete(RADIUS_TABLE, "_id" + "=" + r_Id,
							null);
					db.delete(HOTEL_TABLE, "radiusId" + "="
							+ r_Id, null);
					db.setTransactionSuccessful();
					Debug.log(TAG, "delete hotels that RADIUS_ID=" + r_Id);
				} catch (Exception e) {

				} finally {
					if(db.inTransaction()) {
						db.endTransaction();
					}
				}
			}

		} catch (Exception e) {
			Debug.log(TAG, "clearExpiredCache" + e.toString());
		}

	}

	/**
	 * Empties both cache tables in one transaction, so they are cleared together or not at all;
	 * errors are swallowed and nothing is reported.
	 */
	public synchronized void deleteHotelData(){
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		try {
			db = mOpenHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				db.delete(RADIUS_TABLE, null, null);
				db.delete(HOTEL_TABLE,null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
                if(db.inTransaction()) {
                    db.endTransaction();
                }
			}
		} catch (Exception e) {
		}
	}

	private long getRadiusId(double lat, double lnt, Hotels hotels,
			String checkDate) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		long id = -1;
		// An empty check date becomes today's date, so only today's searches can match.
		if (TextUtils.isEmpty(checkDate))
			checkDate = TimeUtil.getTodayStr("yyyy-MM-dd");
		try {
			
			String[] selectionArgs = null;
			StringBuilder sb = new StringBuilder();
			// Freshness uses a strict "greater than", mirroring clearExpiredCache's "less than"; a
			// row exactly at the cutoff matches neither.
			sb.append("(").append("cache_time").append(" > '").append(System.currentTimeMillis() - DURATION).append("')");
			if (!(TextUtils.isEmpty(checkDate))) {
				sb.append(" AND (").append("check_date").append(" = ?)");
				selectionArgs = new String[] { checkDate };
			}
			
			Cursor c = db.query(RADIUS_TABLE, Tables.RadiusTable.CACHE_COLUMNS,
					sb.toString(), selectionArgs, null, null, "cache_time" + " DESC");

			if (c.moveToFirst()) {
				int ID = c.getColumnIndex("_id");
				int RADIUS = c.getColumnIndex("radius");
				int LAT = c.getColumnIndex("lat");
				int LNT = c.getColumnIndex("lnt");
				int CHECK = c.getColumnIndex("check_date");
				int SH = c.getColumnIndex("sh");

				// pick the nearest cached area whose radius (km) covers the position
				float minDistance = Float.MAX_VALUE;
				// The distance is compared with radius × 1000; e.g. radius 1.5 gives a 1500 limit.
				// Rows come newest first and only a strictly smaller distance replaces the choice,
				// so ties keep the newest row.
				while (!c.isAfterLast()) {
					double cache_lat = c.getDouble(LAT);
					double cache_lnt = c.getDouble(LNT);
					double cache_radius = c.getDouble(RADIUS);
					String time = c.getString(CHECK);
					long _id = c.getLong(ID);

					float dis = LocationUtils.distance(lat, lnt, cache_lat,
							cache_lnt);
					String sh = c.getString(SH);
					if (dis <= (1000 * cache_radius)) {
						if (dis < minDistance) {
							minDistance = dis;
							id = _id;
							// Side effect: the chosen row's radius, check date and sh are written
							// into the caller's Hotels object, and later rows may overwrite them.
							if (hotels != null) {
								hotels.setMr(cache_radius);
								hotels.setIn(time);
								hotels.setSh(sh);
							}
						}
					}
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			Debug.log(TAG, "getRadiusId" + e.toString());
            if(e.toString().contains("no such column")){
                InnmallApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(InnmallApp.getInstance(), "数据库过时，请卸载客户端重新安装~", MyToast.LENGTH_LONG).show();
                    }
                });
            }
		}

		return id;
	}

	/**
	 * Returns true only when the radius row and at least one hotel were written; an empty or null
	 * hotel list ends the transaction unmarked, so the radius row inserted just before is rolled
	 * back too.
	 */
	public synchronized boolean insertHotels(Hotels hotels) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		try {
			db.beginTransaction();
			
			ContentValues cv = Tables.generateRadiusContentValues(hotels);
			// The new row id becomes the radiusId of each hotel inserted below, which is how
			// getHotelsByRadiusId finds them again.
			long radiusId = db.insert(RADIUS_TABLE, "_id", cv);

			ArrayList<Hotel> hotelList = hotels.getHotels();
			
			if (hotelList != null && hotelList.size() > 0) {
				for (int i = 0; i < hotelList.size(); i++) {
					Hotel h = hotelList.get(i);
					cv = Tables.generateHotelContentValues(h, radiusId);
					db.insert(HOTEL_TABLE, "hid", cv);
				}
				db.setTransactionSuccessful();
				return true;
			}
			else {
				return false;
			}

		} catch (Exception e) {
			Log.d("InnmallDB", e.toString());
		} finally {
			if(db.inTransaction()) {
				db.endTransaction();
			}
		}
		return false;
	}

	/**
	 * tableName is pasted into the SQL, so it must be one of this class's table constants; 0 is
	 * returned both for an empty table and on error.
	 */
	public int getRowCount(String tableName) {

		SQLiteStatement s = null;
		int num = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("select count(*) from ").append(tableName);
			s = db.compileStatement(sql.toString());
			num = (int) s.simpleQueryForLong();

		} catch (Exception e) {
			Debug.log(TAG, "getHotelGroups:" + e);
		} finally {
			if (s != null)
				s.close();
		}

		return num;
	}

	/**
	 * Opens the database once in its constructor and hands out that same connection for both reads
	 * and writes.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private SQLiteDatabase mDB = null;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			try {
				mDB = this.getWritableDatabase();
			} catch (SQLiteException e) {
				// Fallback when the normal open throws: the file is opened directly in read-write
				// mode (flag 0), which skips onCreate and onUpgrade.
				mDB = SQLiteDatabase.openDatabase(context.getDatabasePath(
						DATABASE_NAME).getPath(), new DBCursorFactory(), 0);
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				// Tables are dropped before being created, so createConsumerServiceMsgTable, which
				// lacks IF NOT EXISTS, cannot fail on an existing table.
				db.execSQL("DROP TABLE IF EXISTS " + HOTEL_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + RADIUS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + HOTELDETAIL_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + HOTELROOMS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + CONSUMER_SERVICE_CENTER_MSG_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + STARHOTELCROP);
			} catch (Exception e) {
			}

			createHotelsTable(db);
			createRadiusTable(db);
			createHotelDetailTable(db);
			createHotelRoomsTable(db);
			createConsumerServiceMsgTable(db);
			createStarHotelCrop(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("InnmallDB", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");

			if (oldVersion == newVersion) {
				return;
			}

			// When the stored version is newer, every table is dropped and recreated empty.
			if (oldVersion > newVersion) {
				onCreate(db);
				return;
			}

			// Steps one version at a time; e.g. 1 to 4 runs cases 2, 3 and 4: starhotelCrop is
			// created, then hotels is rebuilt twice.
			for (int v = oldVersion + 1; v <= newVersion; v++) {
				upgradeTo(db, v);
			}
		}

		private void upgradeTo(SQLiteDatabase db, int version) {
			switch (version) {
				case 2 :
                    createStarHotelCrop(db);
					break;
				case 3 :
				// Rebuilding hotels deletes cached hotel rows but leaves radius rows, so getHotels
				// returns null for those radius rows until they expire.
				case 4 :
                    try {
                        db.execSQL("DROP TABLE IF EXISTS " + HOTEL_TABLE);
                        createHotelsTable(db);
                    } catch (Exception e) {
                        Debug.error(TAG, "Drop table hotels error: " + e.toString());
                    }
                    break;
                default :
                    break;
			}
		}

		private void createHotelsTable(SQLiteDatabase db) {
			// Adding or renaming a column here needs a new DATABASE_VERSION with an upgradeTo case
			// that rebuilds this table; otherwise existing installs hit the "no such column"
			// toast.
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					HOTEL_TABLE, " (",

					"_id", " INTEGER PRIMARY KEY,",
					"hid", " TEXT,",
					"status", " INTEGER,",
					"name", " TEXT,",
					"address", " TEXT,",
					"minpriceDec", " TEXT,",
					"minPrice", " TEXT,",
					
					"radiusId",
					" INTEGER,",

					"latitude", " INTEGER,",
					"longtitude", " INTEGER,",
					"hotelGroup", " TEXT,",
					"tags", " BLOB,",
					"tagsRight", " BLOB,",
					"activityTag", " BLOB,",
					"roomTag", " BLOB,",
					"logo",	" TEXT,",
					"rate", " TEXT,",
					
					"sv", " TEXT,",
					"act", " TEXT,",
					"pt", " TEXT,",
					"rt", " TEXT,",
					"tejiaimg_list", " TEXT,",
					"tejiaimg_map", " TEXT,",
					
					"specialVouchers", " TEXT,",
					
					"buildTime", " TEXT,",

					"minilogourl",	" TEXT,",
                    "hotelbrand", " TEXT,",
                    "rack",
					" TEXT", ");"));
		}

		private void createRadiusTable(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					RADIUS_TABLE, " (", "_id",
					" INTEGER PRIMARY KEY,", "sh",
					" TEXT,", "cache_time",
					" INTEGER,", "lat",
					" INTEGER,", "lnt",
					" INTEGER,", "check_date",
					" TEXT,", "radius",
					" INTEGER", ");"));
		}

		private void createHotelDetailTable(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					HOTELDETAIL_TABLE, " (", "_id",
					" INTEGER PRIMARY KEY,",
					"hid", " TEXT UNIQUE, ",
					"hotelinfo", " BLOB,", "infotime",
					" TEXT", ");"));
		}

		private void createHotelRoomsTable(SQLiteDatabase db) {
			String sql = Util.linkString("CREATE TABLE IF NOT EXISTS ",
					HOTELROOMS_TABLE, " (", "_id",
					" INTEGER PRIMARY KEY,",
					"hid", " TEXT, ", "checkin",
					" TEXT,", "checkout",
					" TEXT,", "rooms",
					" BLOB,",
                    "rooms_time", " TEXT", ");");
			db.execSQL(sql);
		}
		
		private void createConsumerServiceMsgTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE " + CONSUMER_SERVICE_CENTER_MSG_TABLE + " ( " +
					"_id" + " integer primary key autoincrement, " +
					"msg_id" + " text, " +
					"msg_type" + " int, " +
					"msg_title" + " text, " +
					"msg_content" + " text, " +
					"msg_thumb" + " text, " +
					"msg_imgurl" + " text, " +
					"msg_imgsize" + " text, " +
					"msg_is_sended" + " int, " +
					"msg_is_readed" + " int, " +
					"msg_link" + " text, " +
					"msg_send_time" + " text" +
					" )";
			db.execSQL(sql);
		}

        private void createStarHotelCrop(SQLiteDatabase db) {
            String sql = Util.linkString("CREATE TABLE IF NOT EXISTS ",
					STARHOTELCROP, " (",
					"_id", " INTEGER PRIMARY KEY,",
                    "brandType", " TEXT UNIQUE,",
                    "binded", " BLOB,",
					"unbind",
					" BLOB", ");");
			db.execSQL(sql);
        }

		@Override
		public SQLiteDatabase getWritableDatabase() {
			// The cached connection wins whenever it exists, so read and write access share one
			// SQLiteDatabase.
			return mDB != null ? mDB : super.getWritableDatabase();
		}

		@Override
		public SQLiteDatabase getReadableDatabase() {
			return mDB != null ? mDB : super.getReadableDatabase();
		}

		/**
		 * The parameter shadows the mDB field; the transaction starts on whichever connection the
		 * caller passes.
		 */
		public void beginTransaction(SQLiteDatabase mDB) {
			try {
				mDB.beginTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void endTransaction(SQLiteDatabase mDB) {
			try {
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mDB != null) {
					mDB.endTransaction();
				}
			}
		}

		public void destroy() {
		}
	}

}
