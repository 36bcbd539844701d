/*
 * Keeps hotel orders in a single local SQLite table, "orders", and reads them back as Order
 * objects. getInstance hands out one shared instance whose DatabaseHelper creates the table, and
 * drops and recreates it for old schema versions. Rows are written through
 * Tables.OrderTable.generateOrderContentValues and read through cursorToOrder, and lookup, update
 * and delete all match on outOId plus hotelId. Every public method except getOrders is
 * synchronized on the instance. Failures are logged and become false, 0, null or a no-op instead
 * of exceptions.
 */
package com.selvavik.hotel.webhacker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 订单管理
 *
 */

public class OrderDBHelper {
    //日志标记
    public static final String TAG = "OrderDBHelper";
    // 数据库名称,版本设置
    public static final String DATABASE_NAME = "OrderDB";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing installs, while onCreate runs
     * only on fresh installs, so a new column must appear in both paths.
     */
    public static final int DATABASE_VERSION = 10;
    public static final String ORDER_TABLE = "orders";

    /**
     * Package-visible so same-package code such as ErrorToastRunnable can be handed the helper;
     * the database is opened lazily on the first get*Database call.
     */
    DatabaseHelper mOpenHelper = null;
    private static OrderDBHelper mDB = null;

    public OrderDBHelper(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Lazy singleton: only the first call's context is used, and later calls return the same
     * instance whatever context they pass.
     */
    public static OrderDBHelper getInstance(Context context) {
        if (mDB == null) {
            mDB = new OrderDBHelper(context);
        }
        return mDB;
    }

    /**
     * Opens the database file "OrderDB" with the default cursor factory; onCreate and onUpgrade
     * fire on the first getReadableDatabase or getWritableDatabase call.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so it grows with each insert and the
         * "_id DESC" orderings list newest first. lat and lnt have INTEGER affinity, but SQLite
         * keeps a non-integral value such as 31.25 as REAL, so cursorToOrder's getDouble still
         * sees the fraction. The three BLOB columns hold serialized objects, and IF NOT EXISTS
         * lets onUpgrade call this after its drop.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //创建订单数据表
            String sql = Util.linkString("CREATE TABLE IF NOT EXISTS ", ORDER_TABLE, " (",
                    "_id", " INTEGER PRIMARY KEY,",
                    Tables.OrderTable.id, " TEXT,",
                    Tables.OrderTable.outOId, " TEXT,",
                    Tables.OrderTable.guestName, " TEXT,",
                    Tables.OrderTable.guestPhone, " TEXT,",
                    Tables.OrderTable.hotelAddress, " TEXT,",
                    Tables.OrderTable.hotelId, " TEXT,",
                    Tables.OrderTable.hotelGroupId, " TEXT,",
                    Tables.OrderTable.hotelName, " TEXT,",
                    Tables.OrderTable.hotelTel, " TEXT,",
                    Tables.OrderTable.hotelBrand, " TEXT,",
                    Tables.OrderTable.inDate, " TEXT,",
                    Tables.OrderTable.lat, " INTEGER,",
                    Tables.OrderTable.lnt, " INTEGER,",
                    Tables.OrderTable.outDate, " TEXT,",
                    Tables.OrderTable.payment, " TEXT,",
                    Tables.OrderTable.ratePlanId, " TEXT,",
                    Tables.OrderTable.userrank, " TEXT,",
                    Tables.OrderTable.roomNum, " INTEGER,",
                    Tables.OrderTable.roomType, " TEXT,",
                    Tables.OrderTable.tel400, " TEXT,",
                    Tables.OrderTable.statusDesc, " TEXT,",
                    Tables.OrderTable.createTime, " TEXT,",
                    Tables.OrderTable.weborderinfo, " BLOB,",
                    Tables.OrderTable.rows, " BLOB,",
                    Tables.OrderTable.coupon, " BLOB,",
                    Tables.OrderTable.webHotelId, " TEXT,",
                    Tables.OrderTable.status, " INTEGER,",
                    Tables.OrderTable.roomTypeName, " TEXT,",
                    Tables.OrderTable.totalPrice, " TEXT", ");");
            db.execSQL(sql);
        }

        /**
         * Traces: old 7 to new 10 takes the first branch and drops the table, losing every saved
         * order; old 10 to new 12 calls upgradeTo(db, 11) then upgradeTo(db, 12).
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            if (oldVersion != newVersion) {
                // Any schema older than 10 is replaced wholesale rather than migrated column by
                // column.
                if (oldVersion < 10) {
                    db.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE);
                    onCreate(db);
                } else if (oldVersion > newVersion) {
                    db.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE);
                    onCreate(db);
                } else {
                    // Starts at oldVersion + 1 so each intermediate version step runs exactly
                    // once, in ascending order.
                    for (int i = oldVersion + 1; i <= newVersion; i++) {
                        upgradeTo(db, i);
                    }
                }
            }
        }

        /**
         * Receives one target version per call from onUpgrade's loop; the body makes no schema
         * change.
         */
        private void upgradeTo(SQLiteDatabase db, int version) {
        }

        /**
         * 添加字段
         *
         * @param db
         * @param dbTable
         * @param columnName
         * @param columnDefinition
         */
        private void addColumn(SQLiteDatabase db, String dbTable, String columnName, String columnDefinition) {
            // Names and definition are concatenated unquoted, so they must be valid SQL
            // identifiers and clauses; existing rows get NULL or the definition's DEFAULT in the
            // new column.
            db.execSQL("ALTER TABLE " + dbTable + " ADD COLUMN " + columnName + " " + columnDefinition);
        }
    }

    /**
     * 保存订单
     *
     * @param order
     * @return
     */
    public synchronized boolean saveOrder(Order order) {
        // There is no unique constraint on outOId and hotelId, so saving the same order twice adds
        // a second row. Any exception, including one from building the values, yields false.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            // The nullColumnHack "id" matters only for an empty ContentValues, which
            // generateOrderContentValues never produces because it always puts every key.
            return db.insert(ORDER_TABLE, Tables.OrderTable.id, Tables.OrderTable.generateOrderContentValues(order)) != -1;
        } catch (Exception e) {
            Debug.error(TAG, "======saveOrder error=======\n" + e);
        }
        return false;
    }

    /**
     * 获取订单数量
     *
     * @return
     */
    public synchronized int getOrderCount() {
        // A result of 0 means either an empty table or a failed query; the long count is narrowed
        // to int.
        int num = 0;
        try {
            SQLiteStatement s = mOpenHelper.getReadableDatabase().compileStatement("select count(*) from " + ORDER_TABLE);
            num = (int) s.simpleQueryForLong();
            s.close();
        } catch (Exception e) {
            Debug.log(TAG, "========getOrderCount error======\n" + e);
        }
        return num;
    }

    /**
     * 获取所有订单记录
     *
     * @return
     */
    public ArrayList<Order> getOrders() {
        // Unlike its siblings this is not synchronized. It returns an empty list when there are no
        // rows and null when the query throws before the list exists.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        ArrayList<Order> orders = null;
        try {
            Cursor cursor = db.query(ORDER_TABLE, Tables.OrderTable.COLUMNS, null, null, null, null, Tables.OrderTable._ID + " DESC");
            if (cursor != null) {
                orders = new ArrayList<Order>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        orders.add(Tables.OrderTable.cursorToOrder(cursor));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Debug.log(TAG, "getOrders" + e.toString());
        }
        return orders;
    }

    /**
     * 根据订单id、酒店id，获取订单
     *
     * @param orderId
     * @param hid
     * @return
     */
    public synchronized Order getOrder(String orderId, String hid) {
        // Matches the outOId column, not id. With duplicate rows the first row the cursor yields
        // wins, and a null argument makes the bind throw, which is caught and yields null.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Order order = null;
        try {
            String where = Util.linkString("(", Tables.OrderTable.outOId, " = ?) AND (", Tables.OrderTable.hotelId, " = ?)");
            Cursor cursor = db.query(ORDER_TABLE, Tables.OrderTable.COLUMNS, where, new String[]{orderId, hid}, null, null, null);
            if (cursor.moveToFirst()) {
                order = Tables.OrderTable.cursorToOrder(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            Debug.log(TAG, "getOrder" + e.toString());
        }
        return order;
    }

    /**
     * 获取有效的前预订记录中的20个
     *
     * @return
     */
    public synchronized ArrayList<Order> getTop10ValideOrder() {
        // Only the newest 20 rows by _id are examined, so an order still within the week but older
        // than those 20 is never returned. If a check-in date fails to parse, the ParseException
        // ends the loop and the orders gathered so far are returned.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        ArrayList<Order> orders = null;
        try {
            Cursor cursor = db.query(ORDER_TABLE, Tables.OrderTable.COLUMNS, null, null, null, null, Tables.OrderTable._ID + " DESC", "20");
            if (cursor != null) {
                orders = new ArrayList<Order>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    Date now = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    while (!cursor.isAfterLast()) {
                        Order order = Tables.OrderTable.cursorToOrder(cursor);
                        //只获取一周内的预订记录
                        String in = order.getCheckIn();
                        if (!TextUtils.isEmpty(in)) {
                            Date inDate = sdf.parse(in);
                            // The window is 1000*60*60*24*7 = 604,800,000 ms, which fits an int.
                            // Parsed dates are local midnight, so a check-in 6 days ago is kept
                            // and one 7 days ago at any later time of day is dropped. Future
                            // check-ins give a negative difference and are kept.
                            if (inDate != null && (now.getTime() - inDate.getTime()) < 1000 * 60 * 60 * 24 * 7) {
                                orders.add(order);
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Debug.log(TAG, "getTop10ValideOrder" + e.toString());
        }
        return orders;
    }

    /**
     * 更新暂存订单状态
     *
     * @param order
     */
    public synchronized void updateOrder(Order order) {
        // Only status, statusDesc and id are rewritten; every other column, including createTime,
        // keeps its saved value.
        ContentValues cv = new ContentValues();
        cv.put(Tables.OrderTable.status, order.getStatus());
        cv.put(Tables.OrderTable.statusDesc, order.getStatusDesc());
        // Writing id here lets an order saved under its outOId pick up its order id later.
        cv.put(Tables.OrderTable.id, order.getOrderId());
        try {
            String where = Util.linkString("(", Tables.OrderTable.outOId, " = ?) AND (", Tables.OrderTable.hotelId, " = ?)");
            // Updates every row matching the pair; the affected-row count is discarded, so a
            // missing row passes silently.
            mOpenHelper.getWritableDatabase().update(ORDER_TABLE, cv, where, new String[]{order.getOutOid(), order.getHid()});
        } catch (Exception e) {
            Debug.log(TAG, "updateOrder" + e.toString());
        }
    }

    /**
     * 删除指定的订单
     *
     * @param order
     */
    public synchronized void deleteOrder(Order order) {
        // A null order is ignored, and otherwise every row matching its outOId and hotel id is
        // removed.
        if(order != null){
            try {
                String where = Util.linkString("(", Tables.OrderTable.outOId, " = ?) AND (", Tables.OrderTable.hotelId, " = ?)");
                mOpenHelper.getWritableDatabase().delete(ORDER_TABLE, where, new String[]{order.getOutOid(), order.getHid()});
            } catch (Exception e) {
                Debug.log(TAG, "updateOrder" + e.toString());
            }
        }
    }
}
