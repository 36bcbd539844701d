/*
 * Caches hotel detail records and room lists in two InnmallDB tables: hoteldetails keyed by hid,
 * and hotelrooms keyed by hid plus check-in and check-out values. Each insert first deletes any
 * row with the same key, so it replaces a cached entry rather than duplicating it. After that, the
 * insert trims its table once it passes a cap, removing the 40 lowest-_id rows. The read, insert
 * and update methods share the class lock, and the trimming and bulk-delete methods do not take
 * it. Most methods catch exceptions and return null or -1, which callers must treat as a miss or
 * failure.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;

public class HotelDetailDBUtil {

    private final static String TAG = "HotelDetailDBUtil";

    /**
     * 查询缓存
     * @param hid
     */
    public static synchronized HotelDetailResult.HotelInfo getHotelDetailInfo(String hid) {
        // Returns the first row matching hid, converted by Tables.HotelDetailTable, or null when
        // none matches or the query throws. A null hid is searched as the text "null".
        Cursor cursor = null;
        try {
            InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
            String whereClause = "hid = ?";
            String[] whereArgs = { String.valueOf(hid) };
            cursor = data.getReadableDatabase().query("hoteldetails",
                    Tables.HotelDetailTable.CACHE_COLUMNS, whereClause, whereArgs, null, null, null);

            if (!cursor.moveToFirst()) {
                return null;
            }

            return Tables.HotelDetailTable.cursorToHotelDetail(cursor);
        } catch (Exception e) {
            Debug.error(TAG, "getHotelDetailInfo() ERROR" + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /** 插入缓存 */
    public static synchronized long insertHotelDetailInfo(String hid,
            HotelDetailResult.HotelInfo hotelInfo) {
        // Delete-then-insert replaces any cached row for this hid. The result is the new row id
        // from SQLiteDatabase.insert, which is -1 on failure; a caught exception also yields -1.
        try {

            InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());

            String whereClause = "hid = ?";
            String[] whereArgs = { String.valueOf(hid) };
            data.getWritableDatabase().delete("hoteldetails", whereClause, whereArgs);
            ContentValues values = Tables.HotelDetailTable.generateHotelDetailValues(hid, hotelInfo);
            long result = data.getWritableDatabase().insert("hoteldetails",
                    "hid", values);
            return result;
        } catch (Exception e) {

        } finally {
            // Trimming runs after every insert attempt, even a failed one, keeping the table near
            // its cap.
            clearHotelDetailInfo();
        }
        return -1;
    }

    /**
     * 缓存超过70条时，删除按_id排序最早的40条
     */
    public static void clearHotelDetailInfo() {
        // maxReserveHotelNum is 70 - 30 = 40. Once the count passes 70, the _id at sorted position
        // 40 becomes the cut-off and every row below it is deleted. Example: 71 rows with _id 1 to
        // 71 give cut-off 41, deleting 40 rows and leaving 31. At exactly 70 rows nothing is
        // removed.
        int maxHotelCacheNum = 70;
        // 先查询数量是否大于上限
        InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
        int hotelInfoCount = data.getRowCount("hoteldetails");
        Debug.log(TAG, "======clearHotelDetailInfo()发现酒店数据:" + hotelInfoCount + "条======");

        // 清理数据
        int maxReserveHotelNum = maxHotelCacheNum - 30;
        if (hotelInfoCount > maxHotelCacheNum) {
            Cursor cursor = null;
            try {
                long idCondition;
                cursor = data.getWritableDatabase().query("hoteldetails",
                        new String[] {
                                "_id"
                        }, null, null, null, null, "_id");
                // moveToPosition fails when fewer than 41 rows are left, for example after rows
                // were deleted since the count, and then nothing is deleted.
                if (cursor.moveToPosition(maxReserveHotelNum)) {
                    // 删除该位置之前的旧数据
                    idCondition = cursor.getLong(cursor.getColumnIndex("_id"));
                    int deleteNum = data.getWritableDatabase().delete(
                            "hoteldetails",
                            "_id" + "< '" + idCondition + "'", null);
                    Debug.log(TAG, "======clearHotelDetailInfo()删除酒店数据:" + deleteNum + "条======");
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * 修改缓存　根据酒店ID
     * @param hid
     * @return　更新影响数据库数据条数
     */
    public synchronized static long updateHotelDetailInfo(String hid,
            HotelDetailResult.HotelInfo hotelInfo) {
        // Returns the number of updated rows, 0 when hid is not cached, or -1 when an exception is
        // caught. Unlike insert, it never creates a row.
        long result = -1L;
        try {
            InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
            String whereClause = "hid = ?";
            String[] whereArgs = { String.valueOf(hid) };
            ContentValues values = Tables.HotelDetailTable.generateHotelDetailValues(hid, hotelInfo);
            int countUpdate = data.getWritableDatabase().update("hoteldetails",
                    values, whereClause, whereArgs);
            Debug.log(TAG, "=======updateHotelDetailInfo()更新酒店信息======" + countUpdate + "条");
            result = countUpdate;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置酒店的收藏
     * @param hid 　酒店id
     * @param isFav
     */
    public synchronized static void updateHotelFav(String hid, boolean isFav) {
        // Read-modify-write of the whole cached record, and nothing happens when the hotel is not
        // cached. Calling the other synchronized methods from here works because monitors are
        // reentrant, and it keeps the read and the update under one class lock.
        HotelDetailResult.HotelInfo info = getHotelDetailInfo(hid);
        if(info!=null){
            info.setIsFavorite(isFav?1:0);
            updateHotelDetailInfo(hid, info);
        }
    }

    /** 从缓存中获取指定酒店的房间信息 */
    public static synchronized HotelDetailResult.RoomGroup getHotelRooms(String hid, String checkInDate,
            String checkOutDate) {
        // A hit needs hid, check-in and check-out all to match, so the same hotel cached for other
        // dates is a miss and returns null.
        Cursor cursor = null;
        try {
            InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
            final String whereClause = "(hid = ?) AND (checkin = ?) AND (checkout = ?)";
            String[] whereArgs = {
                    String.valueOf(hid), String.valueOf(checkInDate), String.valueOf(checkOutDate)
            };
            cursor = data.getReadableDatabase().query("hotelrooms",
                    Tables.HotelRoomsTable.CACHE_COLUMNS, whereClause, whereArgs, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }

            return Tables.HotelRoomsTable.cursorToHotelRooms(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 向缓存中插入指定酒店的房间信息
     */
    public synchronized static long insertHotelRooms(String hid, HotelDetailResult.RoomGroup roomGroup) {
        // The key comes from roomGroup's own check-in and check-out, so a null roomGroup throws
        // inside the try and the method returns -1.
        try {
            InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());

            String whereClause = "(hid = ?) AND (checkin = ?) AND (checkout = ?)";
            String[] whereArgs = {
                    String.valueOf(hid), String.valueOf(roomGroup.getCheckIn()),
                    String.valueOf(roomGroup.getCheckOut())
            };
            data.getWritableDatabase().delete("hotelrooms", whereClause, whereArgs);
            ContentValues values = Tables.HotelRoomsTable.generateHotelRoomsValues(hid, roomGroup);
            long result = data.getWritableDatabase().insert("hotelrooms",
                    "hid", values);
            return result;
        } catch (Exception e) {
            return -1;
        } finally {
            // As with details, the rooms table is trimmed after each insert attempt.
            clearHotelDetailRooms();
        }
    }

    /** 向缓存中更新指定酒店的房间信息 */
    public synchronized static long updateHotelRooms(String hid, String checkInDate,
            String checkOutDate, HotelDetailResult.RoomGroup roomGroup) {
        // Returns the count of updated rows, or -1 when an exception is caught. No row is created
        // when the key has no match.
        long result = -1L;
        try {
            InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
            String whereClause = "(hid = ?) AND (checkin = ?) AND (checkout = ?)";
            String[] whereArgs = {
                    String.valueOf(hid), String.valueOf(checkInDate), String.valueOf(checkOutDate)
            };
            ContentValues values = Tables.HotelRoomsTable.generateHotelRoomsValues(hid, roomGroup);
            result = data.getWritableDatabase().update("hotelrooms", values,
                    whereClause, whereArgs);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 房间缓存超过50条时，删除按_id排序最早的40条
     */
    public static void clearHotelDetailRooms() {
        // Here the cap is 50 while the cut-off position stays at 40. Example: 51 rows with _id 1
        // to 51 give cut-off 41, deleting 40 rows and leaving 11.
        int maxHotelCacheNum = 50;
        // 先查询数量是否大于上限
        InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
        int hotelInfoCount = data.getRowCount("hotelrooms");
        Debug.log(TAG, "======clearHotelDetailRooms()发现酒店数据:" + hotelInfoCount + "条======");

        // 清理数据
        int maxReserveHotelNum = 40;
        if (hotelInfoCount > maxHotelCacheNum) {
            Cursor cursor = null;
            try {
                long idCondition;
                cursor = data.getWritableDatabase().query("hotelrooms",
                        new String[] {
                                "_id"
                        }, null, null, null, null, "_id");
                if (cursor.moveToPosition(maxReserveHotelNum)) {
                    // 删除该位置之前的旧数据
                    idCondition = cursor.getLong(cursor.getColumnIndex("_id"));
                    int deleteNum = data.getWritableDatabase().delete(
                            "hotelrooms",
                            "_id" + " < '" + idCondition + "'", null);
                    Debug.log(TAG, "======clearHotelDetailRooms()删除酒店数据:" + deleteNum + "条======");
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /** 清除指定品牌的酒店缓存 */
    public static void clearHotelDetailRoomsByBrand(String brand) {
        InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
        try {
            // Prefix match: brand "AB" deletes room rows whose hid starts with AB. Any % or _ in
            // brand acts as a LIKE wildcard. Only hotelrooms is touched, and hoteldetails keeps
            // its rows.
            String whereClause = "hid like ?";
            String[] whereArgs = { String.valueOf(brand) + "%" };
            int deleteNum = data.getWritableDatabase().delete("hotelrooms",
                    whereClause, whereArgs);
            Debug.log(TAG, "======clearHotelDetailRoomsByBrand()删除酒店数据:" + deleteNum + "条======");
        } catch (Exception e) {
            Debug.log(TAG, "没有HOTELROOMS_TABLE这个表格");
        }
    }

    /** 删除所有酒店详情缓存 */
    public static void clearAllHotelDetailInfos() {
        InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
        try {
            // A null where clause and args delete every row in hoteldetails; the catch logs the
            // failure as a missing table.
            int deleteNum = data.getWritableDatabase().delete("hoteldetails",
                    null, null);
            Debug.log(TAG, "======clearHotelDetailInfosByBrand()删除酒店数据:" + deleteNum + "条======");
        } catch (Exception e) {
            Debug.log(TAG, "没有HOTELDETAIL_TABLE这个表格");
        }
    }

    /**
     * Empties hotelrooms the same way and leaves hoteldetails untouched.
     */
    public static void clearAllHotelDetailRooms() {
        InnmallDB data = InnmallDB.getInstance(InnmallApp.getInstance());
        try {
            int deleteNum = data.getWritableDatabase().delete("hotelrooms",
                    null, null);
            Debug.log(TAG, "======clearHotelDetailRoomsByBrand()删除酒店数据:" + deleteNum + "条======");
        } catch (Exception e) {
            Debug.log(TAG, "没有HOTELROOMS_TABLE这个表格");
        }
    }
}
