/*
 * Shows a hotel's activity tag as a full-screen dialog, with an icon, tag text, title, theme and a
 * time range. create inflates the layout and hands it to the three-argument constructor. That
 * constructor binds the annotated fields from the view, and each section is shown only when its
 * data is present. The back area and the close button both dismiss the dialog.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.RemoteImageView;

public class HoteldetailActivityTagPopupView extends Dialog {

	@ViewInject(id = R.id.backpage)
	View backpage;
	@ViewInject(id = R.id.tag_icon)
	RemoteImageView tag_icon;
	@ViewInject(id = R.id.tag_title)
	TextView tag_title;
	@ViewInject(id = R.id.actvity_title_ll)
	View actvity_title_ll;
	@ViewInject(id = R.id.actvity_title)
	TextView actvity_title;
	@ViewInject(id = R.id.actvity_theme_ll)
	View actvity_theme_ll;
	@ViewInject(id = R.id.actvity_theme)
	TextView actvity_theme;
	@ViewInject(id = R.id.actvity_time_ll)
	View actvity_time_ll;
	@ViewInject(id = R.id.actvity_time)
	TextView actvity_time;
	@ViewInject(id = R.id.close)
	View close;
	
	/**
	 * Preferred entry point: it supplies the inflated layout the binding constructor needs.
	 */
	public static HoteldetailActivityTagPopupView create(Context context,HotelDetailResult.ActivityTag tags) {
		View v = LayoutInflater.from(context).inflate(R.layout.hoteldetail_activitytagpopup_view, null);
		return new HoteldetailActivityTagPopupView(context, v, tags);
	}

	/**
	 * A plain dialog without the full-screen style, the layout or any bound fields.
	 */
	public HoteldetailActivityTagPopupView(Context context) {
		super(context);
	}
	
	public HoteldetailActivityTagPopupView(Context context, View view, HotelDetailResult.ActivityTag tags) {
		super(context, R.style.fullscreenDialog);
		// With null tags the fields are never bound and no listeners are set, yet the layout is
		// still set as content below.
		if (tags!=null) {
			InjectHelper.inject(this, view, 0);
			backpage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// Each block below shows its row only for non-empty text and sets it to GONE
			// otherwise, so a missing field leaves no blank space.
			if (!TextUtils.isEmpty(tags.activityLogo)) {
				tag_icon.setVisibility(View.VISIBLE);
				tag_icon.setImageUrl(tags.activityLogo);
			} else {
				tag_icon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(tags.tag)) {
				tag_title.setVisibility(View.VISIBLE);
				tag_title.setText(tags.tag);
			} else {
				tag_title.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(tags.title)) {
				actvity_title_ll.setVisibility(View.VISIBLE);
				actvity_title.setText(tags.title);
			} else {
				actvity_title_ll.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(tags.theme)) {
				actvity_theme_ll.setVisibility(View.VISIBLE);
				actvity_theme.setText(tags.theme);
			} else {
				actvity_theme_ll.setVisibility(View.GONE);
			}
			// The time row needs both ends; the two strings are joined with a dash, and if either
			// is empty the row is hidden.
			if (!TextUtils.isEmpty(tags.onlineStr) && !TextUtils.isEmpty(tags.offlineStr)) {
				actvity_time_ll.setVisibility(View.VISIBLE);
				actvity_time.setText(Util.linkString(tags.onlineStr, "-", tags.offlineStr));
			} else {
				actvity_time_ll.setVisibility(View.GONE);
			}
		}
		// Runs whether or not tags were null, so the dialog always has the inflated layout as its
		// content.
		setContentView(view);
	}

}
