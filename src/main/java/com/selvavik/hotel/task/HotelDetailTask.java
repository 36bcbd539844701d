/*
 * Loads either a hotel's info or its room group on the background thread, depending on type, and
 * delivers everything as EventBus events instead of a return value. Cached data from
 * HotelDetailDBUtil are posted first, and their change time goes with the
 * InmallProtocol.hotelDetail request; newer server data are then posted and written back to the
 * cache. For rooms, a data status of 2 triggers one refresh request, while grab actions start
 * silent HttpTasks whose last callback may reload the rooms. The roomShowed flag keeps later
 * failures from posting an empty room event over rooms already shown.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.webhacker.HttpTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Void result is always null; subscribers must listen for HotelInfoUpdateEvent,
 * HotelRoomUpdateEvent and HotelRoomStatusEent.
 */
public class HotelDetailTask extends InnmallTask<Void> {
    /**
     * Compared against type in onTaskLoading; only TYPE_INFO and TYPE_ROOM have branches, so any
     * other value, TYPE_ALL included, returns without a request.
     */
    public static final String TYPE_ALL = "0";
    public static final String TYPE_INFO = "1";
    public static final String TYPE_ROOM = "2";

    /**
     * Sent as the op argument of hotelDetail; the first request always uses op, which stays
     * OP_CACHE, and OP_REFRESH is used only for the data-status-2 follow-up.
     */
    public static final String OP_CACHE = "f";
    public static final String OP_REFRESH = "r";

    /**
     * Set by any grab callback whose result has grabStat "1"; read by whichever callback completes
     * last.
     */
    boolean needRefresh = false;
    /**
     * Recreated at the start of each grabRooms call and incremented once per finished grab
     * callback.
     */
    AtomicInteger completedNum;

    private String op = OP_CACHE;

    /**
     * Becomes true once a non-empty room group has been posted; every empty or error room event
     * checks it first.
     */
    boolean roomShowed = false;

    /**
     * hid, checkIn and checkOut key the cache and go into every hotelDetail call and posted event.
     */
    String hid;
    String checkIn;
    String checkOut;
    String type;
    String fromSource;
    private boolean clientGrab;

    public HotelDetailTask(Context context, String msg, String hid, String in, String out, String type, String fromSource, boolean clientGrab) {
        super(context, msg);
        this.hid = hid;
        checkIn = in;
        checkOut = out;
        this.type = type;
        this.fromSource = fromSource;
        this.clientGrab = clientGrab;
    }


    @Override
    protected Void onTaskLoading() throws Exception {
        try {
            // Cached info is posted at once with a null message, so the screen can fill before the
            // network answers.
            if (TextUtils.equals(type, TYPE_INFO)) {
                HotelDetailResult.HotelInfo cacheInfo = HotelDetailDBUtil.getHotelDetailInfo(hid);
                String detailChangTime = null;
                if (cacheInfo != null) {
                    detailChangTime = cacheInfo.getDetailChangeTime();
                    HotelDetailTask.this.postHotelInfo(cacheInfo, null, null);
                }
                // The cached detail change time is sent, and the room change time is null in this
                // branch.
                HotelDetailResult result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, op, fromSource, detailChangTime, null);

                // Only stat 1 is handled as success; otherwise an info event with null info is
                // posted, carrying the server message or an empty string when the response is
                // null.
                if (result != null && result.getStat() == 1) {
                    HotelDetailResult.HotelInfo detail = result.getDetail();
                    // hasInfo requires both a hid and a full name, so a response lacking them
                    // posts nothing but may still be cached below.
                    if (hasInfo(detail)) {
                        HotelDetailTask.this.postHotelInfo(detail, result.getMsg(), null);
                    }
                    if (cacheInfo != null) {
                        if (detail != null && !TextUtils.isEmpty(detail.getDetailChangeTime())) {
                            String newTime = detail.getDetailChangeTime();
                            String oldTime = cacheInfo.getDetailChangeTime();
                            // Times compare as strings, so only a lexicographically greater new
                            // time replaces the cache, and an empty cached time always counts as
                            // older (compare = 1).
                            int compare = TextUtils.isEmpty(oldTime) ? 1 : newTime.compareTo(oldTime);
                            if (compare > 0) {
                                HotelDetailDBUtil.updateHotelDetailInfo(hid, detail);
                            }
                        }
                    } else {
                        // With no cache, the detail is inserted as returned, without the hasInfo
                        // check.
                        HotelDetailDBUtil.insertHotelDetailInfo(hid, detail);
                    }
                } else {
                    HotelDetailTask.this.postHotelInfo(null, (result != null ? result.getMsg() : ""), null);
                }
            } else if (TextUtils.equals(type, TYPE_ROOM)) {
                // Room cache entries are keyed by hotel id and both stay dates.
                HotelDetailResult.RoomGroup cacheGroup = HotelDetailDBUtil.getHotelRooms(hid, checkIn, checkOut);
                String changTime = null;
                if (cacheGroup != null) {
                    changTime = cacheGroup.getRoomStatusChangeTime();
                    // If the cached time does not parse, changTime is still sent but the cached
                    // rooms are not posted.
                    Date changDate = TimeUtil.parseYMDHMSDate(changTime);
                    if(changDate!=null){
                        Date now = new Date();
                        long between = now.getTime()-changDate.getTime();
                        // cached room status older than two hours is treated as expired
                        if (between > 1000 * 60 * 60 * 2) {
                            // Example: a cache 2 h 1 min old exceeds 7,200,000 ms, so an empty
                            // change time is sent and the stale rooms are not shown.
                            changTime = "";
                        }else if (hasRoomData(cacheGroup)) {
                            HotelDetailTask.this.postHotelRooms(cacheGroup, null, null);
                            roomShowed = true;
                        }
                    }
                }
                HotelDetailResult result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, op, fromSource, null, changTime);
                if (result != null && result.getStat() == 1) {
                    HotelDetailResult.RoomGroup rooms = result.getRoomGroup();
                    if (rooms != null) {
                        if(hasRoomData(rooms)) {
                            HotelDetailTask.this.postHotelRooms(rooms, null, null);
                            roomShowed = true;
                        }
                        // An existing cache entry is replaced only when the server supplies a
                        // change time, and changTime takes that value so the refresh request below
                        // sends it.
                        if (cacheGroup != null) {
                            if ((rooms != null && !TextUtils.isEmpty(rooms.getRoomStatusChangeTime()))) {
                                changTime = rooms.getRoomStatusChangeTime();
                                HotelDetailDBUtil.updateHotelRooms(hid, checkIn, checkOut, rooms);
                            }
                        } else {
                            // With no cache, the rooms are inserted even when they have no room
                            // lists.
                            HotelDetailDBUtil.insertHotelRooms(hid, rooms);
                        }
                        // Data status 2 with no grab actions triggers one extra request with
                        // OP_REFRESH. A null response throws at getRoomGroup and ends in the
                        // catch, which posts a room error unless rooms are already shown.
                        if (rooms.getDataStatus() == 2 && result.getGrab() == null) {
                            rooms = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, OP_REFRESH, fromSource, null, changTime).getRoomGroup();

                            // A refresh with room data overwrites the cache, is posted, and is
                            // followed by a STATUS_REFRESHED event; otherwise an empty event goes
                            // out only if nothing is shown yet.
                            if (rooms != null && hasRoomData(rooms)) {
                                HotelDetailDBUtil.updateHotelRooms(hid, checkIn, checkOut, rooms);
                                HotelDetailTask.this.postHotelRooms(rooms, null, null);
                                HotelDetailTask.this.postHotelRoomStatus(HotelRoomStatusEent.STATUS_REFRESHED);
                            } else {
                                if (!roomShowed) {
                                    HotelDetailTask.this.postHotelRooms(null, null, null);
                                }
                            }
                        } else if (result.getGrab() != null) {
                            // If the grab list is empty, grabRooms starts no tasks and no room
                            // event is posted from here.
                            ArrayList<ActionParam> actions = result.getGrab();
                            grabRooms(actions);
                        } else {
                            if (!roomShowed) {
                                HotelDetailTask.this.postHotelRooms(null, null, null);
                            }
                        }
                    } else {
                        if (!roomShowed) {
                            HotelDetailTask.this.postHotelRooms(null, null, null);
                        }
                    }
                } else {
                    if (!roomShowed) {
                        HotelDetailTask.this.postHotelRooms(null, (result != null ? result.getMsg() : ""), null);
                    }
                }
            }
            // Reached on every normal path, including an unmatched type.
            return null;
        } catch (Exception ex) {
            // Any exception is posted as an event of the requested type, with the exception
            // attached and an empty message, unless rooms are already shown.
            if (TextUtils.equals(type, TYPE_INFO)) {
                HotelDetailTask.this.postHotelInfo(null, "", ex);
            } else if (TextUtils.equals(type, TYPE_ROOM) && !roomShowed) {
                HotelDetailTask.this.postHotelRooms(null, "", ex);
            }
            return null;
        }
    }

    /**
     * Treats a detail as usable only when both hid and full name are non-empty.
     */
    private boolean hasInfo(HotelDetailResult.HotelInfo detail) {
        return detail != null && !TextUtils.isEmpty(detail.getHid()) && !TextUtils.isEmpty(detail.getFullName());
    }

    /**
     * True when either the ordinary or the star room list has at least one entry.
     */
    private boolean hasRoomData(HotelDetailResult.RoomGroup rooms) {
        return rooms != null && (Util.getListSize(rooms.getHdRooms()) > 0 || Util.getListSize(rooms.getStarHdRooms()) > 0);
    }

    /**
     * Turns each action into a silent HttpTask with its URL, rule and parameters and queues it on
     * TaskManager, so the callbacks run later, possibly after onTaskLoading has returned.
     * Cancellation is checked only before each task is created, so tasks already queued still run.
     */
    private void grabRooms(ArrayList<ActionParam> actions) throws Exception {
        final int size = Util.getListSize(actions);
        if (size > 0) {
            completedNum = new AtomicInteger(0);
            for (ActionParam action : actions) {
                if (isCancelled()) {
                    return;
                }
                HttpTask task = HttpTask.createInstance(InnmallApp.getInstance(), "", action.getAction()
                        , action.getRule());
                task.putAllParameter(action.getParamMap());
                task.setSilence(true);
                task.addOnTaskLoadingListener(new OnTaskLoadingListener<Map<String, Object>>() {
                    @Override
                    public void onTaskLoading(Map<String, Object> resultMap, InnmallTask task, Exception e) {
                        try {
                            // Any failure while reading grabStat is ignored and simply leaves
                            // needRefresh unchanged.
                            if (resultMap != null && resultMap.containsKey("grabStat")) {
                                if (TextUtils.equals(resultMap.get("grabStat").toString(), "1")) {
                                    needRefresh = true;
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // Only the callback that brings the count to size can refresh; e.g. with 3
                        // actions the first two see 1 and 2 and skip, and the third sees 3.
                        int num = completedNum.incrementAndGet();
                        if (num >= size && needRefresh) {
                                try {
                                    // Reloads with the op field and an empty room change time
                                    // rather than the cached one.
                                    HotelDetailResult result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, op, fromSource, null, "");
                                    HotelDetailResult.RoomGroup detail = result.getRoomGroup();
                                    if (detail != null && hasRoomData(detail)) {
                                        roomShowed = true;
                                        HotelDetailDBUtil.updateHotelRooms(hid, checkIn, checkOut, detail);
                                        HotelDetailTask.this.postHotelRooms(detail, null, null);
                                        HotelDetailTask.this.postHotelRoomStatus(HotelRoomStatusEent.STATUS_REFRESHED);
                                        // Returning here skips the empty-event post below once
                                        // fresh rooms are shown.
                                        return;
                                    } else {
                                        if (!roomShowed) {
                                            HotelDetailTask.this.postHotelRooms(null, null, null);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                        }
                        // Each callback that reaches this point while nothing is shown posts an
                        // empty room event, so several actions can produce several such events.
                        if (!roomShowed) {
                            HotelDetailTask.this.postHotelRooms(null, null, null);
                        }
                    }
                });
                TaskManager.getInstance().executeTask(task);
            }
        }
    }

    /**
     * Skipped when the task is cancelled; the info argument is named status but carries the hotel
     * info.
     */
    private void postHotelInfo(HotelDetailResult.HotelInfo status, String msg, Exception ex) {
        if (!this.isCancelled()) {
            HotelInfoUpdateEvent event = new HotelInfoUpdateEvent();
            event.info = status;
            event.hid = hid;
            event.exception = ex;
            event.msg = msg;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * The stay dates travel with the event so subscribers can tell which request the rooms belong
     * to; cancelled tasks post nothing.
     */
    private void postHotelRooms(HotelDetailResult.RoomGroup rooms, String msg, Exception ex) {
        if (!this.isCancelled()) {
            HotelRoomUpdateEvent event = new HotelRoomUpdateEvent();
            event.roomGroup = rooms;
            event.hid = hid;
            event.in = checkIn;
            event.out = checkOut;
            event.exception = ex;
            event.msg = msg;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Posts only the status and hotel id; this class only ever sends STATUS_REFRESHED.
     */
    private void postHotelRoomStatus(int status) {
        if (!this.isCancelled()) {
            HotelRoomStatusEent event = new HotelRoomStatusEent();
            event.status = status;
            event.hid = hid;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Copies detail fields onto the hotel and does nothing if either argument is null; hid and
     * name are overwritten only when non-empty, while the other fields are copied even when null.
     */
    public static void info2Hotel(Hotel hotel, HotelDetailResult.HotelInfo detail) {
        if (hotel != null && detail != null) {
            if (!TextUtils.isEmpty(detail.getHid())) {
                hotel.setHid(detail.getHid());
            }
            if (!TextUtils.isEmpty(detail.getFullName())) {
                hotel.setName(detail.getFullName());
            }
            hotel.setLat(detail.getLat());
            hotel.setLnt(detail.getLnt());
            hotel.setAddress(detail.getAddress());
            hotel.setRegion(detail.getRegion());
            hotel.setSpecialVouchers(detail.getSpecialVouchers());
            hotel.setBuildTime(detail.getBuildTime());
            hotel.setShortName(detail.getShortName());
            hotel.setBrand(detail.getGroup());
            hotel.setHotelShare(detail.getShare());
            hotel.setHotelImg(detail.getHotelImg());
            hotel.setPhone(detail.getPhone());
            hotel.setSv(detail.getService());
            hotel.setCommentDetail(detail.getCommentDetail());
            hotel.setIsFavorite(detail.getIsFavorite());

            hotel.setDetailChangeTime(detail.getDetailChangeTime());
            hotel.setHotelGroupName(detail.getHotelGroupName());
        }
    }

    /**
     * Carries a refresh status code and hotel id; the string constants are user-facing texts named
     * after the three statuses.
     */
    public static class HotelRoomStatusEent {
        public static final int STATUS_REFRESH = 1;
        public static final int STATUS_REFRESHED = 2;
        public static final int STATUS_REFRESHED_FAIL = 3;

        public static final String REFRESHED_FAIL_MSG = "获取最新房态失败";
        public static final String REFRESHED_MSG = "已为您呈上实时精准报价";
        public static final String REFRESHING_MSG = "正在获取最新房态";

        public int status;
        public String hid;
    }

    /**
     * A null roomGroup means no rooms or a failure; exception is set only by the catch in
     * onTaskLoading, and msg only when the server responded.
     */
    public static class HotelRoomUpdateEvent {
        public String hid;
        public String in;
        public String out;
        public String msg;
        public Exception exception;
        public HotelDetailResult.RoomGroup roomGroup;
    }

    /**
     * A null info with a message or exception signals a failed load.
     */
    public static class HotelInfoUpdateEvent {
        public String hid;
        public String msg;
        public Exception exception;
        public HotelDetailResult.HotelInfo info;
    }
}
