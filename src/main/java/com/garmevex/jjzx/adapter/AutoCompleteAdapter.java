/*
 * Adapts keyword suggestions for a drop-down list, showing each as a name row except for one
 * footer row that offers to clear history. Keywords come either from the constructor or from
 * setAutoCompletes, which copies stored records into KeyWord objects and records the footer
 * position. getView compares each position with that footer position to choose the row layout and
 * holder type.
 */
package com.garmevex.jjzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.AutoCompleteResponse;
import com.garmevex.jjzx.domain.AutoCompleteResponse.KeyWord;
import com.garmevex.jjzx.domain.db.AutoComplete;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null after the context-only constructor until setAutoCompletes gets a non-empty list;
	 * getCount treats null as empty.
	 */
	private List<KeyWord> keyWords;
	private ViewHolder holder;
	private FooterViewHolder footerHolder;
	/**
	 * Index of the clear-history footer row, or -1 when there is none.
	 */
	private int footPosition = -1;

	public AutoCompleteAdapter(Context context, List<KeyWord> keyWords) {
		mContext = context;
		this.keyWords = keyWords;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AutoCompleteAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A non-empty argument builds a new list, so a list passed to the first constructor is not
	 * changed. A null or empty argument instead clears the current list in place.
	 */
	public void setAutoCompletes(List<AutoComplete> autoCompletes) {
		if (autoCompletes != null && autoCompletes.size() > 0) {
			keyWords = new ArrayList<AutoCompleteResponse.KeyWord>();
			footPosition = -1;
			KeyWord keyWord;
			for (AutoComplete autoComplete : autoCompletes) {
				keyWord = new KeyWord();
				keyWord.Keyword = autoComplete.keyword;
				keyWord.KeywordType = autoComplete.keyword_type;
				keyWord.Latitude = autoComplete.latitude;
				keyWord.Longitude = autoComplete.longitude;
				keyWord.ReferId = autoComplete.referid;
				keyWords.add(keyWord);
				
				// When any entry's keyword equals the clear-history string, the footer position
				// becomes the last index of the input. For example, 5 records give footer position
				// 4.
				if (keyWord.Keyword
						.equals(mContext.getString(R.string.clear_history))) {
					footPosition = autoCompletes.size() - 1;
				}
			}
		} else {
			if (keyWords != null) {
				keyWords.clear();
			}
			footPosition = -1;
		}
	}

	@Override
	public int getCount() {
		if (keyWords != null && keyWords.size() > 0) {
			return keyWords.size();
		}
		return 0;
	}

	@Override
	public KeyWord getItem(int position) {
		return keyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == footPosition) {
			// The tag check stops a recycled name row from being reused as a footer, since both
			// row types share the same convertView pool.
			if (convertView != null && convertView.getTag() instanceof FooterViewHolder) {
				footerHolder = (FooterViewHolder) convertView.getTag();
			} else {
				// 没有可复用的 convertView，实例化一个 holder 并给它一个布局
				footerHolder = new FooterViewHolder();
				convertView = mInflater.inflate(R.layout.clear_history_item,
						null);
				footerHolder.itemText = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(footerHolder);
			}
			footerHolder.itemText.setText(R.string.clear_history);
		} else {
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				// 没有可复用的 convertView，实例化一个 holder 并给它一个布局
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.row_poi, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			holder.name.setText(keyWords.get(position).Keyword);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
	}
	
	class FooterViewHolder {
		public TextView itemText;
	}
}
