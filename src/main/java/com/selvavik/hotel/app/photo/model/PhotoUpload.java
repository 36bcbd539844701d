package com.selvavik.hotel.app.photo.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * A photo of the device's media store, named by its content uri (two uploads of the same uri are
 * equal, so the selection can find it again).
 */
public class PhotoUpload {
	private final Uri mUri;

	public PhotoUpload(Uri uri) {
		mUri = uri;
	}

	/**
	 * The photo's file as the media store records it, or null if the store no longer has it.
	 */
	public String getOriginalPhotoPath(Context context) {
		Cursor cursor = context.getContentResolver().query(mUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * False when the photo was deleted since it was picked.
	 */
	public boolean isValid(Context context) {
		String path = getOriginalPhotoPath(context);
		return path != null && new File(path).exists();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PhotoUpload && mUri.equals(((PhotoUpload) o).mUri);
	}

	@Override
	public int hashCode() {
		return mUri.hashCode();
	}
}
