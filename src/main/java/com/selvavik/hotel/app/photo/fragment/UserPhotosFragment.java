/*
 * Lets the user toggle device photos in the selection shared through the Session's
 * PhotoUploadController. A CursorLoader reads only image ids, which reach the adapter through
 * swapCursor. Each id becomes a square CheckableImageView whose checked state is read from the
 * controller on every bind. Thumbnails come from the session's memory cache, or on a miss from the
 * media store on the session's executor. A tap changes the selection and then re-reads it to
 * update the tapped cell.
 */
package com.selvavik.hotel.app.photo.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvavik.hotel.app.Session;
import com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity;
import com.selvavik.hotel.app.photo.PhotoUploadController;
import com.selvavik.hotel.app.photo.model.PhotoUpload;
import com.selvavik.hotel.app.photo.view.CheckableImageView;
import com.selvavik.hotel.view.R;

import uk.co.senab.bitmapcache.BitmapLruCache;

/**
 * The device's photos (MediaStore.Images, newest first) in a three-column grid of square
 * thumbnails. A tap adds the photo to the PhotoUploadController's selection or takes it out; a
 * checked photo gets a frame. Past the album screen's SELECTED_MAX it broadcasts ALBUM_EVENT,
 * which the screen answers with a toast, and picks nothing.
 */
public class UserPhotosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {
	/**
	 * Action of the broadcast sent when a tap would pass the limit; a receiver must register for
	 * this exact string to see it.
	 */
	static final String ALBUM_EVENT = "com.innmall.hotel.view.action.AlbumEvent";

	private PhotoUploadController mController;
	private PhotosAdapter mAdapter;
	/**
	 * Side of each square cell in pixels, a third of the smallest screen dimension (1080 gives
	 * 360). It is set in onCreateView before the adapter can build any cell.
	 */
	private int mCellSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the Session through the application context, so the album screen and this
		// grid work on the same selection.
		mController = PhotoUploadController.getFromContext(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		mCellSize = Session.getSession(getActivity().getApplicationContext()).getSmallestScreenDimension() / 3;
		mAdapter = new PhotosAdapter(getActivity());
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the fragment's only loader. It starts here, after onCreateView, because
		// onLoadFinished hands the cursor to mAdapter.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only _ID is fetched: bindView reads it as column 0 and derives both the content uri and
		// the thumbnail request from it.
		return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Takes the cursor out of the adapter so the grid stops reading a cursor the loader is
		// letting go.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A fresh PhotoUpload for the same id equals the one already selected, because PhotoUpload
		// compares by uri.
		PhotoUpload upload = upload(id);
		if (mController.isSelected(upload)) {
			mController.removeSelection(upload);
		} else if (mController.getSelectedCount() >= ((PhotoAlbumSelectionActivity) getActivity()).SELECTED_MAX) {
			// Returning here skips the cell update, so the tapped cell stays unchecked.
			getActivity().sendBroadcast(new Intent(ALBUM_EVENT));
			return;
		} else {
			mController.addSelection(upload);
		}
		((CheckableImageView) view).setChecked(mController.isSelected(upload));
	}

	/**
	 * Taps and binds both build the uri from the row id this way, so their uploads compare equal.
	 */
	private static PhotoUpload upload(long id) {
		return new PhotoUpload(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
	}

	/**
	 * Starts with a null cursor and no flags; rows arrive only through swapCursor from the loader
	 * callbacks.
	 */
	private class PhotosAdapter extends CursorAdapter {

		PhotosAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			CheckableImageView view = new CheckableImageView(context);
			// AbsListView params fix every cell at mCellSize square, whatever the picture's shape;
			// CENTER_CROP fills it.
			view.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The padding is the frame: the checked background shows only in this margin around
			// the image, 8 pixels at density 2.0.
			int frame = Math.round(4 * context.getResources().getDisplayMetrics().density);
			view.setPadding(frame, frame, frame, frame);
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked },
					new ColorDrawable(context.getResources().getColor(R.color.main_color)));
			// An empty state set matches any state, so it must follow the checked entry, because
			// the first match wins; unchecked cells get a transparent background.
			background.addState(new int[0], new ColorDrawable(0));
			view.setBackgroundDrawable(background);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final CheckableImageView imageView = (CheckableImageView) view;
			final long id = cursor.getLong(0);
			// Recycled cells can carry another photo's checked look, so it is set again on every
			// bind.
			imageView.setChecked(mController.isSelected(upload(id)));
			// The tag records which row id this cell now shows; the background load compares
			// against it before setting its picture.
			imageView.setTag(id);

			final Session session = Session.getSession(context.getApplicationContext());
			final BitmapLruCache cache = session.getImageCache();
			final String key = String.valueOf(id);
			Drawable cached = cache.getFromMemoryCache(key);
			// On a miss this sets null, clearing a recycled cell's old picture until the thumbnail
			// arrives.
			imageView.setImageDrawable(cached);
			if (cached != null) {
				return;
			}
			// Thumbnails are read off the UI thread; a recycled cell (tag changed) ignores a late one.
			final Context appContext = context.getApplicationContext();
			session.getMultiThreadExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					// Runs on the executor thread. The media store returns the MINI_KIND thumbnail
					// for the id, or null, which leaves the cell blank.
					Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), id,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					if (bitmap == null) {
						return;
					}
					// The key is the row id as text, the same key bindView looks up, so the next
					// bind of this photo hits memory.
					final Drawable drawable = cache.put(key, bitmap);
					imageView.post(new Runnable() {
						@Override
						public void run() {
							// id is boxed so it can be compared by value with the Long tag; any
							// other tag means the cell now shows another photo.
							if (Long.valueOf(id).equals(imageView.getTag())) {
								imageView.setImageDrawable(drawable);
							}
						}
					});
				}
			});
		}
	}
}
