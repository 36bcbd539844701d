/*
 * Single app-wide object that holds shared helpers: executors, the photo upload controller, a
 * bitmap cache and the current hotel search results. The executors and the image cache are built
 * on first request, and each executor is built again when it has been shut down. The image cache
 * and the screen-size query use the context captured by the first getSession call. Search results
 * go out through java.util.Observable, so each registered observer is notified whenever
 * setSearchHotels stores a list.
 */
package com.selvavik.hotel.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.app.photo.Flags;
import com.selvavik.hotel.app.photo.PhotoUploadController;
import com.selvavik.hotel.app.photo.tasks.PhotupThreadFactory;
import com.selvavik.hotel.model.Hotel;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class Session extends Observable {
    private static final String TAG = "Innmall Session";
    /**
     * Set once by getSession and kept for the life of the process.
     */
    private static Session mInstance;
	private ContentObserver mCursorObserver;
	private Handler mHandler = new Handler(){
		{
			Class<Hack> c1 = Hack.class;
		}

		public void handleMessage(Message msg) {
			
		}
		
	};
	private Context mContext;
	private Cursor mLoadingCursor;

	private final static int CURSOR_CREATED = 0;
	private final static int CURSOR_CHANGED = 1;
	private ExecutorService mSingleThreadExecutor;

	/**
	 * Pool size is cores times this factor, rounded: 4 cores give 6 threads, and 3 cores give 4.5,
	 * which rounds to 5.
	 */
	static final float EXECUTOR_POOL_SIZE_PER_CORE = 1.5f;
	private ExecutorService mMultiThreadExecutor;
	private ExecutorService mDatabaseThreadExecutor;

	private PhotoUploadController mPhotoController;
	
	public static final String THREAD_FILTERS = "filters_thread";
	
	private BitmapLruCache mImageCache;
	
	private Session(Context context) {
		synchronized (this) {
			mCursorObserver = new ContentObserver(mHandler) {
				{
					Class<Hack> c1 = Hack.class;
				}

				@Override
				public void onChange(boolean selfChange) {
					mHandler.sendEmptyMessage(CURSOR_CHANGED);
				}
			};
			
			mContext = context;
			// The CURSOR_CREATED message is queued to mHandler, whose handleMessage body is empty,
			// so the message causes no work.
			mHandler.sendEmptyMessage(CURSOR_CREATED);
			
			mPhotoController = new PhotoUploadController(context);
		}
		Class<Hack> c = Hack.class;
	}

	/**
	 * Lazy creation without locking. The context from the first call is kept, and contexts passed
	 * later are ignored.
	 */
	public static Session getSession(Context context) {
		if (mInstance == null)
			mInstance = new Session(context);
		return mInstance;
	}

	public ExecutorService getPhotoFilterThreadExecutorService() {
		// A shut-down executor cannot take tasks, so one is made again here. This lets callers
		// shut it down without breaking later requests.
		if (mSingleThreadExecutor == null || mSingleThreadExecutor.isShutdown()) {
			// Create a new thread
			mSingleThreadExecutor = Executors.newSingleThreadExecutor(new PhotupThreadFactory(THREAD_FILTERS));
		}

		return mSingleThreadExecutor;
	}
	
	public ExecutorService getMultiThreadExecutorService() {
		if (mMultiThreadExecutor == null || mMultiThreadExecutor.isShutdown()) {
			int threads = Math.round(Runtime.getRuntime().availableProcessors() * EXECUTOR_POOL_SIZE_PER_CORE);
			// Create a new thread
			mMultiThreadExecutor = Executors.newFixedThreadPool(threads, new PhotupThreadFactory());
			if (Flags.DEBUG)
				Log.d(TAG, "MultiThreadExecutor created with " + threads + " threads");
		}

		return mMultiThreadExecutor;
	}
	
	public PhotoUploadController getPhotoUploadController() {
		return mPhotoController;
	}
	
	public BitmapLruCache getImageCache() {
		if (mImageCache == null)
			mImageCache = new BitmapLruCache.Builder(mContext).setMemoryCacheMaxSizeUsingHeapSize(1f / 6f).build();
		
		return mImageCache;
	}
	
	public int getSmallestScreenDimension() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Returns the shorter side of the default display, so a 1080x1920 screen gives 1080 in
		// either orientation.
		return Math.min(display.getHeight(), display.getWidth());
	}

	/**
	 * Routes finished async queries by token: PHOTOALBUM goes to refreshPhotoAlbum and CAMERA goes
	 * to refreshCamera. Any other token is dropped.
	 */
	private class DbStatusRefreshTask extends AsyncQueryHandler {
		private final static int PHOTOALBUM = 0;
		private final static int CAMERA = 1;

		public DbStatusRefreshTask(ContentResolver cr) {
			super(cr);
			Class<Hack> c = Hack.class;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case PHOTOALBUM:
				refreshPhotoAlbum(cursor);
				break;
			case CAMERA:
				refreshCamera(cursor);
				break;
			}
		}
	}
	
	/**
	 * Both refresh hooks have empty bodies, so the cursor passed in is not used.
	 */
	void refreshPhotoAlbum(Cursor cursor){};
	void refreshCamera(Cursor cursor){};

	private List<Hotel> searchHotels;
	public List<Hotel> getSearchHotels() {
		return searchHotels;
	}

	public void setSearchHotels(List<Hotel> searchHotels) {
		this.searchHotels = searchHotels;
		// setChanged must come first, because Observable.notifyObservers does nothing unless the
		// changed flag is set. Observers get a null argument and read the list through
		// getSearchHotels.
		setChanged();
		super.notifyObservers();
	}
	
}
