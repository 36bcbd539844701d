/*
 * Stores one row per brand type in the starhotelCrop table, holding the bound and the bindable
 * hotel lists as serialized blobs in two separate columns. getCropList reads that row back.
 * insrtBind and insrtUnBind pass their list and target column to insrtCrop, which counts the rows
 * for the brand type and then either updates that one column through updateCrop or inserts a new
 * row. Errors during a write are logged and swallowed, so the boolean results carry no failure
 * signal.
 */
package com.selvavik.hotel.data;

import static com.selvavik.hotel.data.Tables.StarHotelCropTable.BINDED;
import static com.selvavik.hotel.data.Tables.StarHotelCropTable.BRANDTYPE;
import static com.selvavik.hotel.data.Tables.StarHotelCropTable.COLUMNS;
import static com.selvavik.hotel.data.Tables.StarHotelCropTable.UNBIND;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.model.StarHotelCropList.StarHotelCrop;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;

/**
 * 
 * @description 星账户 DB 操作工具类
 */
public class StarHotelDBUtils {
	
	private static final String TAG = "StarHotelDBUtils";
	
	/**
	 * 获取CropList
	 * 
	 * @param brandType 星账号品牌类型
	 * @return 没有记录时返回 null
	 */
	public static StarHotelCropList getCropList(String brandType) {
		StarHotelCropList cl = null;
		Cursor cursor = null;
		InnmallDB mInnmallDB = InnmallDB.getInstance(InnmallApp.getInstance());
		try {
			String selection = BRANDTYPE + " = ?";
			// String.valueOf turns a null brand type into the text "null", so a null argument
			// matches only rows stored with that literal value.
			cursor = mInnmallDB.getReadableDatabase().query("starhotelCrop", COLUMNS,
			        selection, new String[] { String.valueOf(brandType) }, null, null, null);
			// Only the first matching row is read; with no match the method returns null rather
			// than an empty list.
			if (cursor.moveToFirst()) {
				cl = new StarHotelCropList();
				cl.brand_type = cursor.getString(cursor.getColumnIndex(BRANDTYPE));
				// A row created by a single insert has only one list column written, so the other
				// column holds whatever the schema gives unset columns.
				cl.binding = (ArrayList<StarHotelCrop>) Util.deserialize(cursor.getBlob(cursor
				        .getColumnIndex(BINDED)));
				cl.canbinding = (ArrayList<StarHotelCrop>) Util.deserialize(cursor.getBlob(cursor
				        .getColumnIndex(UNBIND)));
			}
		} finally {
			// Closing in finally releases the cursor even when deserializing a blob throws.
			if (null != cursor) {
				cursor.close();
			}
		}
		return cl;
	}

	/**
	 * 插入星账户已绑定酒店的列表
	 */
	public static boolean insrtBind(String brandType, ArrayList<StarHotelCrop> list) {
		return insrtCrop(brandType, BINDED, list);
	}
	
	/**
	 * 插入星账户可绑定酒店的列表
	 */
	public static boolean insrtUnBind(String brandType, ArrayList<StarHotelCrop> list) {
		return insrtCrop(brandType, UNBIND, list);
	}
		
	/**
	 * 插入星账户绑定或可绑定酒店的列表
	 * 
	 * @param brandType 星账号品牌类型
	 * @param field 酒店是的绑定还是可绑定
	 * @param list 数据列表
	 * @return 始终为 true
	 */
	private static boolean insrtCrop(String brandType, String field, ArrayList<StarHotelCrop> list) {
		InnmallDB mInnmallDB = InnmallDB.getInstance(InnmallApp.getInstance());
		try {
			String selection = BRANDTYPE + " = ?";
            String sql = "select count(*) from " + "starhotelCrop" + " where " + selection;
            SQLiteStatement s = mInnmallDB.getReadableDatabase().compileStatement(sql);
            int num;
            try {
                s.bindString(1, String.valueOf(brandType));
                num = (int)s.simpleQueryForLong();
            } finally {
                s.close();
            }
			// Example: the first insrtBind("x", a) inserts {brandType: x, binded: a}; a later
			// insrtUnBind("x", b) counts 1 and updates only unbind, so binded keeps a.
			if (num > 0) {
				StarHotelDBUtils.updateCrop(brandType, field, list);
			} else {
				// The nullColumnHack is never used here, because createContentValue always
				// supplies two keys.
				mInnmallDB.getWritableDatabase().insert("starhotelCrop", BRANDTYPE, 
				        createContentValue(brandType, field, list));
			}
		} catch (Exception e) {
			Debug.error(TAG, e.toString());
		}
		return true;
	}
	
	/**
	 * 更新星账户绑定或者可绑定星品牌的列表
	 * 
	 * @param brandType 酒店品牌类型
	 * @param field 字段
	 * @param list 酒店列表
	 * @return 始终为 true
	 */
	public static boolean updateCrop(String brandType, String field, ArrayList<StarHotelCrop> list) {
		InnmallDB mInnmallDB = InnmallDB.getInstance(InnmallApp.getInstance());
		try {
			// 更新已有数据
			String where = BRANDTYPE + " = ?";
			mInnmallDB.getWritableDatabase().update("starhotelCrop", 
			        createContentValue(brandType, field, list), where, new String[] { String.valueOf(brandType) });
		} catch (Exception e) {
			Debug.error(TAG, e.toString());
		}
		return true;
	}
	
	/**
	 * 创建更新或者插入的contentValue 值
	 */
	public static ContentValues createContentValue(String brandType, String field, ArrayList<StarHotelCrop> list) {
		ContentValues cv = new ContentValues();
		// field is used as the column name as given, so it must be BINDED or UNBIND for
		// getCropList to read the list back.
		cv.put(field, Util.serializeObj(list));
		cv.put(BRANDTYPE, brandType);
		return cv;
	}
}
