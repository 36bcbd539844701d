/*
 * Shows the ad results held by the hosting AdwordsActivity as a list in the left pane and drives
 * the center pane from it. onCreate copies the results, search option and location from the
 * activity, and onCreateView then builds the list over them. Tapping a row stores its position in
 * the adapter, redraws the rows with that one highlighted, and hands the item to
 * initCenterFragment. That method posts the item to the center fragment's static handler and
 * replaces the center pane. The adapter's first row bind also sends item 0 there, which matches
 * the default selection of 0.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.RemoteImageView;

import java.io.File;
import java.util.List;

public class AdwordsLeftContentFragment extends InnFragment {

	ListView leftListView;

	/**
	 * Cleared after the first getView call so item 0 is sent to the center pane only once per
	 * fragment.
	 */
	private boolean first = true;

	public AdwordsLeftContentFragment() {
		Class<Hack> c = Hack.class;
	}

	/**
	 * Looks the fragment up by the tag "LeftContentFragment", so it returns null when no fragment
	 * carries that tag.
	 */
	public AdwordsLeftContentFragment getInstance() {
		AdwordsLeftContentFragment newsContentFragment = (AdwordsLeftContentFragment) getFragmentManager()
				.findFragmentByTag("LeftContentFragment");
		return newsContentFragment;
	}

	public long timeUUID;

	List<AdwordsBean.ADResult> bean;

	InnLocation innLocation;

	HotelSearchActivity.SearchOption searchOption;

	/**
	 * The casts need the hosting activity to be an AdwordsActivity, and onCreateView relies on
	 * these fields being set first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeUUID = ((AdwordsActivity) getActivity()).timeUUID;
		bean = ((AdwordsActivity) getActivity()).result_ad;
		innLocation = ((AdwordsActivity) getActivity()).innLocation;
		searchOption = ((AdwordsActivity) getActivity()).searchOption;
	}

	LeftContentListViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView leftListView = (ListView) inflater.inflate(R.layout.adwords_left_lv,
				null);
		leftListView.setOnItemClickListener(new ItemClickListener());
		// The one-argument constructor leaves context at its field initializer, which is the
		// activity.
		adapter = new LeftContentListViewAdapter(bean);
		leftListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return leftListView;

	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		int currentPosition;

		public ItemClickListener() {
			Class<Hack> c = Hack.class;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is stored before the redraw so that getView highlights the tapped row.
			adapter.setSecletPosition(position);
			adapter.notifyDataSetChanged();
			initCenterFragment((AdwordsBean.ADResult) adapter.getItem(position));
			MA.onEvent("selectlocation_direct", MA.createMap("location",
					((AdwordsBean.ADResult) adapter.getItem(position)).title));

		}
	}

	private class LeftContentListViewAdapter extends BaseAdapter {
		/**
		 * Field initializers run before the constructor body, so only the two-argument constructor
		 * replaces this value.
		 */
		private Context context = getActivity();
		private List<AdwordsBean.ADResult> data;
		/**
		 * Starts at 0, which is the same item the first bind sends to the center pane.
		 */
		private int selectedPosition = 0;

		public LeftContentListViewAdapter(Context context,
				List<AdwordsBean.ADResult> data) {
			super();
			this.context = context;
			this.data = data;
			Class<Hack> c = Hack.class;
		}

		public LeftContentListViewAdapter(List<AdwordsBean.ADResult> data) {
			super();
			this.data = data;
			Class<Hack> c = Hack.class;
		}

		public void setSecletPosition(int position) {
			selectedPosition = position;
		}

		public int getCount() {
			return Util.getListSize(data);
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parentView) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder as a tag, so it is reused rather than
			// inflated again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.adtextview_item,
						null);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.ad_left_text);
				viewHolder.ad_left_icon = (RemoteImageView) convertView
						.findViewById(R.id.ad_left_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first item is shown in the center pane on the first layout pass
			if (first) {
				// This runs on whatever row is bound first, but it always sends item 0. The item
				// exists because getView is only called when the count is above zero.
				initCenterFragment((AdwordsBean.ADResult) adapter.getItem(0));
				first = false;
			}

			// The selected row gets white text and the click icon. Every other row gets a
			// transparent background, the normal text color and the normal icon.
			if (position == selectedPosition) {
				viewHolder.text.setTextColor(getResources().getColor(
						R.color.white));
				viewHolder.ad_left_icon
						.setImageUrl(((AdwordsBean.ADResult) adapter.getItem(position)).clickicon);
			}

			else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				viewHolder.text.setTextColor(getResources().getColor(
						R.color.normal_textcolor));
				viewHolder.ad_left_icon.setImageUrl(data.get(position).normalicon);

			}
			viewHolder.text.setText(data.get(position).title);
			try {
				// The path depends only on the position, so position 3 gives the files directory
				// plus "/normalicon3.png".
				String file_path = getActivity().getFilesDir().getAbsolutePath()
						+ "/normalicon" + position + ".png";
				File file = new File(file_path);
				// For an unselected row, the normal icon is set again when its URL is empty or the
				// cached file exists. If an exception is thrown, it is printed and the row is
				// still returned.
				if (position != selectedPosition && (data.get(position).normalicon.length()<=0||file.exists())) {
					viewHolder.ad_left_icon.setImageUrl(data.get(position).normalicon);
				} 

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView text;
		RemoteImageView ad_left_icon;

		ViewHolder() {
			Class<Hack> c = Hack.class;
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Passes the selected item to the center pane and shows a new center fragment.
	 */
	private void initCenterFragment(AdwordsBean.ADResult item) {
		// The item travels in obj, and the search option and location travel in a bundle. The
		// message is sent before the new fragment exists, so AdwordsCenterFragment.adHandler must
		// already be set.
		Message msg = new Message();
		msg.obj = item;
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchOption", searchOption);
		bundle.putSerializable("innLocation", innLocation);
		msg.setData(bundle);
		AdwordsCenterFragment.adHandler.sendMessage(msg);

		AdwordsCenterFragment centerFrag = new AdwordsCenterFragment();

		// Committing with state loss allowed means the replace does not throw if the activity has
		// already saved its state.
		getFragmentManager().beginTransaction().replace(R.id.ad_content_fl, centerFrag,
				"AdwordsCenterFragment").commitAllowingStateLoss();

	}

}
