/*
 * Shows the hotel sort options in a list and stores the chosen one in the hosting FunnelActivity,
 * which also supplies the starting choice. The search option that create stores only decides
 * whether init sets the list up.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.HotelListSortPopupAdapter;

public class FunnelSortFragment extends InnFragment {

    FunnelActivity activity;
    @ViewInject(id = R.id.sort_list)
    ListView sort_list;
    HotelSearchActivity.SearchOption mSearchOption;

    HotelListSortPopupAdapter adapter;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funnelsort_fragment);
        // activity is assigned before init, because init reads the current sort option from it.
        activity = (FunnelActivity) getActivity();
        init();
    }

    public static FunnelSortFragment create(Activity activity, HotelSearchActivity.SearchOption mSearchOption) {
        FunnelSortFragment mFunnelSortFragment = new FunnelSortFragment();
        mFunnelSortFragment.setmSearchOption(mSearchOption);
        return mFunnelSortFragment;
    }

    private void init() {
        // Without a search option the list gets no adapter or listener. The option's contents are
        // never read.
        if (mSearchOption != null) {
            adapter = new HotelListSortPopupAdapter(getActivity(), HotelListSortPopupAdapter.SORT_ITEMS, activity.getCurrentSortOption());
            sort_list.setAdapter(adapter);
            sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's string is written to the activity and marked as the adapter's
                    // current selection, then the list is redrawn so the mark moves.
                    String item = (String) parent.getAdapter().getItem(position);
                    activity.setCurrentSortOption(item);
                    adapter.setCurrentSel(item);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public HotelSearchActivity.SearchOption getmSearchOption() {
        return mSearchOption;
    }

    public void setmSearchOption(HotelSearchActivity.SearchOption mSearchOption) {
        this.mSearchOption = mSearchOption;
    }
}
