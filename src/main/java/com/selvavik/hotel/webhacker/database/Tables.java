/*
 * Names the columns of the local orders table and converts between Order objects and its rows.
 * OrderDBHelper.saveOrder stores the output of generateOrderContentValues, and its queries, which
 * select COLUMNS, pass each row to cursorToOrder. These names must match the CREATE TABLE
 * statement in OrderDBHelper. The web order info, coupon and form list go into BLOB columns
 * through Util.serializeObj and come back through Util.deserialize.
 */
package com.selvavik.hotel.webhacker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selvavik.hotel.model.Coupon;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Only groups table definitions as nested classes; it holds no state.
 */
public class Tables {

    /**
     * 离线订单表数据
     */
    public static final class OrderTable implements BaseColumns {

        /**
         * Each value is the literal SQL column name. Renaming one changes only freshly created
         * tables, so existing installs need a schema version bump.
         */
        public static final String id = "id";
        public static final String outOId = "outOId";
        public static final String guestName = "guestName";
        public static final String guestPhone = "guestPhone";
        public static final String hotelAddress = "hotelAddress";
        public static final String hotelId = "hotelId";
        public static final String hotelGroupId = "hotelGroupId";
        public static final String hotelName = "hotelName";
        public static final String hotelTel = "hotelTel";
        public static final String hotelBrand = "hotelBrand";
        public static final String inDate = "inDate";
        public static final String lat = "lat";
        public static final String lnt = "lnt";
        public static final String outDate = "outDate";
        public static final String payment = "payment";
        public static final String ratePlanId = "ratePlanId";
        public static final String userrank = "userrank";
        public static final String roomNum = "roomNum";
        public static final String roomType = "roomType";
        public static final String tel400 = "tel400";
        public static final String statusDesc = "statusDesc";
        public static final String createTime = "createTime";
        public static final String weborderinfo = "weborderinfo";
        public static final String rows = "rows";
        public static final String coupon = "coupon";
        public static final String webHotelId = "webHotelId";
        public static final String status = "status";
        public static final String roomTypeName = "roomTypeName";
        public static final String totalPrice = "totalPrice";
        //订单表所有字段
        public static final String[] COLUMNS = {_ID, id, outOId, totalPrice, inDate, outDate, payment, guestName, guestPhone, lat, lnt, roomNum, hotelAddress
                , hotelId, ratePlanId, hotelName, hotelGroupId, hotelBrand, roomType, roomTypeName, hotelTel, status, statusDesc, createTime, userrank, tel400
                ,weborderinfo, webHotelId, rows, coupon};

        /**
         * 将订单数据转换成contentValues
         *
         * @return
         */
        public static ContentValues generateOrderContentValues(Order order) {
            // The order must be non-null; null getter results are stored as SQL NULL.
            ContentValues cv = new ContentValues();
            cv.put(id, order.getOrderId());
            cv.put(outOId, order.getOutOid());
            cv.put(totalPrice, order.getTotalPrice());
            cv.put(inDate, order.getCheckIn());
            cv.put(outDate, order.getCheckOut());
            cv.put(ratePlanId, order.getRatePlanId());
            cv.put(payment, order.getPayment());
            // The stored guest name prefers the real check-in name and falls back to the guest
            // name when it is null or empty. cursorToOrder reads this column back into
            // realCheckName, so realCheckName "" with guestName "A" loads as realCheckName "A".
            String nm = order.getRealCheckName();
            if (TextUtils.isEmpty(nm)) {
                nm = order.getGuestName();
            }
            cv.put(guestName, nm);
            // Same fallback as the name: the real check-in phone first, then the guest phone.
            String phn = order.getRealCheckPhone();
            if (TextUtils.isEmpty(phn)) {
                phn = order.getGuestPhone();
            }
            cv.put(guestPhone, phn);
            // Written into INTEGER-affinity columns; fractional coordinates survive as REAL and
            // are read back with getDouble.
            cv.put(lat, order.getLat());
            cv.put(lnt, order.getLnt());
            cv.put(roomNum, order.getRoomNum());
            cv.put(hotelAddress, order.getHotelAddress());
            cv.put(hotelId, order.getHid());
            cv.put(hotelName, order.getHotelName());
            cv.put(hotelBrand, order.getHotelBrand());
            cv.put(roomTypeName, order.getRoomTypeName());
            cv.put(roomType, order.getRoomType());
            cv.put(hotelTel, order.getHotelTel());
            cv.put(statusDesc, order.getStatusDesc());
            cv.put(userrank, order.getUserRank());
            cv.put(tel400, order.getTel400());
            // The creation time is stamped at conversion time in the device's default time zone,
            // not taken from the order, so it records when saveOrder ran.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createtime = sdf.format(new Date());
            cv.put(createTime, createtime);

            //网络订单
            cv.put(weborderinfo, Util.serializeObj(order.getWebOrderInfo()));
            cv.put(webHotelId, order.getWebHotelId());

            // Held in an INTEGER column; cursorToOrder reads it back with getShort.
            cv.put(status, order.getStatus());

            //优惠券
            cv.put(coupon, Util.serializeObj(order.getCouponEngine()));
            // The form list is stored as whatever byte form Util.serializeObj gives, and must stay
            // deserializable by Util.deserialize for cursorToOrder.
            cv.put(rows, Util.serializeObj(order.getWeborderForms()));
            return cv;
        }

        /**
         * 将cursor转换成order
         *
         * @return
         */
        public static Order cursorToOrder(Cursor cursor) {
            // The cursor must sit on a row and expose every named column, since getColumnIndex
            // returns -1 for a missing one and the getter then throws; COLUMNS supplies all of
            // them.
            Order order = null;
            if (cursor != null) {
                order = new Order();
                order.setOrderId(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.id)));
                order.setOutOid(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.outOId)));
                order.setTotalPrice(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.totalPrice)));
                order.setCheckIn(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.inDate)));
                order.setCheckOut(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.outDate)));
                order.setPayment(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.payment)));
                order.setRealCheckName(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.guestName)));
                order.setRealCheckPhone(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.guestPhone)));
                order.setLat(cursor.getDouble(cursor.getColumnIndex(Tables.OrderTable.lat)));
                order.setLnt(cursor.getDouble(cursor.getColumnIndex(Tables.OrderTable.lnt)));
                order.setRoomNum(cursor.getInt(cursor.getColumnIndex(Tables.OrderTable.roomNum)));
                order.setHotelAddress(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.hotelAddress)));
                order.setHid(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.hotelId)));
                order.setHotelName(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.hotelName)));
                order.setHotelBrand(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.hotelBrand)));
                order.setRoomTypeName(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.roomTypeName)));
                order.setRoomType(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.roomType)));
                order.setHotelTel(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.hotelTel)));
                order.setStatusDesc(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.statusDesc)));
                order.setCreateTime(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.createTime)));
                order.setUserRank(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.userrank)));
                order.setTel400(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.tel400)));
                order.setRatePlanId(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.ratePlanId)));

                //网上订单
                order.setWebOrderInfo((HashMap) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(Tables.OrderTable.weborderinfo))));
                order.setWebHotelId(cursor.getString(cursor.getColumnIndex(Tables.OrderTable.webHotelId)));

                order.setStatus(cursor.getShort(cursor.getColumnIndex(Tables.OrderTable.status)));

                //优惠券
                order.setCouponEngine((Coupon) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(Tables.OrderTable.coupon))));
                // The raw casts are unchecked, so a BLOB holding another type fails here with a
                // ClassCastException inside the caller's try block.
                order.setWeborderForms((ArrayList) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(Tables.OrderTable.rows))));

                // These fields have no columns, so every loaded order gets booking type 0, the
                // channel text for an official-site member booking, and the local-order flag.
                order.setBookingType(0);
                order.setChannelDesc("官网会员预订");
                order.setLocalOrder(true);
            }

            return order;
        }
    }
}
