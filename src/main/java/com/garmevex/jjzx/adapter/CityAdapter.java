/*
 * Backs a city picker list with a fixed header row at position 0 that shows the auto-located city,
 * followed by city rows that may each show a section strip. Null constructor arguments are filled
 * from AppPrefs. Each section is then resolved to its first list position and stored in indexMap.
 * getView looks positions up in that map to decide which rows show a strip. Because of the header,
 * getCount adds one and getItem subtracts one.
 */
package com.garmevex.jjzx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.domain.CityListRS.CityItem;
import com.garmevex.jjzx.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<CityItem> cities;
    private List<CityItem> hotCities = new ArrayList<CityItem>();
    private ArrayList<String> pingYinData = new ArrayList<String>();
    private String[] sections; // 城市拼音首字母对应的左边栏
    /**
     * Maps a list position to its section label. It is built once in the constructor, so later
     * changes to cities or sections are not reflected.
     */
    private SparseArray<String> indexMap = new SparseArray<String>();

    private LayoutInflater mInflater;
    private ViewHolder holder;
    private AppPrefs appPrefs;

    public CityAdapter(Context context, List<CityItem> cities, List<CityItem> hotCities, String[] sections, ArrayList<String> pingYinData) {
        this.mContext = context;
        this.cities = cities;
        this.hotCities = hotCities;
        this.sections = sections;
        this.pingYinData = pingYinData;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appPrefs = AppPrefs.get(mContext);
        if (this.cities == null) {
            this.cities = appPrefs.getCityList();
        }
        if (this.hotCities == null) {
            this.hotCities = appPrefs.getHotList();
        }
        if (sections == null) {
            // The parameter is assigned as well because the loop below reads the parameter, not
            // the field.
            this.sections = sections = appPrefs.getCitySection();
        }
        if (pingYinData == null) {
            this.pingYinData = appPrefs.getCityPingyinData();
        }
        // Must run after every field is set, since getPositionForSection reads getCount, hotCities
        // and pingYinData. A section with no matching city resolves to 0, which is the header, so
        // it never shows a strip.
        for (int i = 0; i < sections.length; i++) {
            indexMap.put(getPositionForSection(i), sections[i]);
        }
    }

    @Override
    public int getCount() {
        if (cities != null) {
            // The extra row is the location header at position 0.
            return cities.size() + 1;
        }
        return 0;
    }

    @Override
    public CityItem getItem(int position) {
        return cities.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // The header is inflated fresh on every call and never recycled. Its text comes from the
        // session value "cur_cityname", or a locating message when that value is missing or empty.
        if (position == 0) {
            LinearLayout cityHeader = (LinearLayout) mInflater.inflate(R.layout.city_list_header, null);
            TextView cityDesc = (TextView) cityHeader.findViewById(R.id.city_header_desc);
            if (JJZXApp.getInstance().session.get("cur_cityname") != null && !TextUtils.isEmpty(JJZXApp.getInstance().session.get("cur_cityname").toString())) {
                cityDesc.setText(JJZXApp.getInstance().session.get("cur_cityname").toString() + " (自动定位城市)");
            } else {
                cityDesc.setText("正在定位中");
            }
            view = cityHeader;
        } else {
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.city_item, parent, false);
                holder = new ViewHolder();
                holder.cityName = (TextView) convertView.findViewById(R.id.cityname);
                holder.header = (LinearLayout) convertView.findViewById(R.id.header);
                holder.indexName = (TextView) convertView.findViewById(R.id.indexname);
                convertView.setTag(holder);
            }
            CityItem city = getItem(position);
            holder.cityName.setText(city.CITY_NAME);

            if (indexMap.indexOfKey(position) >= 0) {
                holder.header.setVisibility(View.VISIBLE);

                // Position 1 always gets the hot-cities label instead of its map entry, because
                // the hot section resolves to 1.
                if (position == 1) {
                    holder.indexName.setText("热门城市");
                } else {
                    holder.indexName.setText(indexMap.get(position).toString());
                }
            } else {
                holder.header.setVisibility(View.GONE);
            }
            view = convertView;
        }
        return view;

    }

    @Override
    public int getPositionForSection(int section) {
        String s = getSection(section);
        // Counts city rows only, without the header.
        int count = getCount() - 1;

        // Non-hot sections scan pingYinData for the first matching entry. With 5 hot cities and a
        // match at index 3, the result is 3 + 1 + 5 = 9. The hot section "热" returns 1, the row
        // right after the header.
        if (!"热".equals(s)) {
            int offset = 1;
            if (hotCities != null && hotCities.size() > 0) {
                offset += hotCities.size();
            }

            for (int i = 0; i < count; i++) {
                String pingyin = String.valueOf(pingYinData.get(i));
                if (match(pingyin, s)) {
                    return i + offset;
                }
            }
            return 0;
        }
        return 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, so finding a section from a position is not supported.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public String getSection(int index) {
        return sections[index];
    }

    /**
     * Compares first characters only. The length check also requires pingyin to be at least as
     * long as the section label.
     */
    private boolean match(String pingyin, String s) {
        return pingyin != null && s != null
                && s.length() <= pingyin.length() && s.charAt(0) == pingyin.charAt(0);
    }

    class ViewHolder {
        TextView cityName;
        TextView indexName;
        LinearLayout header;
    }
}
