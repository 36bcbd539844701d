package com.selvavik.hotel.app.photo;

import android.content.Context;

import com.selvavik.hotel.app.Session;
import com.selvavik.hotel.app.photo.events.PhotoSelectionAddedEvent;
import com.selvavik.hotel.app.photo.events.PhotoSelectionRemovedEvent;
import com.selvavik.hotel.app.photo.model.PhotoUpload;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the photos picked in the album screen, in the order they were picked. It lives in the
 * Session, so one selection is shared by the album screen and its grid; every change posts a
 * PhotoSelectionAddedEvent or PhotoSelectionRemovedEvent on the default EventBus.
 */
public class PhotoUploadController {
	private final ArrayList<PhotoUpload> mSelected = new ArrayList<PhotoUpload>();

	public PhotoUploadController(Context context) {
	}

	public static PhotoUploadController getFromContext(Context context) {
		return Session.getSession(context.getApplicationContext()).getPhotoUploadController();
	}

	/**
	 * A copy (an ArrayList) of the selection.
	 */
	public List<PhotoUpload> getSelected() {
		return new ArrayList<PhotoUpload>(mSelected);
	}

	public int getSelectedCount() {
		return mSelected.size();
	}

	public boolean isSelected(PhotoUpload upload) {
		return mSelected.contains(upload);
	}

	public void addSelection(PhotoUpload upload) {
		if (!mSelected.contains(upload)) {
			mSelected.add(upload);
			EventBus.getDefault().post(new PhotoSelectionAddedEvent());
		}
	}

	public void removeSelection(PhotoUpload upload) {
		if (mSelected.remove(upload)) {
			EventBus.getDefault().post(new PhotoSelectionRemovedEvent());
		}
	}

	public void clearSelected() {
		if (!mSelected.isEmpty()) {
			mSelected.clear();
			EventBus.getDefault().post(new PhotoSelectionRemovedEvent());
		}
	}
}
