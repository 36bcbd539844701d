/*
 * Lists the point-of-interest categories of a CityPOI held in the app session, one row per
 * non-empty category, and returns a single chosen place to the caller. Tapping a row opens
 * CityPOIListActivity with that category's POIs, and tapping the search field opens
 * AutoCompleteActivity. When either child returns RESULT_OK with data, onActivityResult wraps the
 * choice as a CityPOI.POI under "POI" and finishes with RESULT_OK, so the caller handles one
 * result shape from both paths. getListData fills both datas and cityPOI, and the row click
 * handler later reads both.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.Lists;
import cn.salesuite.saf.utils.StringUtils;

import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.domain.AutoCompleteResponse;
import com.garmevex.jjzx.domain.CityPOI;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POISearchActivity extends BaseActivity {

    @InjectView(id = R.id.poi_list)
    private ListView poiList;

    @InjectView(id = R.id.searchEdit)
    private EditText searchEdit;

    @InjectView(id = R.id.searchDelete)
    private ImageView searchDelete;

    /**
     * Each row has a "name" shown by the adapter and a "type" holding the category's TypeCode,
     * which the click handler matches against the type constants below.
     */
    private List<Map<String, Object>> datas;
    private SimpleAdapter adapter;

    /**
     * Set in getListData from the session; if the session has no entry it stays null and the list
     * has no rows, so the click handler never reads it.
     */
    private CityPOI cityPOI;
    /**
     * Both request codes tell apart the two child activities' results in onActivityResult.
     */
    public static final int POI_REQUEST_CODE = 1;
    public static final int AUTOCOMPLETE_REQUEST_CODE = 2;

    /**
     * Filled from the launching intent under the same key string as KEYWORD, so callers pass the
     * initial search text with KEYWORD.
     */
    @InjectExtra(key = "ketword")
    private String keyword;

    public static final String KEYWORD = "ketword";
    public static final String NEED_TO_PASS_KEYWORD = "need_to_pass_keyword";
    // field for different type
    public static final int BUSINES = 0;
    public static final int DISTRICT = 1;
    public static final int HOSPITAL = 202;
    public static final int SPOT = 199;
    public static final int SCHOOL = 197;
    public static final int METRO = 5;
    public static final int TRAIN = 6;
    public static final int AIRPORT = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        initViews();
    }


    private void initViews() {
        datas = getListData();
        adapter = new SimpleAdapter(this, datas, R.layout.row_autocomlete, new String[]{"name"},
                new int[]{R.id.name});
        poiList.setAdapter(adapter);
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                List<CityPOI.POI> pois = null;
                boolean isMetroFlag = false;
                // The stored TypeCode is turned back into an int through toString; a code matching
                // no case leaves pois null, and CityPOIListActivity is still opened, just without
                // a list.
                switch (Integer.parseInt(datas.get(arg2).get("type").toString())) {
                    case BUSINES:
                        pois = cityPOI.BusinesList;
                        break;
                    case DISTRICT:
                        pois = cityPOI.DistrictList;
                        break;
                    case HOSPITAL:
                        pois = cityPOI.HospitalList;
                        break;
                    case SCHOOL:
                        pois = cityPOI.SchoolList;
                        break;
                    case METRO:
                        pois = cityPOI.MetroList;
                        // Only the metro category sets this flag, which is passed on as
                        // "is_metro_flag".
                        isMetroFlag = true;
                        break;
                    case TRAIN:
                        pois = cityPOI.TrainList;
                        break;
                    case AIRPORT:
                        pois = cityPOI.AirportList;
                        break;
                    case SPOT:
                        pois = cityPOI.SpotList;
                        break;
                    default:
                        break;
                }
                Intent i = new Intent(POISearchActivity.this, CityPOIListActivity.class);
                // An empty or null category list adds no "city_poi" extra at all rather than an
                // empty one.
                if (pois != null && pois.size() > 0) {
                    // The cast needs the list's runtime class to be Serializable; otherwise it
                    // throws ClassCastException.
                    i.putExtra("city_poi", (Serializable) pois);
                }
                i.putExtra("is_metro_flag", isMetroFlag);
                startActivityForResult(i, POI_REQUEST_CODE);
            }
        });
        // With focus off, a tap does not bring up the keyboard here; it goes to the click
        // listener, which does the text entry in AutoCompleteActivity.
        searchEdit.setFocusable(false);
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchDelete.setVisibility(View.VISIBLE);
        }
        // The current text, possibly the pre-filled keyword, is handed over so autocomplete starts
        // from what is already shown.
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(POISearchActivity.this, AutoCompleteActivity.class);
                i.putExtra(KEYWORD, searchEdit.getText().toString());
                startActivityForResult(i, AUTOCOMPLETE_REQUEST_CODE);
            }
        });

        searchDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchDelete.setVisibility(View.GONE);
                // Besides clearing the field, this tells eventBus subscribers to drop their
                // autocomplete state.
                eventBus.post(new ClearAutoCompleteEvent(true));
            }
        });

    }

    /**
     * Each category list that passes Lists.isNoBlank adds one row, using its first element's
     * TypeName and TypeCode, so every item in a list is taken to share that type. Rows come in
     * fixed order: airport, business, district, hospital, metro, school, spot, train.
     */
    private List<Map<String, Object>> getListData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Also stores cityPOI as a side effect, which the row click handler relies on.
        cityPOI = (CityPOI) app.session.get("city_poi");
        if (cityPOI != null) {
            if (Lists.isNoBlank(cityPOI.AirportList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.AirportList.get(0).TypeName);
                map.put("type", cityPOI.AirportList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.BusinesList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.BusinesList.get(0).TypeName);
                map.put("type", cityPOI.BusinesList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.DistrictList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.DistrictList.get(0).TypeName);
                map.put("type", cityPOI.DistrictList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.HospitalList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.HospitalList.get(0).TypeName);
                map.put("type", cityPOI.HospitalList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.MetroList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.MetroList.get(0).TypeName);
                map.put("type", cityPOI.MetroList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.SchoolList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.SchoolList.get(0).TypeName);
                map.put("type", cityPOI.SchoolList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.SpotList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.SpotList.get(0).TypeName);
                map.put("type", cityPOI.SpotList.get(0).TypeCode);
                list.add(map);
            }
            if (Lists.isNoBlank(cityPOI.TrainList)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", cityPOI.TrainList.get(0).TypeName);
                map.put("type", cityPOI.TrainList.get(0).TypeCode);
                list.add(map);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns without an intent (for example when the user backs out) changes
        // nothing, and this screen stays open.
        if (data != null) {
            switch (requestCode) {
                case POI_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        CityPOI.POI poi = (CityPOI.POI) data.getSerializableExtra("POI");
                        Intent i = new Intent();
                        // A RESULT_OK without a "POI" extra still finishes this activity with
                        // RESULT_OK and an empty intent.
                        if (poi != null) {
                            i.putExtra("POI", poi);
                        }
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                    break;
                case AUTOCOMPLETE_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        // This local keyword shadows the injected field; it is the item picked in
                        // AutoCompleteActivity.
                        AutoCompleteResponse.KeyWord keyword = (AutoCompleteResponse.KeyWord) data.getSerializableExtra("auto_complete_item");
                        boolean needToPassKeyWord = data.getBooleanExtra(NEED_TO_PASS_KEYWORD, false);
                        Intent i = new Intent();
                        if (keyword != null) {
                            // The autocomplete item is copied into a POI so the caller gets the
                            // same "POI" extra as from the category path: coordinates, ReferId as
                            // PlaceCode and Keyword as PlaceName.
                            CityPOI.POI poi = new CityPOI.POI();
                            poi.Lat = keyword.Latitude;
                            poi.Lng = keyword.Longitude;
                            poi.PlaceCode = keyword.ReferId;
                            // A blank KeywordType gives TypeCode -1, and so does one that is not a
                            // number. For example "197" gives 197, while "abc" hits the catch and
                            // gives -1.
                            if (StringUtils.isBlank(keyword.KeywordType)) {
                                poi.TypeCode = -1;
                            } else {
                                try {
                                    poi.TypeCode = Integer.parseInt(keyword.KeywordType);
                                } catch (NumberFormatException e) {
                                    poi.TypeCode = -1;
                                }
                            }
                            poi.PlaceName = keyword.Keyword;
                            i.putExtra("POI", poi);
                            // The flag reaches the caller only when a keyword came back; otherwise
                            // the result intent has no extras.
                            i.putExtra(NEED_TO_PASS_KEYWORD, needToPassKeyWord);
                        }
                        // Finishes with RESULT_OK even when no keyword item came back, so the
                        // caller must handle a missing "POI" extra.
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                    break;
            }
        }
    }

}
