/*
 * Defines column-name constants for several SQLite cache tables and converts model objects to
 * ContentValues, and Cursor rows back to models. Each nested table class implements BaseColumns,
 * so _ID is available for its column arrays, and a private constructor keeps it from being
 * instantiated. Tag lists, hotel details, room groups and star-hotel lists are stored as blobs
 * through Util.serializeObj and rebuilt with Util.deserialize. Detail and room rows also keep
 * their server change time, and room rows their stay dates, in plain columns; the readers copy
 * these back onto the rebuilt object.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.StarHotelCropList.StarHotelCrop;
import com.selvavik.hotel.protocol.model.HotelDetailResult.HotelInfo;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class Tables {

    private Tables() {
    }

    /**
     * 生成酒店表的对应值
     */
    public static ContentValues generateHotelContentValues(Hotel hotel, long radiusId) {
        // Builds one HotelTable row; radiusId ties the hotel to the RadiusTable row its search was
        // cached under. ADDRESS is listed in CACHE_COLUMNS but is not put here, so that column
        // keeps whatever the schema gives unset columns.
        ContentValues cv = new ContentValues();
        cv.put(HotelTable.HOTEL_ID, hotel.getHid());
        cv.put(HotelTable.STATUS, Integer.valueOf(hotel.getStatus()));
        cv.put(HotelTable.NAME, hotel.getName());
        // Boxed explicitly because ContentValues.put has separate overloads per wrapper type,
        // which decide the stored value type.
        cv.put(HotelTable.RADIUS_ID, Long.valueOf(radiusId));
        cv.put(HotelTable.LNT, Double.valueOf(hotel.getLnt()));
        cv.put(HotelTable.LAT, Double.valueOf(hotel.getLat()));
        cv.put(HotelTable.MINPRICE, hotel.getMinPrice());
        cv.put(HotelTable.MINPRICE_DEC, hotel.getMinPriceDesc());
        cv.put(HotelTable.GROUP, hotel.getBrand());
        // These four fields are objects rather than scalars, so they go in as serialized byte
        // arrays and must be read back with Util.deserialize.
        cv.put(HotelTable.TAGS, Util.serializeObj(hotel.getTags()));
        cv.put(HotelTable.TAGSRIGHT, Util.serializeObj(hotel.getTagsRight()));
        cv.put(HotelTable.ACTIVITYTAG, Util.serializeObj(hotel.getActivityTags()));
        cv.put(HotelTable.ROOMTAG, Util.serializeObj(hotel.getRoomTag()));
        cv.put(HotelTable.LOGO, hotel.getLogo());
        cv.put(HotelTable.RATE, hotel.getScore());
        cv.put(HotelTable.SV, hotel.getSv());
        cv.put(HotelTable.ACT, hotel.getAct());
        cv.put(HotelTable.PT, hotel.getPt());
        cv.put(HotelTable.RT, hotel.getRt());
        cv.put(HotelTable.MINILOGOURL, hotel.getMiniLogoUrl());
        cv.put(HotelTable.HOTELBRAND, hotel.getHotelTypeName());
        cv.put(HotelTable.RACKPRICE, hotel.getRackPrice());
        // The special-price image list and map are put as returned by the getters, without
        // serialization, unlike the tag fields above.
        cv.put(HotelTable.TEJIAIMG_LIST, hotel.getTejiaimg_list());
        cv.put(HotelTable.TEJIAIMG_MAP, hotel.getTejiaimg_map());
        cv.put(HotelTable.SPECIAL_VOUCHERS, hotel.getSpecialVouchers());
        cv.put(HotelTable.BUILD_TIME, hotel.getBuildTime());
        return cv;
    }

    /**
     * 生成半径缓存表的对应值，缓存时间取当前系统时间
     */
    public static ContentValues generateRadiusContentValues(Hotels hotels) {
        // Describes one cached search area: centre point, radius from getMr, check-in date and the
        // sh flag.
        ContentValues cv = new ContentValues();
        cv.put(RadiusTable.LAT, Double.valueOf(hotels.getLat()));
        cv.put(RadiusTable.LNT, Double.valueOf(hotels.getLnt()));
        cv.put(RadiusTable.RADIUS, Double.valueOf(hotels.getMr()));
        // Device time at the moment the values are built, in milliseconds since the epoch, not a
        // time sent by the server.
        cv.put(RadiusTable.CACHE_TIME, Long.valueOf(System.currentTimeMillis()));
        cv.put(RadiusTable.CHECKDATE, hotels.getIn());
        cv.put(RadiusTable.SH, hotels.getSh());
        return cv;
    }

    /**
     * @Description 热点城市
     */
    public static class RadiusTable implements BaseColumns {
        /**
         * 星级or签约
         */
        public static final String SH = "sh";
        /**
         * 半径
         */
        public static final String RADIUS = "radius";
        /**
         * 纬度
         */
        public static final String LAT = "lat";
        /**
         * 经度
         */
        public static final String LNT = "lnt";
        /**
         * 缓存时间
         */
        public static final String CACHE_TIME = "cache_time";
        /**
         * 搜索入住时间
         */
        public static final String CHECKDATE = "check_date";

        /**
         * 所有字段
         */
        public static String[] CACHE_COLUMNS = new String[] {
                _ID,
                RADIUS,
                LAT,
                LNT,
                CACHE_TIME,
                CHECKDATE,
                SH
        };

        private RadiusTable() {
        }
    }

    /**
     * @Description 热点城市对应的热门酒店
     */
    public static class HotelTable implements BaseColumns {
        /**
         * 酒店id
         */
        public static final String HOTEL_ID = "hid";
        /**
         * RadiusTable表的id
         */
        public static final String RADIUS_ID = "radiusId";
        /**
         * 酒店名称
         */
        public static final String NAME = "name";
        /**
         * 酒店品牌
         */
        public static final String GROUP = "hotelGroup";
        /**
         * 地址
         */
        public static final String ADDRESS = "address";
        /**
         * 酒店纬度
         */
        public static final String LAT = "latitude";
        /**
         * 酒店经度
         */
        public static final String LNT = "longtitude";
        /**
         * 售卖状态
         */
        public static final String STATUS = "status";
        /**
         * 最小价格
         */
        public static final String MINPRICE = "minPrice";
        /**
         * 价格介绍
         */
        public static final String MINPRICE_DEC = "minpriceDec";
        /**
         * 酒店属性
         */
        public static final String TAGS = "tags";
        /**
         * 酒店属性
         */
        public static final String TAGSRIGHT = "tagsRight";
        /**
         * 营销活动
         */
        public static final String ACTIVITYTAG = "activityTag";
        /**
         * 房型类型
         */
        public static final String ROOMTAG = "roomTag";
        /**
         * 图片URL
         */
        public static final String LOGO = "logo";
        /**
         * 分数
         */
        public static final String RATE = "rate";
        /**
         * 标识
         */
        public static final String SV = "sv";
        /**
         * 是否有活动
         */
        public static final String ACT = "act";
        /**
         * 星级
         */
        public static final String PT = "pt";
        /**
         * 签约的等级
         */
        public static final String RT = "rt";
        /**
         * 预订缓存缩略图
         */
        public static final String MINILOGOURL = "minilogourl";
        /**
         * 酒店类别（国际或者国内）
         */
        public static final String HOTELBRAND = "hotelbrand";
        /**
         * 酒店门市价
         */
        public static final String RACKPRICE = "rack";
        /**
         * 特价活动url列表
         */
        public static final String TEJIAIMG_LIST = "tejiaimg_list";
        /**
         * 特价活动url地图
         */
        public static final String TEJIAIMG_MAP = "tejiaimg_map";
        /**
         * 酒店代金券
         */
        public static final String SPECIAL_VOUCHERS = "specialVouchers";
        /**
         * 酒店开业时间
         */
        public static final String BUILD_TIME = "buildTime";

        /**
         * 所有字段
         */
        public static String[] CACHE_COLUMNS = new String[] {
                _ID,
                HOTEL_ID,
                RADIUS_ID,
                NAME,
                GROUP,
                ADDRESS,
                LAT,
                LNT,
                STATUS,
                MINPRICE,
                MINPRICE_DEC,
                TAGS,
                TAGSRIGHT,
                LOGO,
                RATE,
                SV,
                ACT,
                PT,
                RT,
                MINILOGOURL,
                HOTELBRAND,
                RACKPRICE,
                TEJIAIMG_LIST,
                TEJIAIMG_MAP,
                SPECIAL_VOUCHERS,
                BUILD_TIME,
                ACTIVITYTAG,
                ROOMTAG
        };

        private HotelTable() {
        }
    }

    /**
     * @Description 酒店详情
     */
    public static class HotelDetailTable implements BaseColumns {
        /**
         * 酒店ID
         */
        public static final String HID = "hid";
        /**
         * 酒店详情对象
         */
        public static final String HOTELINFO = "hotelinfo";
        /**
         * 酒店详情请求的时间（非系统时间，是服务器返回时间）
         */
        public static final String INFO_TIME = "infotime";

        /**
         * 所有字段
         */
        public static String[] CACHE_COLUMNS = new String[] {
                _ID,
                HID,
                HOTELINFO,
                INFO_TIME
        };

        private HotelDetailTable() {
        }

        /**
         * 生成对应值
         */
        public static ContentValues generateHotelDetailValues(String hotelid,
                HotelInfo hotelInfo) {
            // If hotelInfo is null or its change time is empty, the result is an empty
            // ContentValues, so callers must check its size before writing it.
            ContentValues cv = new ContentValues();
            if (hotelInfo != null) {
            	// Requiring the change time ensures every stored detail row also has a value in
            	// the INFO_TIME column.
            	if (!TextUtils.isEmpty(hotelInfo.getDetailChangeTime())) {
            		// The whole HotelInfo is serialized; INFO_TIME repeats its change time as a
            		// plain column that queries can compare without deserializing.
            		cv.put(Tables.HotelDetailTable.HOTELINFO, Util.serializeObj(hotelInfo));
            		cv.put(Tables.HotelDetailTable.INFO_TIME, hotelInfo.getDetailChangeTime());
            		cv.put(Tables.HotelDetailTable.HID, hotelid);
				}
            }
            return cv;
        }

        /**
         * db-->java
         */
        public static HotelInfo cursorToHotelDetail(Cursor cursor) {
            // Expects a cursor already positioned on a row whose projection includes HOTELINFO and
            // INFO_TIME; a null cursor gives null.
            HotelInfo hotel = null;
            if (cursor != null) {
                hotel = (HotelInfo)Util.deserialize(cursor.getBlob(cursor
                        .getColumnIndex(Tables.HotelDetailTable.HOTELINFO)));
                if (hotel != null) {
                    // The column value overwrites the change time held inside the blob, so the
                    // INFO_TIME column decides the value the caller sees.
                    hotel.setDetailChangeTime(cursor.getString(cursor
                            .getColumnIndex(Tables.HotelDetailTable.INFO_TIME)));
                }
            }

            return hotel;
        }
    }

    /**
     * @Description 酒店房间列表
     */
    public static class HotelRoomsTable implements BaseColumns {

        /**
         * 酒店ID
         */
        public static final String HID = "hid";
        /**
         * 酒店房间列表对象
         */
        public static final String ROOM = "rooms";
        /**
         * 酒店房间列表对象请求的时间（非系统时间，是服务器返回时间）
         */
        public static final String ROOM_TIME = "rooms_time";
        /**
         * 入住时间
         */
        public static final String IN = "checkin";
        /**
         * 离店时间
         */
        public static final String OUT = "checkout";

        /**
         * 所有字段
         */
        public static String[] CACHE_COLUMNS = new String[] {
                _ID,
                HID,
                ROOM,
                ROOM_TIME,
                IN,
                OUT
        };

        private HotelRoomsTable() {
        }

        /**
         * 生成对应值
         */
        public static ContentValues generateHotelRoomsValues(String hotelid, RoomGroup roomGroup) {
            // Same pattern as the detail builder: with a null group or an empty room status change
            // time the result is empty and nothing should be written.
            ContentValues cv = new ContentValues();
            if (roomGroup != null) {
                if (!TextUtils.isEmpty(roomGroup.getRoomStatusChangeTime())) {
                	// The serialized group sits beside its change time and stay dates, which are
                	// stored as separate columns for queries on them.
                	cv.put(Tables.HotelRoomsTable.ROOM, Util.serializeObj(roomGroup));
                	cv.put(Tables.HotelRoomsTable.ROOM_TIME, roomGroup.getRoomStatusChangeTime());
                	cv.put(Tables.HotelRoomsTable.IN, roomGroup.getCheckIn());
                	cv.put(Tables.HotelRoomsTable.OUT, roomGroup.getCheckOut());
                	cv.put(Tables.HotelRoomsTable.HID, hotelid);
                }
            }
            return cv;
        }

        /**
         * Rebuilds the RoomGroup from the ROOM blob and then restores change time, check-in and
         * check-out from their own columns; a null cursor or null deserialized object gives null.
         */
        public static RoomGroup cursorToHotelRooms(Cursor cursor) {
            RoomGroup roomGroup = null;
            if (cursor != null) {
                roomGroup = (RoomGroup)Util.deserialize(cursor.getBlob(cursor
                        .getColumnIndex(Tables.HotelRoomsTable.ROOM)));
                if (roomGroup != null) {
                    roomGroup
                            .setRoomStatusChangeTime(cursor.getString(cursor
                                    .getColumnIndex(Tables.HotelRoomsTable.ROOM_TIME)));
                    // IN and OUT need no qualifier because this code is inside HotelRoomsTable;
                    // these two lines replace the dates held in the blob with the column values.
                    roomGroup.setCheckIn(cursor.getString(cursor.getColumnIndex(IN)));
                    roomGroup.setCheckOut(cursor.getString(cursor.getColumnIndex(OUT)));
                }
            }

            return roomGroup;
        }
    }

    /**
     * @Description 星账号已绑定或者可绑定的酒店
     */
    public static final class StarHotelCropTable implements BaseColumns {
    	
    	/**
    	 * 品牌类型
    	 */
    	public static final String BRANDTYPE = "brandType";
    	
    	/**
    	 * 已绑定酒店列表
    	 */
    	public static final String BINDED = "binded";
    	
    	/**
    	 * 可绑定酒店列表
    	 */
    	public static final String UNBIND = "unbind";
    	
        /**
         * 所有字段
         */
        public static String[] COLUMNS = new String[] {
            _ID,
            BRANDTYPE,
            BINDED,
            UNBIND
        };

        private StarHotelCropTable() {
        }
        
        /**
         * 生成数据库操作的 contentValue
         * 
         * @param brandType 品牌类型
         * @param binded 已绑定的星酒店
         * @param canBind 可绑定的星酒店
         * @return contentValue
         */
        public static ContentValues generateContentValue(String brandType, ArrayList<StarHotelCrop> binded, 
        		ArrayList<StarHotelCrop> canBind) {
        	// Unlike StarHotelDBUtils.createContentValue, each list is put only when non-null, so
        	// an update built from these values leaves the other column untouched. Example:
        	// generateContentValue("a", list, null) gives {brandType: a, binded: serialized list},
        	// with no unbind key.
        	ContentValues cv = new ContentValues();
        	cv.put(BRANDTYPE, brandType);
        	if (binded != null) {
        		cv.put(BINDED, Util.serializeObj(binded));
        	}
        	if (canBind != null) {
        		cv.put(UNBIND, Util.serializeObj(canBind));
        	}
        	return cv;
        }
    }

    /**
     * @Description 个人消息中心表
     */
    public static final class ConsumerServiceTable implements BaseColumns {

        /**
         * 消息id
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_ID = "msg_id";
        /**
         * 消息类型
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_TYPE = "msg_type";
        /**
         * 消息内容
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_CONTENT = "msg_content";
        /**
         * 消息图标
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_THUMB = "msg_thumb";
        /**
         * 消息里的图片
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGURL = "msg_imgurl";
        /**
         * 图片大小
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGSIZE = "msg_imgsize";
        /**
         * 消息标题
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_TITLE = "msg_title";
        /**
         * 消息是否已发送
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_SENDED = "msg_is_sended";
        /**
         * 消息是否已读
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_READED = "msg_is_readed";
        /**
         * 消息的跳转链接
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_LINK = "msg_link";
        /**
         * 消息发送时间
         */
        public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_SEND_TIME = "msg_send_time";

        /**
         * Maps one message model to a row; the image size and title columns are not put, and _ID
         * is left to the table.
         */
        public static ContentValues createContentValue(ConsumerServiceMsgModel csmm) {
            ContentValues cv = new ContentValues();
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_ID, csmm.getMsgid());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_TYPE, csmm.getMsgtype());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_CONTENT, csmm.getText());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_THUMB, csmm.getThumb());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGURL, csmm.getImgurl());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_SENDED, csmm.getIsSended());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_READED, csmm.getIsReaded());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_LINK, csmm.getLink());
            cv.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_SEND_TIME, csmm.getSendTime());
            return cv;
        }

        /**
         * Needs a non-null cursor already positioned on a row; there is no null check, and every
         * column except the first is looked up by name.
         */
        public static ConsumerServiceMsgModel cursor2Csmm(Cursor cursor) {
            ConsumerServiceMsgModel csmm = new ConsumerServiceMsgModel();
            // Reads the row id by position 0 rather than by _ID's name, so the query projection
            // must list _ID first or another column's value is read as the id.
            csmm.set_id(cursor.getInt(0));
            csmm.setMsgid(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_ID)));
            csmm.setMsgtype(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_TYPE)));
            csmm.setText(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_CONTENT)));
            csmm.setThumb(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_THUMB)));
            csmm.setImgurl(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGURL)));
            // Sent and read flags are read back as ints, so the values written for them must be
            // stored as integers.
            csmm.setIsSended(cursor.getInt(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_SENDED)));
            csmm.setIsReaded(cursor.getInt(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_READED)));
            csmm.setLink(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_LINK)));
            // The image size and title columns are not read, so those fields on the returned model
            // stay at their defaults.
            csmm.setSendTime(cursor.getString(cursor
                    .getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_SEND_TIME)));
            return csmm;
        }

        private ConsumerServiceTable() {
        }

    }
}
