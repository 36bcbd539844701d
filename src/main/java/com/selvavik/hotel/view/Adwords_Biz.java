/*
 * Shows a recommendation screen with an image carousel, a list of recommended business areas or
 * scenic spots, and a list of hotels, all drawn from one AdwordsBizBean. launch packs the search
 * option, city, bean and current network state into the intent, and onCreate reads them back in
 * initIntent before initView binds the bean to the pager and both list adapters. When the device
 * is offline or the bean has no results, initIntent moves on to AdwordsActivity through
 * goNextPage. When no bean was passed, a network task fetches one and then either rebinds the
 * views or moves on. Tapping a site records feedback, saves history and opens hotel search there,
 * while tapping a hotel opens its detail page.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBizBean;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 开始出现的轮播和推荐页
 *
 */
public class Adwords_Biz extends InnBaseActivity implements View.OnClickListener{
    HackyViewPager adwords_biz_vp;
    ListView adwords_hiz_lv,adwords_biz_lv;
    TextView adwords_hiz_title,ad_biz_city;
    Button adwords_morelocal_btn;
    /**
     * Named the same as its class; bindData replaces it on every call, and hizOnItemClickListener
     * reads items back through it.
     */
    BaseHizAdapter BaseHizAdapter;
    BaseBizAdapter BaseBizAdapter;
    /**
     * Comes from the intent or from the fetch task's result; upLoadFeedback reads the clicked site
     * from it by list position.
     */
    AdwordsBizBean bizBean;
    /**
     * Shared by nearly every handler for its loc, scene and in/out dates, and most of them
     * dereference it without a null check.
     */
    HotelSearchActivity.SearchOption searchOption;
    LinearLayout adwords_layout_hiz;
    private City city;

    @Override
    protected String getPageName() {
        return "Recommendlocation";
    }
    /**
     * initIntent must run before initView, because initView reads searchOption and bizBean from
     * the fields it fills; initIntent may already have started another activity, yet initView
     * still runs afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers OrderCreateEvent here on the main thread; the page closes only when the
     * order succeeded.
     */
    public void onEventMainThread(OrderCreateEvent event) {
        if(event.success)
            finish();
    }

    private void initView() {
        setContentView(R.layout.activity_adwords__biz);
        initTitle();
        adwords_biz_vp = (HackyViewPager) findViewById(R.id.adwords_biz_vp);
        ad_biz_city = (TextView) findViewById(R.id.ad_biz_city);
        adwords_biz_lv = (ListView) findViewById(R.id.adwords_biz_lv);
        adwords_layout_hiz = (LinearLayout) findViewById(R.id.adwords_layout_hiz);
        adwords_hiz_title = (TextView) findViewById(R.id.adwords_hiz_title);
        adwords_hiz_lv = (ListView) findViewById(R.id.adwords_hiz_lv);
        adwords_morelocal_btn = (Button) findViewById(R.id.adwords_morelocal);
        adwords_morelocal_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),"inn_union_round_btn_fillstyle_selector",R.drawable.inn_union_round_btn_fillstyle_selector));

        if(searchOption!=null){
            if(searchOption.loc != null && searchOption.loc.getAddress() != null){
                ad_biz_city.setText(searchOption.loc.getAddress());
            }


            // A scene of "official" titles the page as business-area recommendations; any other
            // non-empty scene, e.g. "travel", gives the scenic-spot title "景点推荐".
            if(!TextUtils.isEmpty(searchOption.scene)){
                String s = searchOption.scene.equals("official")?"商圈" : "景点";
                titlebar.setTitle(s + "推荐");
            }
        }

        adwords_morelocal_btn.setOnClickListener(this);
        // bizBean may still be null here while a fetch is pending; the adapters then report zero
        // rows, and the fetch's listener binds again once data arrives.
        bindData(bizBean);
    }

    private void initTitle(){
        titlebar.setTitle("选择推荐");
        titlebar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adwords_Biz.this.finish();
                ActivityAnimate.finishActivity(Adwords_Biz.this);
            }
        });

        TextView jump = new TextView(this);
        jump.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        jump.setFocusable(true);
        jump.setText("跳过");
        jump.setTextColor(0xFFFFFFFF);
        jump.setBackgroundColor(getResources().getColor(R.color.transparent));
        titlebar.addRightView(jump);
        jump.setOnClickListener(this);
    }

    /**
     * Builds fresh adapters on every call, so rebinding after a fetch fully replaces the earlier
     * content. The carousel and city label are hidden only when a result exists but has no images;
     * with a null bean or result they keep the layout's default visibility. The hotel section
     * shows only when at least one hotel is present.
     */
    private void bindData(AdwordsBizBean bizBean){
        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(bizBean);
        adwords_biz_vp.setAdapter(pagerAdapter);
        BaseHizAdapter = new BaseHizAdapter(bizBean);
        BaseBizAdapter = new BaseBizAdapter(bizBean);
        adwords_hiz_lv.setAdapter(BaseHizAdapter);
        adwords_hiz_lv.setOnItemClickListener(hizOnItemClickListener);
        adwords_biz_lv.setAdapter(BaseBizAdapter);
        adwords_biz_lv.setOnItemClickListener(bizOnItemClickListener);
        if (bizBean != null && bizBean.result != null && (bizBean.result.images == null || bizBean.result.images.size() == 0))
        {
            adwords_biz_vp.setVisibility(View.GONE);
            ad_biz_city.setVisibility(View.GONE);
        }
        if (bizBean != null && bizBean.result != null && bizBean.result.hotels != null && bizBean.result.hotels.size() > 0)
        {
            adwords_layout_hiz.setVisibility(View.VISIBLE);
        }else {
            adwords_layout_hiz.setVisibility(View.GONE);
        }
    }

    /**
     * Network availability is sampled by the caller at launch time, not rechecked by the new page.
     */
    public final static void launch(Context context, HotelSearchActivity.SearchOption searchOption, City city, AdwordsBizBean bean) {
        Intent intent = new Intent(context, Adwords_Biz.class);
        intent.putExtra("searchOption", searchOption);
        intent.putExtra("city", city);
        intent.putExtra("bizBean", bean);
        intent.putExtra("isNetAva",Util.isNetworkAvailable(context));
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Chooses one of four paths. When offline, it skips ahead; with no bean, it fetches one; with
     * a bean whose result has a null or empty results list, it skips ahead. A bean with a null
     * result falls through all branches and stays on an empty page. A non-null city copies its
     * name into searchOption.loc, which assumes the search option was also supplied.
     */
    private void initIntent() {
        Intent intent = getIntent();
        searchOption = (HotelSearchActivity.SearchOption) intent.getSerializableExtra("searchOption");
        Serializable objCity = intent.getSerializableExtra("city");
        if(objCity!= null){
            city = (City) objCity;
            searchOption.loc.setCity(city.cityName);
        }

        Serializable bizObj = intent.getSerializableExtra("bizBean");
        if (bizObj != null){
            bizBean = (AdwordsBizBean) bizObj;
        }
        // Defaults to true, so an intent without this extra is treated as online.
        boolean isNetAva = intent.getBooleanExtra("isNetAva",true);

        if (!isNetAva){
            goNextPage();
        }
        else if (bizBean == null ) {
            startAdwordsTask();
        }
        else if (bizBean != null && bizBean.result != null &&(bizBean.result.results == null || bizBean.result.results.size() == 0)){
            goNextPage();
        }
    }
    //网络请求获取推荐位数据
    private void startAdwordsTask() {
        Adwords_Biz_Task adwords_biz_task = new Adwords_Biz_Task(this);
        adwords_biz_task.setShowDialog(false);
        TaskManager.getInstance().executeTask(adwords_biz_task);
        adwords_biz_task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener(){
            @Override
            public void onTaskFinish(Object task,InnmallTask innmallTask, Exception parseException) {
                mNetBaseContainer.dismissErrorView();
                if (task != null ) {
                    bizBean = (AdwordsBizBean) task;
                    if (bizBean != null && bizBean.result != null  && bizBean.result.results != null && bizBean.result.results.size() != 0) {
                        bindData(bizBean);
                    }else {
                        goNextPage();
                    }
                }else {
                    goNextPage();
                }
            }
        });
    }

    /**
     * Does nothing when searchOption is null, leaving this page open. Otherwise it forwards the
     * search option and scene, adds the city as an InnLocation under "cityName" when a city with a
     * non-empty name exists, then starts AdwordsActivity and finishes this page.
     */
    private void goNextPage() {
        Intent intent_null = new Intent(Adwords_Biz.this, AdwordsActivity.class);
        if(searchOption!=null){
            if (city != null && !TextUtils.isEmpty(""+city.latitude) && !TextUtils.isEmpty(""+city.longitude)
                    && !TextUtils.isEmpty(city.cityName)){
                intent_null.putExtra("cityName",city2InnLoaction(city));
            }
            intent_null.putExtra("searchOption", searchOption);
            intent_null.putExtra("scene",searchOption.scene);
            startActivity(intent_null);
            finish();
            ActivityAnimate.showActivity(Adwords_Biz.this);
        }
    }

    /**
     * Parses the city's latitude and longitude strings with Double.parseDouble, so "31.23" becomes
     * 31.23, while a non-numeric value throws NumberFormatException.
     */
    private InnLocation city2InnLoaction(City city ) {
        InnLocation innLocation = new InnLocation();
        innLocation.setCity(city.cityName);
        innLocation.setLatitude(Double.parseDouble(city.latitude));
        innLocation.setLongitude(Double.parseDouble(city.longitude));
        return innLocation;
    }

    /**
     * Only the more-local button has a checked id, so the untagged skip text in the title bar, and
     * any other view, takes the else branch. That branch marks the current location as type 3 and
     * opens hotel search with it.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.adwords_morelocal){
            Intent intent = new Intent(Adwords_Biz.this, AdwordsActivity.class);
            if(searchOption!=null){
                intent.putExtra("cityName",searchOption.loc);
                intent.putExtra("searchOption", searchOption);
                intent.putExtra("scene",searchOption.scene);

                startActivity(intent);
                mFinish();
                ActivityAnimate.showActivity(Adwords_Biz.this);
            }
        }
        else {
            if(searchOption!=null){
                searchOption.loc.setType(3);
                HotelSearchActivity.launch(this,searchOption,searchOption.loc);
                mFinish();
                ActivityAnimate.showActivity(Adwords_Biz.this);
            }
        }
    }



    @Override
    protected void mFinish() {
        super.mFinish();
    }

    /**
     * Creates one RemoteImageView per image URL, showing the bundled placeholder until the remote
     * image replaces it. getCount is 0 when there are no images, so instantiateItem never indexes
     * a missing list.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        AdwordsBizBean bizBean;
        public MyViewPagerAdapter(  AdwordsBizBean bizBean){
            super();
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            return bizBean != null && bizBean.result != null&&bizBean.result.images!=null?bizBean.result.images.size():0;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);

        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RemoteImageView photoView = new RemoteImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.hoteldetail_defaultimg);
            photoView.setImageUrl(bizBean.result.images.get(position));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;

        }
        /**
         * instantiateItem returns the view itself as the page key, so identity comparison is
         * enough here and destroyItem can cast the key back to a View.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Expects the site's location as "latitude,longitude", so "31.2,121.4" gives latitude 31.2 and
     * longitude 121.4. It also needs city and searchOption to be non-null, since the feedback call
     * and the city copy dereference them before the null check. The chosen location is set as the
     * activity result, reported as feedback, saved to history and then used as searchOption.loc
     * for a new hotel search.
     */
    AdapterView.OnItemClickListener bizOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            AdwordsBizBean.Results.Bizs bizs = (AdwordsBizBean.Results.Bizs) BaseBizAdapter.getItem(position);
            Intent intent = new Intent();
            String[] loc = bizs.location.split(",");
            InnLocation innLocat = new InnLocation();
            innLocat.setLatitude(Double.parseDouble(loc[0]));
            innLocat.setLongitude(Double.parseDouble(loc[1]));
            innLocat.setCity(searchOption.loc.getCity());
            innLocat.setAddress(bizs.name);
            intent.putExtra("inLocation", innLocat);
            getActivity().setResult(Activity.RESULT_OK, intent);
            //统计提交
            upLoadFeedback(new AdwordsFeedBack(),city.cityName,bizBean,position,searchOption);
            //插入历史
            insertHistoryCity(bizs.name,innLocat);
            if(searchOption!=null&&innLocat!=null){
                searchOption.loc = innLocat;
                searchOption.loc.setType(3);
                HotelSearchActivity.launch(Adwords_Biz.this,searchOption,innLocat);
                mFinish();
            }
        }
    };

    /**
     * Opens hotel detail only for entries with a non-empty hid, passing the search's check-in and
     * check-out dates, or empty strings when there is no search option.
     */
    AdapterView.OnItemClickListener hizOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AdwordsBizBean.Results.Hizs hizs = (AdwordsBizBean.Results.Hizs) BaseHizAdapter.getItem(position);
            if (!TextUtils.isEmpty(hizs.hid)){
                Hotel hotel = new Hotel();
                hotel.setHid(hizs.hid);
                String in = "";
                String out = "";
                if(searchOption != null){
                    in = searchOption.in;
                    out = searchOption.out;
                }
                HotelDetailActivity.launch(Adwords_Biz.this,hotel,in,out);
            }
        }
    };


    /**
     * Attached to the failure view shown by the fetch task; it re-runs the fetch through
     * retryCLick.
     */
    class AdwordsRetryOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            retryCLick();
        }
    }
    /**
     * Back closes the page with the finish animation and consumes the key, so the base handling
     * never runs for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityAnimate.finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists hotel names from result.hotels. Each getView inflates a new row instead of reusing
     * convertView, and getItemId simply returns the position.
     */
    private class BaseHizAdapter extends BaseAdapter{
        AdwordsBizBean bizBean;
        public BaseHizAdapter(  AdwordsBizBean bizBean){
            super();
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            return bizBean != null && bizBean.result != null && bizBean.result.hotels != null?bizBean.result.hotels.size():0;
        }

        @Override
        public Object getItem(int index) {
            return bizBean != null && bizBean.result != null && bizBean.result.hotels != null?bizBean.result.hotels.get(index):null;

        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View convertView1 = getLayoutInflater().inflate(R.layout.adwords_biz_items, null);
            TextView adwords_biz_list_text = (TextView) convertView1.findViewById(R.id.adwords_biz_list_text);
            adwords_biz_list_text.setText(bizBean.result.hotels.get(index).name);
            return convertView1;
        }
    }
    /**
     * Same row layout as the hotel list, but filled with site names from result.results;
     * bizOnItemClickListener casts its items to Bizs.
     */
    private class BaseBizAdapter extends BaseAdapter{
        AdwordsBizBean bizBean;
        public BaseBizAdapter(  AdwordsBizBean bizBean){
            super();
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            return bizBean != null && bizBean.result != null&&bizBean.result.results!=null?bizBean.result.results.size():0;
        }

        @Override
        public Object getItem(int index) {
            return bizBean != null && bizBean.result != null&&bizBean.result.results!=null? bizBean.result.results.get(index):null;

        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            View convertView1 = getLayoutInflater().inflate(R.layout.adwords_biz_items, null);
            TextView adwords_biz_list_text = (TextView) convertView1.findViewById(R.id.adwords_biz_list_text);
            adwords_biz_list_text.setText(bizBean.result.results.get(index).name);
            return convertView1;

        }
    }


    /**
     * Fetches recommendations for the current search city, turning each exception from the request
     * or JSON parsing into a null result.
     */
    private class Adwords_Biz_Task extends InnmallTask<AdwordsBizBean> {

        public Adwords_Biz_Task(Context context) {
            super(context);
        }

        @Override
        protected void onTaskPrepare() {
            showLoading();
        }

        /**
         * Requests data only when the search location has a city; otherwise it returns null. A
         * scene of exactly "official" requests type "biz", and every other scene requests "viewp".
         */
        @Override
        protected AdwordsBizBean onTaskLoading() throws Exception {
            String bizType=null;
            String result = null;
            AdwordsBizBean bizBean = null;
            if(searchOption.loc.getCity()!=null){
                try {
                    if (searchOption != null) {
                        if (searchOption.scene.equals("official")){
                            bizType = "biz";
                        }
                        else
                            bizType = "viewp";
                    }
                    result = InmallProtocol.getBizBean(searchOption.loc.getCity(), bizType);
                    bizBean = JSON.parseObject(result, AdwordsBizBean.class);
                } catch (Exception e1) {
                    bizBean = null;
                }
            }
            return bizBean;

        }

        /**
         * Clears the loading state first, then shows the bad-network failure view with a retry
         * listener when the bean is null or its stat is anything other than 1.
         */
        @Override
        protected void onTaskCompleted(AdwordsBizBean task) {
            showLoadSuccess();
            if (task == null || task.getStat() != 1 ) {
                showLoadFail(getString(R.string.bad_network), new AdwordsRetryOnClickListener());
            }
        }
    }

    /**
     * Skips names already stored. Below two stored entries it just inserts; at two or more it
     * calls the old-entry delete before inserting.
     */
    private void insertHistoryCity(String filed,InnLocation location){
        if(!AdwordsDBUtils.filedIsExist(InnmallApp.getInstance(),filed)){
            List<InnLocation> list = AdwordsDBUtils.getListAddress(InnmallApp.getInstance());
            if(list.size()<2){
                AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(),location);
            }else {
                AdwordsDBUtils.deleteHistoryOldFiled(InnmallApp.getInstance());
                AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), location);
            }
        }
    }

    @Override
    protected void retryCLick() {
        startAdwordsTask();
    }

    /**
     * Builds one feedback record for the clicked site. The current city comes from the location
     * provider, or is empty when unavailable. Scenes match case-insensitively: official sets
     * source and entry to "biz", travel sets both to "viewp", appointment sets only entry "rend",
     * and default sets only entry "td"; other scenes leave source empty. The uuid is the current
     * time in milliseconds, and the site's name, location and list position are attached before
     * sending.
     */
    private void upLoadFeedback(AdwordsFeedBack record,String cityName,AdwordsBizBean bean,int position,HotelSearchActivity.SearchOption option){
        String currentcity = "";
        if (InnmallApp.getInstance().locationProvider != null
                && InnmallApp.getInstance().locationProvider.getLocation() != null
                && InnmallApp.getInstance().locationProvider.getLocation().getCity() != null) {
            currentcity = InnmallApp.getInstance().locationProvider.getLocation().getCity();
        }
        record.curcity = currentcity;
        String source = "";
        if (option!=null) {
            if ("official".equalsIgnoreCase(option.scene)) {
                source = "biz";
                record.entry = "biz";
            } else if ("travel".equalsIgnoreCase(option.scene)) {
                source = "viewp";
                record.entry = "viewp";
            } else if ("appointment".equalsIgnoreCase(option.scene)) {
                record.entry = "rend";
            }else if ("default".equalsIgnoreCase(option.scene)) {
                record.entry="td";
            }
        }
        record.source = source;
        record.city = cityName;
        // Indexes result.results by the clicked position, which lines up because BaseBizAdapter
        // serves rows from the same list.
        AdwordsBizBean.Results.Bizs bizs = bean.result.results.get(position);
        record.uuid = Long.toString(System.currentTimeMillis());
        HashMap result = new HashMap<String,String >();
        result.put("sitename",bizs.name);
        result.put("location",bizs.location);
        record.result = result;
        record.index = Integer.toString(position);
        new AdwordsFeedBackTaskImp(this,record).setFeedbackData();
    }

}
