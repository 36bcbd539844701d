/*
 * Shows the city list stored earlier in the session, with alphabet fast scroll, and returns the
 * chosen city to the caller. Row 0 stands for the located current city: it returns name and id
 * strings with RESULT_OK when both are in the session, and otherwise shows a toast. Any other row
 * returns its CityItem with result code 1. On first use, a DisplayLocalCityEvent is posted after
 * 100 ms and re-posted every 100 ms until a located city name appears, which then refreshes the
 * list. On first use, Back also asks for confirmation before leaving.
 */
package com.garmevex.jjzx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.view.LightDialog;

import com.garmevex.jjzx.R;
import com.garmevex.jjzx.adapter.CityAdapter;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.event.DisplayLocalCityEvent;
import com.garmevex.jjzx.fragment.HotelSearchFragment;
import com.garmevex.jjzx.ui.IndexableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class CityListActivity extends BaseActivity {

    //选择城市名
    public static final String SELECT_CITY_NAME = "select_city_name";
    //选择城市id
    public static final String SELECT_CITY_ID = "select_city_id";
    //城市选择对象
    public static final String SELECT_CITY = "select_city";
    //是否第一次启动程序
    public static final String FIRST_USE_APP = "first_use_app";

    //首字母快速搜索字母表插件	
    private IndexableListView cityListView;
    private CityAdapter adapter;
    /**
     * True only when the caller passed FIRST_USE_APP; it enables the location polling and the quit
     * dialog.
     */
    private boolean firstFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        findViews();
        initViews();
        initData();

    }

    private void findViews() {
        cityListView = (IndexableListView) findViewById(R.id.select_city);
    }

    //初始化城市列表
    @SuppressWarnings("unchecked")
    private void initViews() {
        // All four session entries must be filled before this page opens; they are cast without
        // checks and handed to CityAdapter.
        List<CityListRS.CityItem> result = (List<CityListRS.CityItem>) app.session.get("city_list");
        List<CityListRS.CityItem> hotCities = (List<CityListRS.CityItem>) app.session.get("hot_city_list");
        String[] sections = (String[]) app.session.get("city_section");
        ArrayList<String> pingYinData = (ArrayList<String>) app.session.get("city_pingyin_data");
        adapter = new CityAdapter(this, result, hotCities, sections, pingYinData);
        cityListView.setAdapter(adapter);
        cityListView.setFastScrollEnabled(true);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the current-location row. Every branch that leaves this page sets
                // refresh_status to false.
                if (arg2 == 0) {
                    app.session.put("refresh_status", false);
                    if (app.session.get("cur_cityname") != null
                            && app.session.get("cur_cityid") != null) {
                        Intent i = new Intent();
                        i.putExtra(SELECT_CITY_NAME, app.session.get("cur_cityname").toString());
                        i.putExtra(SELECT_CITY_ID, app.session.get("cur_cityid").toString());
                        CityListActivity.this.setResult(RESULT_OK, i);
                        CityListActivity.this.finish();
                    } else if (app.session.get("cur_cityname") != null
                            && app.session.get("cur_cityid") == null) {
                        toast("该城市无锦江之星酒店");
                    } else {
                        toast("定位失败！");
                    }
                } else {
                    app.session.put("refresh_status", false);
                    CityListRS.CityItem cityItem = (CityListRS.CityItem) cityListView.getItemAtPosition(arg2);
                    Intent i = new Intent();
                    i.putExtra(SELECT_CITY, cityItem);
                    // Result code 1 differs from RESULT_OK (-1), so the caller can tell a list
                    // pick from the located city.
                    CityListActivity.this.setResult(1, i);
                    CityListActivity.this.finish();
                }
            }
        });
    }

    private void initData() {
        // Extras may be absent, and firstFlag then stays false.
        if(getIntent().getExtras() != null){
            firstFlag = getIntent().getExtras().getBoolean(FIRST_USE_APP, false);
        }
        if (firstFlag) {
            // Posted after 100 ms through mHandler, and delivered to onDisplayLocalCityEvent on
            // this page.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    eventBus.post(new DisplayLocalCityEvent());

                }
            }, 100);
        }
    }

    @Subscribe
    public void onDisplayLocalCityEvent(final DisplayLocalCityEvent event) {
        boolean flag = true;
        while (flag) {
            // Once a non-blank located name is in the session, the adapter redraws so row 0 shows
            // it, and polling stops.
            if (app.session.get("cur_cityname") != null
                    && StringUtils.isNotBlank(app.session.get("cur_cityname").toString())) {
                adapter.notifyDataSetChanged();
                flag = false;
            } else {
                // Not located yet: the event comes again in 100 ms, so the main thread is not held.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        eventBus.post(event);
                    }
                }, 100);
                flag = false;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On first use, Back is consumed and the quit dialog is shown instead of closing.
            if(firstFlag){
                confirmQuit();
                return true;
            }else{
                app.session.put("refresh_status", false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //确认退出页面
    private void confirmQuit() {
        LightDialog dialog = LightDialog.create(this);
        dialog.setMessage(getString(R.string.exitDialogMsg));
        dialog.setTitle(getString(R.string.exitDialogTitle));
        dialog.setPositiveButton(getString(R.string.exitDialogExitTxt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent i = new Intent();
                        // Confirming the quit returns
                        // HotelSearchFragment.FIRST_SELECT_CITY_RESULT_CODE with an empty intent.
                        CityListActivity.this.setResult(HotelSearchFragment.FIRST_SELECT_CITY_RESULT_CODE, i);
                        CityListActivity.this.finish();
                    }

                });
        dialog.setNegativeButton(getString(R.string.exitDialogNotExitTxt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    
    }


}
