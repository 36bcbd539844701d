/*
 * Lists the POIs passed in the METRO_POI extra, and when one is tapped returns it to the caller
 * under the "POI" extra with RESULT_OK, then closes.
 */
package com.garmevex.jjzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.garmevex.jjzx.adapter.POIAdapter;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.domain.CityPOI;

import java.util.List;

public class MetroPOIListActivity extends BaseActivity {

	/**
	 * Callers must put the POI list under this key; it is injected into pois before initViews
	 * builds the adapter.
	 */
	public static final String METRO_POI = "metro_poi";

	@InjectView(id = R.id.poi_list)
	ListView listView;
	@InjectExtra(key = METRO_POI)
	List<CityPOI.POI> pois;
	private POIAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_poi_list);
		initViews();
	}

	private void initViews() {
		adapter = new POIAdapter(this, pois);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Reads the item back from the list, which yields the adapter's entry at that
				// position.
				CityPOI.POI poi = (CityPOI.POI) listView.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("POI", poi);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
