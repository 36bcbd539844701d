/*
 * Shows a list of city POIs passed in by the caller and returns the chosen one as this activity's
 * result. A row click either finishes at once with the picked POI under the "POI" extra, or, when
 * the metro flag is set, opens MetroPOIListActivity with that row's sub-list and waits for its
 * reply. A RESULT_OK reply from that screen is re-wrapped and passed up in the same form, so the
 * caller reads the pick the same way from either level.
 */
package com.garmevex.jjzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.garmevex.jjzx.R;
import com.garmevex.jjzx.adapter.POIAdapter;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.domain.CityPOI;

import java.io.Serializable;
import java.util.List;

public class CityPOIListActivity extends BaseActivity {

    /**
     * When true, rows are treated as metro entries whose SubList holds the next list to choose
     * from.
     */
    @InjectExtra(key = IS_METRO_FLAG)
    boolean isMetroFlag;

    public static final String IS_METRO_FLAG = "is_metro_flag";

    public static final String CITY_POI = "city_poi";

    /**
     * Row data handed straight to POIAdapter in initViews.
     */
    @InjectExtra(key = CITY_POI)
    List<CityPOI.POI> pois;

    @InjectView(id = R.id.poi_list)
    ListView listView;

    private POIAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_poi_list);
        // Runs after setContentView, since it uses listView from this layout.
        initViews();
    }

    private void initViews() {
        adapter = new POIAdapter(this, pois);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isMetroFlag) {
                    CityPOI.POI metro = (CityPOI.POI) listView.getItemAtPosition(position);
                    if (metro != null) {
                        Intent i = new Intent(CityPOIListActivity.this, MetroPOIListActivity.class);
                        // A null or empty sub-list is not sent, so the metro screen then gets no
                        // metro_poi extra at all.
                        if (metro.SubList != null && metro.SubList.size() > 0) {
                            i.putExtra("metro_poi", (Serializable) metro.SubList);
                        }
                        // The request code lets onActivityResult recognise the metro screen's
                        // reply.
                        startActivityForResult(i, METRO_REQUEST_CODE);
                    }
                } else {
                    CityPOI.POI poi = (CityPOI.POI) listView.getItemAtPosition(position);
                    Intent i = new Intent();
                    if (poi != null) {
                        i.putExtra("POI", poi);
                    }
                    // Even without a POI the result is RESULT_OK, with an intent that lacks the
                    // POI extra.
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

    }

    public static final int METRO_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no data intent nothing happens and this list stays open.
        if (null != data) {
            switch (requestCode) {
                case METRO_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        CityPOI.POI poi = (CityPOI.POI) data.getSerializableExtra("POI");
                        Intent i = new Intent();
                        // A reply without a POI still closes this screen with RESULT_OK and an
                        // intent that has no POI extra.
                        if (poi != null) {
                            i.putExtra("POI", poi);
                        }
                        setResult(RESULT_OK, i);
                        finish();
                    }
                    break;
            }
        }

    }
}
