/*
 * Starts background downloads of large hotel result sets, stores them in InnmallDB and announces
 * completion on the default EventBus. fetchHugeHotels asks checkFetching whether a similar
 * download is already in flight, records the new Task in the shared static mTasks list and hands
 * it to TaskManager. Each Task removes itself from mTasks when it finishes, whether it succeeded
 * or not, which frees that area and date for later fetches. Subscribers receive an
 * EventHotelCacheCompleted carrying the downloaded Hotels and the SearchOption that produced them.
 */
package com.selvavik.hotel.data;

import android.text.TextUtils;

import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.view.InnmallApp;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class HotelCacheService {

    private static final String TAG = "HotelCacheService";

    private static HotelCacheService mHotelCacheService = null;

    /**
     * In-flight tasks; every read or change happens while holding this list's monitor, because
     * tasks remove themselves from a background thread.
     */
    private static LinkedList<Task> mTasks = new LinkedList<HotelCacheService.Task>();

    public static final String RESULTCOUNT = "300";

    public static HotelCacheService getInstance() {
        if (mHotelCacheService == null) {
            mHotelCacheService = new HotelCacheService();
        }
        return mHotelCacheService;
    }

    public void fetchHugeHotels(SearchOption option) {
        Task mTask = null;
        // Checking and adding under one lock stops two callers from both passing the check for the
        // same search; the task is started only after the lock is released.
        synchronized (mTasks) {
            if (checkFetching(option)) {
                mTask = new Task(option);
                mTasks.add(mTask);
            }
        }
        if (mTask != null) {
            TaskManager.getInstance().executeTask(mTask);
            Debug.error(TAG, "start fetchHugeHotels:" + option.loc);
        }
    }

    /**
     * Returns false for a null option, or when a running task's location is under 23000 from the
     * new one by LocationUtils.distanceBetween and has the same check-in value. Example: a running
     * task and a new search 10000 apart with equal in gives false, while 30000 apart gives true.
     * The nested lock on mTasks is allowed because Java monitors are reentrant.
     */
    private boolean checkFetching(SearchOption option) {
        if (null == option) {
            return false;
        }
        synchronized (mTasks) {
            for (Task task : mTasks) {
                float distance = LocationUtils.distanceBetween(option.loc, task.option.loc);
                boolean sameday = TextUtils.equals(option.in, task.option.in);
                if (distance < 23000.0F && sameday) {
                    Debug.log(TAG, "fetchhugeHotels is running ----");
                    return false;
                }
            }
        }
        return true;
    }

    public static class Task extends BaseTask<Void> {

        public SearchOption option;

        public Task(SearchOption option) {
            this.option = option;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground() {
            Hotels hotels;
            try {
                // Any exception from the search, the distance step or the insert skips the event,
                // so listeners hear only about successful downloads.
                hotels = InmallProtocol.searchHotels(option.loc.getCity(),
                        String.valueOf(option.loc.getLatitude()),
                        String.valueOf(option.loc.getLongitude()),
                        option.in,
                        option.out,
                        option.resultcount,
                        option.from);
                HotelUtil.caculateHotelDistance(hotels.getHotels(),
                        option.loc.getLatitude(),
                        option.loc.getLongitude(), option.loc.getCity());

                InnmallDB.getInstance(InnmallApp.getInstance()).insertHotels(hotels);

                EventBus.getDefault().post(new EventHotelCacheCompleted(hotels, option));
            } catch (Exception e) {
                Debug.error(TAG, "fetchHugeHotels -- " + e);
            } finally {
                // Runs in every case, so a failed download does not block later fetches for the
                // same area and day.
                synchronized (mTasks) {
                    mTasks.remove(this);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
        }
    }

    public static class EventHotelCacheCompleted {
        public Hotels hotels;

        public SearchOption option;

        public EventHotelCacheCompleted(Hotels rooms, SearchOption option) {
            this.hotels = rooms;
            this.option = option;
        }
    }
}
