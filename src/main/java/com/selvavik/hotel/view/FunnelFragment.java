/*
 * Lets the user pick hotel filter values grouped by condition type. A grid of tabs shows one title
 * per condition, and the list below shows the items of the tab whose type is held in selType. The
 * form arrives through setForm, which builds both adapters. List clicks go through radioClick to
 * selectOne or removeFunnelInMap, which edit selectedFunnels (condition type to chosen items) and
 * hand it to the hosting FunnelActivity. The search option must be set, as create does, before
 * onCreate, because initUI takes its funnels map as the starting selection.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.app.photo.view.CheckableImageView;
import com.selvavik.hotel.event.FunnelLoadEvent;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CheckableRemoteImageView;
import com.selvavik.hotel.widget.GridNoScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered in initUI as the click listener of the item list; each row click toggles that item's
 * selection.
 */
public class FunnelFragment extends InnFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    Hotels hotels;

    /**
     * Its funnels map becomes the starting selection in initUI. While that map is non-null, it is
     * the same object this fragment edits.
     */
    HotelSearchActivity.SearchOption mSearchOption;

    @ViewInject(id = R.id.funnel_title_grid)
    GridNoScrollView funnel_title_grid;

    @ViewInject(id = R.id.funnel_list)
    ListView funnel_list;

    /**
     * Type of the condition whose tab is current. ConditionTitleAdapter enables only this tab's
     * title, and funnelChangedUI refreshes the list only for changes of this type.
     */
    private int selType;

    FunnelForm form;

    /**
     * Set in initUI by casting getActivity(), so the host must be a FunnelActivity. selectOne and
     * radioClick pass the selection to it.
     */
    FunnelActivity activity;

    /** 已经选择的筛选项 */
    HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels;

    @Override
    protected String getPageName() {
        return "funnelFragment";
    }

    /**
     * Only stores the two values in fields. onCreate needs the search option to be present.
     */
    public static FunnelFragment create(Activity activity, Hotels hotels, HotelSearchActivity.SearchOption mSearchOption) {
        FunnelFragment mFunnelFragment = new FunnelFragment();

        mFunnelFragment.setHotels(hotels);
        mFunnelFragment.setmSearchOption(mSearchOption);

        return mFunnelFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI below uses funnel_list, so the layout is set first.
        setContentView(R.layout.funnel_fragment);
        // The form is not read here; it comes in later through setForm.
        EventBus.getDefault().post(new FunnelLoadEvent());
        initUI();
    }

    private void initUI() {
        // Takes the search option's map by reference, not as a copy, so later edits also change
        // mSearchOption.funnels when it was non-null.
        selectedFunnels = mSearchOption.funnels;
        funnel_list.setOnItemClickListener(this);
        activity = (FunnelActivity) getActivity();
    }

    private void setData() {
        // With no form or no conditions, nothing is bound and the grid and list keep their
        // previous adapters.
        if (form != null && form.getContitions() != null && form.getContitions().size() > 0) {
            // Copies the conditions into a list so they can be addressed by position. Tab order
            // follows the iteration order of getContitions().values().
            ArrayList<FunnelForm.Condition> cds = new ArrayList<FunnelForm.Condition>(form.getContitions().size());
            cds.addAll(form.getContitions().values());
            // The first condition's tab starts as the current one.
            selType = cds.get(0).getType();
            funnel_title_grid.setNumColumns(cds.size());

            WindowManager m = getActivity().getWindow().getWindowManager();
            Display d = m.getDefaultDisplay();
            // Splits the screen width evenly across the tabs. For example, 1080 px and 3
            // conditions give 360 px each; integer division drops any remainder, so 1080 / 7 =
            // 154.
            funnel_title_grid.setColumnWidth(d.getWidth() / cds.size());
            funnel_title_grid.setAdapter(new ConditionTitleAdapter(cds));
            funnel_title_grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching tabs records the tapped condition's type, so only its title stays
                    // enabled after the refresh. The list then gets a new adapter over that
                    // condition's items.
                    FunnelForm.Condition cd = (FunnelForm.Condition) parent.getAdapter().getItem(position);

                    if (cd != null) { // 撤销上次的选择,刷新grid
                        selType = cd.getType();
                        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    }

                    ConditionAdapter adapter = new ConditionAdapter(cd.getCondition(), cd.getType());
                    funnel_list.setAdapter(adapter);
                }
            });
            // The list starts with the first condition's items, matching selType.
            ConditionAdapter adapter = new ConditionAdapter(cds.get(0).getCondition(), selType);
            funnel_list.setAdapter(adapter);

            // While adapters is null, findAdapter returns null and notifyAllAdapter does nothing.
            adapters = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any exception here, including a failed cast of the tag, is logged under the page name
        // rather than thrown.
        try {
            FunnelForm.FunnelItem item = (FunnelForm.FunnelItem) buttonView.getTag();

            // A button without a FunnelItem tag is ignored.
            if (item != null) {
                // Checking selects the item through selectOne, which replaces or appends depending
                // on the mode. Unchecking removes it through removeFunnelInMap.
                if (isChecked) {
                    if (selectedFunnels == null)
                        selectedFunnels = new HashMap<Integer, ArrayList<FunnelForm.FunnelItem>>(4);
                    int type = item.getType();
                    selectOne(item);
                    ConditionAdapter a = findAdapter(type);
                    a.notifyDataSetChanged();
                } else {
                    removeFunnelInMap(item);

                    ConditionAdapter a = findAdapter(item.getType());
                    a.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Debug.error(getPageName(), e.toString());
        }
    }

    /**
     * Linear scan using equals. Returns false when the item or the list is null; for example, B in
     * [A, B] is true and C is false.
     */
    private boolean isItemInSelected(FunnelForm.FunnelItem item, ArrayList<FunnelForm.FunnelItem> selFunnels) {
        boolean selected = false;

        if (item != null && selFunnels != null) {
            for (FunnelForm.FunnelItem fi : selFunnels) {
                if (fi.equals(item)) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    private void addFunnelItemToArray(ArrayList<FunnelForm.FunnelItem> array, FunnelForm.FunnelItem item) {
        // Keeps each type's list free of duplicates: an item equal to one already present is not
        // added again.
        if (array != null && item != null && !isItemInSelected(item, array)) {
            array.add(item);
        }
    }

    // 在筛选内容里面剔除这一条
    public void removeFunnelInMap(FunnelForm.FunnelItem item) {
        // Does nothing for a null or empty map or a null item. Removing the last item of a type
        // also removes the type's key, so a missing key means nothing is chosen for that type.
        if (selectedFunnels != null && selectedFunnels.size() > 0 && item != null) {
            ArrayList<FunnelForm.FunnelItem> sels = selectedFunnels.get(item.getType());

            if (sels != null && sels.contains(item)) {
                sels.remove(item);

                if (sels.size() == 0) {
                    selectedFunnels.remove(item.getType());
                }
            }
        }
    }

    /**
     * 单选模式替换该类型已选的项，多选模式追加；key为空时清除该类型的选择
     */
    private void selectOne(FunnelForm.FunnelItem item) {
        // Example for type 2 holding [A] with B chosen: single choice gives [B], multi choice
        // gives [A, B], and an item with an empty key removes type 2 entirely. It ends by handing
        // the map to activity, so initUI must already have run.
        if (item != null) {
            if (selectedFunnels == null)
                selectedFunnels = new HashMap<Integer, ArrayList<FunnelForm.FunnelItem>>(4);

            if (item.allowMutiChoise()) {
                // A new list is stored in the map only when a keyed item is actually added.
                ArrayList<FunnelForm.FunnelItem> selected = selectedFunnels.get(item.getType());

                if (selected == null) {
                    selected = new ArrayList<FunnelForm.FunnelItem>(3);
                }

                if (TextUtils.isEmpty(item.getKey())) {
                    selectedFunnels.remove(item.getType());
                } else {
                    addFunnelItemToArray(selected, item);
                    selectedFunnels.put(item.getType(), selected);
                }
            } else {
                if (TextUtils.isEmpty(item.getKey())) {
                    selectedFunnels.remove(item.getType());
                } else {
                    ArrayList<FunnelForm.FunnelItem> selArray = new ArrayList<FunnelForm.FunnelItem>(1);
                    selArray.add(item);
                    selectedFunnels.put(item.getType(), selArray);
                }
            }

            // 更新选择好的数据
            activity.setSelectedFunnels(selectedFunnels);
        }
    }

    /**
     * Refreshes the list only when the changed item belongs to the current tab, since the list
     * shows only that tab. The grid is refreshed in every case.
     */
    private void funnelChangedUI(FunnelForm.FunnelItem item) {
        if (item != null) {
            // 刷新adapter
            if (selType == item.getType()) {
                ((BaseAdapter) funnel_list.getAdapter()).notifyDataSetChanged();
            }

            ((BaseAdapter) funnel_title_grid.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * 检查是否已经选择了这一项，如果没选择就选择，否则清除，并刷新界面
     */
    private void radioClick(FunnelForm.FunnelItem item) {
        // selectedFunnels不能为空，否则会崩
        if (item != null && selectedFunnels != null && isItemInSelected(item, selectedFunnels.get(item.getType()))) {
            // Clicking an item that is already selected deselects it, so rows toggle. For a
            // single-choice type this leaves that type with nothing selected.
            removeFunnelInMap(item);
        } else {
            // Otherwise the item is selected. This branch is also taken when selectedFunnels is
            // null, and selectOne then creates the map.
            selectOne(item);
        }
        // Hands the map over again, which also covers the removal branch; removeFunnelInMap does
        // not notify the activity itself.
        activity.setSelectedFunnels(selectedFunnels);
        funnelChangedUI(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any failure to read or cast the row is logged under the page name.
            Object mItem = parent.getAdapter().getItem(position);
            FunnelForm.FunnelItem item = (FunnelForm.FunnelItem) mItem;
            radioClick(item);
        } catch (Exception e) {
            Debug.error(getPageName(), e.toString());
        }
    }

    /**
     * One title cell per condition, built from the list prepared in setData. The enabled state
     * marks the current tab.
     */
    class ConditionTitleAdapter extends BaseAdapter {
        ArrayList<FunnelForm.Condition> cds;

        ConditionTitleAdapter(ArrayList<FunnelForm.Condition> cds) {
            this.cds = cds;
        }

        @Override
        public int getCount() {
            return cds == null ? 0 : cds.size();
        }

        @Override
        public Object getItem(int position) {
            return cds == null ? null : cds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Inflated without a parent. The holder is kept in the view's tag, and the title
                // starts disabled until it is bound.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.funnel_title, null);

                holder = new ViewHolder();
                holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);

                holder.title_tv.setEnabled(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Vertical padding is reapplied on every bind, whether the view is new or reused.
            int padding = getResources().getDimensionPixelSize(R.dimen.inn_noscroll_gridview_dimen_padding);
            convertView.setPadding(0, padding, 0, padding);

            final FunnelForm.Condition cd = (FunnelForm.Condition) getItem(position);

            if (cd != null) {
                holder.title_tv.setText(cd.getTitle());

                // Enabled only when this condition's type equals selType, so after a refresh
                // exactly the current tab's titles are enabled.
                holder.title_tv.setEnabled(selType == cd.getType() ? true : false);
            }
            return convertView;
        }

        class ViewHolder {

            TextView title_tv;

            CheckableRemoteImageView selnum_image;
        }
    }

    /**
     * Searched by findAdapter and notifyAllAdapter. setData resets it to null.
     */
    ArrayList<ConditionAdapter> adapters;

    private void notifyAllAdapter() {
        if (adapters != null) {
            for (ConditionAdapter a : adapters) {
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the first adapter whose type matches. It returns null when none matches or the list
     * itself is null.
     */
    private ConditionAdapter findAdapter(int type) {
        if (adapters != null) {
            for (ConditionAdapter a : adapters) {
                if (a != null && type == a.getType()) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Rows for a single condition. The type is kept so getView can look up that condition's entry
     * in selectedFunnels.
     */
    class ConditionAdapter extends BaseAdapter {
        ArrayList<FunnelForm.FunnelItem> mFunnelItems;

        int type;

        public ConditionAdapter(ArrayList<FunnelForm.FunnelItem> mFunnelItems, int type) {
            this.mFunnelItems = mFunnelItems;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public int getCount() {
            return mFunnelItems == null ? 0 : mFunnelItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mFunnelItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.funnel_item, null);

                holder = new ViewHolder();

                holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);

                holder.selcursor = (CheckableImageView) convertView.findViewById(R.id.selcursor);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FunnelForm.FunnelItem item = (FunnelForm.FunnelItem) getItem(position);

            holder.content_tv.setText(item.getValue());

            // The background is resolved through ThemeUtility by name, with the bundled selector
            // passed as well, and is set again on every bind.
            holder.selcursor.setBackgroundDrawable(ThemeUtility.getDrawable(getActivity(), "inn_union_funnel_item_selector", R.drawable.inn_union_funnel_item_selector));

            // For type 5 holding [B], only B's row is checked. When type 5 has no selection (null
            // map, missing key or empty list), position 0 is checked only if its key is empty, and
            // otherwise no row is. An empty-key first row therefore shows as the default.
            if (selectedFunnels != null) {
                ArrayList<FunnelForm.FunnelItem> selFunnels = selectedFunnels.get(type);

                if (selFunnels != null && selFunnels.size() > 0) {
                    if (isItemInSelected(item, selFunnels)) {
                        selstate(holder);
                    } else {
                        unSelstate(holder);
                    }
                } else {
                    if (TextUtils.isEmpty(item.getKey()) && position == 0) {
                        selstate(holder);
                    } else {
                        unSelstate(holder);
                    }
                }
            } else {
                if (TextUtils.isEmpty(item.getKey()) && position == 0) {
                    selstate(holder);
                } else {
                    unSelstate(holder);
                }
            }

            return convertView;
        }

        /**
         * The checked state of selcursor is the only selection mark a row shows.
         */
        private void selstate(ViewHolder holder) {
            holder.selcursor.setChecked(true);
        }

        private void unSelstate(ViewHolder holder) {
            holder.selcursor.setChecked(false);
        }

        class ViewHolder {
            TextView content_tv;

            CheckableImageView selcursor;
        }
    }

    public Hotels getHotels() {
        return hotels;
    }

    public void setHotels(Hotels hotels) {
        this.hotels = hotels;
    }

    public HotelSearchActivity.SearchOption getmSearchOption() {
        return mSearchOption;
    }

    public void setmSearchOption(HotelSearchActivity.SearchOption mSearchOption) {
        this.mSearchOption = mSearchOption;
    }

    public FunnelForm getForm() {
        return form;
    }

    /**
     * Assigning a form rebuilds the grid and list at once through setData, which needs the
     * fragment's views and getActivity() in place.
     */
    public void setForm(FunnelForm form) {
        this.form = form;
        setData();
    }
}
