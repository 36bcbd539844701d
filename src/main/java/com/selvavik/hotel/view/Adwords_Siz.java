/*
 * Shows a city's advertised places ("bizs") in a list, and a popup list of hotels ("hizs"), both
 * filled from one AdwordsSizBean. The bean arrives as an intent extra or is fetched by a
 * background task. When the network was down at launch, or the entries come back empty, the screen
 * hands off to AdwordsActivity instead. Tapping a place turns its "lat,lng" string into an
 * InnLocation, stores it in history, uploads click feedback and opens HotelSearchActivity. Tapping
 * a hotel opens HotelDetailActivity. The searchOption, city and sizBean fields are shared by every
 * step and are changed along the way before being forwarded.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.model.AdwordsSizBean;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 功能说明:广告汉字选项
 */
public class Adwords_Siz extends InnBaseActivity implements View.OnClickListener {
    /**
     * On-page list of place entries, bound to BaseBizAdapter.
     */
    ListView adwords_siz_lv;
    /**
     * After initView runs, this points at the list inside his_view, the popup content, not at the
     * list in the activity layout.
     */
    ListView adwords_hiz_lv;
    /**
     * The adapter fields share their class names; bindData replaces both on every call.
     */
    BaseBizAdapter BaseBizAdapter;
    BaseHizAdapter BaseHizAdapter;

    /**
     * Content view inflated with no parent and used only as the popup's content.
     */
    View his_view;
    /**
     * Search conditions from the previous screen. This screen changes it (the city name, then loc
     * and its type) before passing it on.
     */
    HotelSearchActivity.SearchOption searchOption;
    View layout_siz_handle;
    private City city;
    /**
     * Source data for both adapters; set from the intent extra or from the task result.
     */
    AdwordsSizBean sizBean;
    /**
     * Created at most once, by initHizWindows.
     */
    PopupWindow popupWindow;
    /**
     * Place tap: parses location as "lat,lng". For example, "30.25,120.17" gives latitude 30.25
     * and longitude 120.17. It then reports the tap, records history and launches the hotel
     * search.
     */
    AdapterView.OnItemClickListener bizOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AdwordsSizBean.Results.Bizs bizs = (AdwordsSizBean.Results.Bizs) BaseBizAdapter.getItem(position);
            Intent intent = new Intent();
            String[] split = bizs.location.split(",");
            InnLocation innLocat = new InnLocation();
            innLocat.setLatitude(Double.parseDouble(split[0]));
            innLocat.setLongitude(Double.parseDouble(split[1]));
            // The city comes from the incoming loc, which initIntent has already overwritten with
            // city.cityName when a city extra was passed.
            innLocat.setCity(searchOption.loc.getCity());
            innLocat.setAddress(bizs.name);
            intent.putExtra("inLocation", innLocat);
            getActivity().setResult(RESULT_OK, intent);
            // Feedback runs before searchOption.loc is replaced, but it only reads the scene, so
            // the order does not change what is sent.
            upLoadFeedback(new AdwordsFeedBack(), city.cityName, sizBean, position, searchOption);
            insertHistoryCity(bizs.name, innLocat);

            if (searchOption != null && innLocat != null) {
                // The tapped place replaces the search location. Type 3 is the same value the skip
                // button sets before launching the search.
                searchOption.loc = innLocat;
                searchOption.loc.setType(3);
                HotelSearchActivity.launch(Adwords_Siz.this, searchOption, innLocat);
                mFinish();
            }
        }
    };
    /**
     * Hotel tap: the popup is dismissed first. The detail page opens only when hid is non-empty,
     * with check-in and check-out taken from searchOption, or empty strings when there is none.
     */
    AdapterView.OnItemClickListener hizOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideHizWindows();
            AdwordsSizBean.Results.Hizs hizs = (AdwordsSizBean.Results.Hizs) BaseHizAdapter.getItem(position);
            if (!TextUtils.isEmpty(hizs.hid)) {
                Hotel hotel = new Hotel();
                hotel.setHid(hizs.hid);
                String hizIn = "";
                String hizOut = "";
                if (searchOption != null) {
                    hizIn = searchOption.in;
                    hizOut = searchOption.out;
                }
                HotelDetailActivity.launch(Adwords_Siz.this, hotel, hizIn, hizOut);
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Adwords_Siz";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        initView();
        EventBus.getDefault().register(this);
    }


    private void initView() {
        setContentView(R.layout.activity_adwords_siz);
        initTitle();
        adwords_siz_lv = (ListView) findViewById(R.id.adwords_siz_lv);
        layout_siz_handle = findViewById(R.id.layout_siz_handle);
        adwords_hiz_lv = (ListView) findViewById(R.id.adwords_hiz_lv);
        // Inflated here so initHizWindows, called from bindData, has content for the popup.
        his_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_adwords_historyhotel, null);
        // Rebinding to the popup's list means the hotel adapter and its click listener attach to
        // the popup, not to the page.
        adwords_hiz_lv = (ListView) his_view.findViewById(R.id.adwords_hiz_lv);
        // sizBean may still be null while the task loads; the adapters then report zero rows, and
        // bindData runs again when the task succeeds.
        bindData(sizBean);
    }


    /**
     * The title is set only when a non-empty city name exists. The back button finishes with the
     * exit animation.
     */
    private void initTitle() {
        if (city != null && !TextUtils.isEmpty(city.cityName)) {
            titlebar.setTitle(city.cityName);
        }
        titlebar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adwords_Siz.this.finish();
                ActivityAnimate.finishActivity(Adwords_Siz.this);
            }
        });
        // The "跳过" view is created in code with no id, so its clicks reach the default branch of
        // onClick.
        TextView jump = new TextView(
                this);
        jump.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        jump.setFocusable(true);
        jump.setText("跳过");
        jump.setTextColor(Color.WHITE);
        jump.setBackgroundColor(getResources().getColor(R.color.transparent));
        titlebar.addRightView(jump);
        jump.setOnClickListener(this);

    }

    /**
     * Builds fresh adapters over the given bean and wires both lists. The popup is created only on
     * the first call, because initHizWindows skips when popupWindow already exists.
     */
    private void bindData(AdwordsSizBean sizBean) {
        BaseHizAdapter = new BaseHizAdapter(sizBean);
        BaseBizAdapter = new BaseBizAdapter(sizBean);

        adwords_hiz_lv.setAdapter(BaseHizAdapter);
        adwords_hiz_lv.setOnItemClickListener(hizOnItemClickListener);
        adwords_siz_lv.setAdapter(BaseBizAdapter);
        adwords_siz_lv.setOnItemClickListener(bizOnItemClickListener);
        // The handle that opens the hotel popup is shown only when the bean has at least one
        // hotel; otherwise it is removed from layout.
        if (sizBean != null && sizBean.result.hotels != null && sizBean.result.hotels.size() > 0) {
            layout_siz_handle.setVisibility(View.VISIBLE);
            layout_siz_handle.setOnClickListener(this);
        } else {
            layout_siz_handle.setVisibility(View.GONE);
        }
        initHizWindows(his_view);
    }

    /**
     * Network availability is sampled here, at launch time, and passed as "isNetAva" so initIntent
     * can skip straight to the next page.
     */
    public static final void launch(Context context, HotelSearchActivity.SearchOption searchOption, City city, AdwordsSizBean sizBean) {
        Intent intent = new Intent(context, Adwords_Siz.class);
        intent.putExtra("searchOption", searchOption);
        intent.putExtra("city", city);
        intent.putExtra("sizBean", sizBean);
        intent.putExtra("isNetAva", Util.isNetworkAvailable(context));
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Chooses what happens on start. With no network it goes to the next page. With no bean it
     * starts the fetch task. With a bean whose result has a null or empty results list it goes to
     * the next page. Otherwise it stays and shows the bean. For example, a bean with three results
     * stays and is bound by initView.
     */
    private void initIntent() {
        Intent intent = getIntent();
        searchOption = (HotelSearchActivity.SearchOption) intent.getSerializableExtra("searchOption");
        Serializable objCity = intent.getSerializableExtra("city");
        if (objCity != null) {
            city = (City) objCity;
            // A passed city overrides the city name in the incoming search location.
            searchOption.loc.setCity(city.cityName);
        }
        Serializable sizObj = intent.getSerializableExtra("sizBean");
        if (sizObj != null) {
            sizBean = (AdwordsSizBean) intent.getSerializableExtra("sizBean");
        }
        // Defaults to true, so a launch without this extra is treated as online.
        boolean isNetAva = intent.getBooleanExtra("isNetAva", true);
        if (!isNetAva) {
            goNextPage();
        } else if (sizBean == null) {
            startAdwordsTask();
        } else if (sizBean != null && sizBean.result != null && (sizBean.result.results == null || sizBean.result.results.size() == 0)) {
            goNextPage();
        }
    }

    private void startAdwordsTask() {
        // Loading is shown by the task's own onTaskPrepare, so the dialog is turned off here.
        Adwords_Siz_Task Adwords_Siz_Task = new Adwords_Siz_Task(this);
        Adwords_Siz_Task.setShowDialog(false);
        TaskManager.getInstance().executeTask(Adwords_Siz_Task);
        // On finish, any error view is cleared. A bean with at least one result is bound. A null
        // result, which includes any load or parse failure, or an empty list, goes to the next
        // page.
        Adwords_Siz_Task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinish(Object o, InnmallTask innmallTask, Exception e) {
                mNetBaseContainer.dismissErrorView();
                if (o != null) {
                    sizBean = (AdwordsSizBean) o;
                    if (sizBean != null && sizBean.result != null && sizBean.result.results != null && sizBean.result.results.size() > 0) {
                        bindData(sizBean);
                    } else {
                        goNextPage();
                    }
                } else {
                    goNextPage();
                }
            }
        });
    }

    /**
     * Navigates only when searchOption is non-null; otherwise the screen stays as it is. The
     * city's location is attached under "cityName" when a city with a name is known.
     */
    private void goNextPage() {
        Intent intent_null = new Intent(Adwords_Siz.this, AdwordsActivity.class);
        if (searchOption != null) {
            if (city != null && !TextUtils.isEmpty(city.latitude + "") && !TextUtils.isEmpty(city.longitude + "") && !TextUtils.isEmpty(city.cityName)) {
                intent_null.putExtra("cityName", city2InnLoaction(city));
            }
            intent_null.putExtra("searchOption", searchOption);
            intent_null.putExtra("scene", searchOption.scene);
            startActivity(intent_null);
            finish();
            ActivityAnimate.showActivity(Adwords_Siz.this);
        }
    }

    /**
     * Builds a location from the city's name and coordinates. Both coordinate strings go through
     * Double.parseDouble, so they must be numeric.
     */
    private InnLocation city2InnLoaction(City city) {
        InnLocation innLocation = new InnLocation();
        innLocation.setCity(city.cityName);
        innLocation.setLatitude(Double.parseDouble(city.latitude));
        innLocation.setLongitude(Double.parseDouble(city.longitude));
        return innLocation;
    }

    /**
     * The morelocal view goes to AdwordsActivity, the handle opens the hotel popup, and any other
     * view, including the id-less skip text, launches the hotel search with the current location.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adwords_morelocal:
                Intent intent = new Intent(Adwords_Siz.this, AdwordsActivity.class);
                if (searchOption != null) {
                    // Unlike goNextPage, this passes the current search location, not one built
                    // from city.
                    intent.putExtra("cityName", searchOption.loc);
                    intent.putExtra("searchOption", searchOption);
                    intent.putExtra("scene", searchOption.scene);
                    startActivity(intent);
                    mFinish();
                    ActivityAnimate.showActivity(Adwords_Siz.this);
                }
                break;
            case R.id.layout_siz_handle:
                showHizWindows();
                break;
            default:
                if (searchOption != null) {
                    // Same type value as the place-tap path, so both searches treat the location
                    // alike.
                    searchOption.loc.setType(3);
                    HotelSearchActivity.launch(this, searchOption, searchOption.loc);
                    mFinish();
                    ActivityAnimate.showActivity(Adwords_Siz.this);
                }
                break;
        }
    }

    /**
     * Adapter over result.hotels, shown in the popup list. It reports zero rows and null items
     * when the bean, its result or its hotel list is null.
     */
    private class BaseHizAdapter extends BaseAdapter {
        AdwordsSizBean sizBean;

        public BaseHizAdapter(AdwordsSizBean sizBean) {
            this.sizBean = sizBean;
        }

        @Override
        public int getCount() {
            return sizBean != null && sizBean.result != null && sizBean.result.hotels != null ? sizBean.result.hotels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sizBean != null && sizBean.result != null && sizBean.result.hotels != null ? sizBean.result.hotels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            class ViewHolder {
                // 酒店标题
                public TextView name_tv;
                // 悦享，优惠描述
                public TextView address_tv;
                // 收藏酒店
                public ImageView favorite_img;
                // 酒店评分
                public RatingBar score_rb;
                // 酒店距离
                public TextView dis_tv;
                // 酒店图片
                public RemoteImageView logo_img;
                // 价格
                public TextView price_tv;
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adwords_siz_hotel_items, null);
                holder = new ViewHolder();
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
                holder.score_rb = (RatingBar) convertView.findViewById(R.id.score_rb);
                holder.dis_tv = (TextView) convertView.findViewById(R.id.dis_tv);
                holder.logo_img = (RemoteImageView) convertView.findViewById(R.id.logo_img);
                holder.favorite_img = (ImageView) convertView.findViewById(R.id.favorite_img);
                holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object object = getItem(position);
            if (object != null) {
                AdwordsSizBean.Results.Hizs h = (AdwordsSizBean.Results.Hizs) object;
                // 酒店图片
                if (!TextUtils.isEmpty(h.imagess) && adwords_siz_lv != null) {
                    // The image request is tied to the row position and the popup list; an empty
                    // URL shows the default hotel image.
                    holder.logo_img.setImageUrl(h.imagess, position, adwords_hiz_lv);
                } else {
                    holder.logo_img.setImageResource(R.drawable.hotel_list_default_img);
                }
                // 设置酒店点评分数
                if (!TextUtils.isEmpty(h.score)) {
                    // The score is clamped to the bar's range. If score is 7.5 and getMax()
                    // returns 5, the rating is 5. Zero, negative, non-numeric or empty scores show
                    // 0.
                    try {
                        float score = Float.parseFloat(h.score);
                        if (score > 0) {
                            if (score > holder.score_rb.getMax()) {
                                holder.score_rb.setRating(holder.score_rb.getMax());
                            } else {
                                holder.score_rb.setRating(score);
                            }
                        } else {
                            holder.score_rb.setRating(0);
                        }
                    } catch (Exception e) {
                        holder.score_rb.setRating(0);
                    }
                } else {
                    holder.score_rb.setRating(0);
                }
                // 酒店标题
                String name = h.name;
                if (!TextUtils.isEmpty(name)) {
                    holder.name_tv.setText(name);
                }
                // 酒店距离，以“km”为单位
                String distance = "";
                float dis = 0;
                if (!TextUtils.isEmpty(h.lat) && !TextUtils.isEmpty(h.lnt)) {
                    if (city != null && !TextUtils.isEmpty(city.latitude) && !TextUtils.isEmpty(city.longitude)) {
                        dis = AMapUtils.calculateLineDistance(new LatLng(Double.valueOf(city.latitude), Double.valueOf(city.longitude)), new LatLng(Double.valueOf(h.lat), Double.valueOf(h.lnt)));
                    }
                    NumberFormat formatter = NumberFormat.getNumberInstance();
                    formatter.setMaximumFractionDigits(1);
                    formatter.setMinimumFractionDigits(0);
                    distance = formatter.format(dis / 1000);
                    distance += " km";
                }
                holder.dis_tv.setText(distance);
            }
            return convertView;
        }
    }

    /**
     * Adapter over result.results, the place entries shown on the page. It follows the same null
     * rules as the hotel adapter.
     */
    private class BaseBizAdapter extends BaseAdapter {
        AdwordsSizBean sizBean;

        public BaseBizAdapter(AdwordsSizBean sizBean) {
            this.sizBean = sizBean;
        }

        @Override
        public int getCount() {
            return sizBean != null && sizBean.result != null && sizBean.result.results != null ? sizBean.result.results.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sizBean != null && sizBean.result != null && sizBean.result.results != null ? sizBean.result.results.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adwords_siz_items, null);
                holder = new ViewHolder();
                holder.inn_siz_name = (TextView) convertView.findViewById(R.id.inn_siz_name);
                holder.inn_text_ad_message = (TextView) convertView.findViewById(R.id.inn_text_ad_message);
                holder.inn_img_ad_logo = (RemoteImageView) convertView.findViewById(R.id.inn_img_ad_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object object = getItem(position);
            if (object != null) {
                AdwordsSizBean.Results.Bizs bizs = (AdwordsSizBean.Results.Bizs) object;
                if (bizs != null) {
                    if (!TextUtils.isEmpty(bizs.imagess) && adwords_siz_lv != null) {
                        holder.inn_img_ad_logo.setImageUrl(bizs.imagess, position, adwords_siz_lv);
                    }
                    holder.inn_siz_name.setText(bizs.name);
                    // Builds the row's subtitle. For example, total "12" and mpd "199" give
                    // "查看附近12家酒店 - 199元起". An empty total gives "查看附近酒店", and the price part is
                    // added only when mpd parses above 0.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(bizs.total)) {
                        stringBuilder.append("查看").append("附近").append(bizs.total).append("家酒店");
                    } else {
                        stringBuilder.append("查看").append("附近酒店");
                    }
                    if (!TextUtils.isEmpty(bizs.mpd) && Float.parseFloat(bizs.mpd) > 0) {
                        stringBuilder.append(" - ").append(bizs.mpd).append("元起");
                    }
                    holder.inn_text_ad_message.setText(stringBuilder.toString());
                }
            }
            return convertView;
        }

        /**
         * Holder cached in each row's tag so later getView calls skip findViewById.
         */
        public class ViewHolder {
            public TextView inn_siz_name;
            public TextView inn_text_ad_message;
            public RemoteImageView inn_img_ad_logo;
        }
    }

    /**
     * Attached to the load-failure view; it reruns the fetch through retryCLick.
     */
    class AdwordsRetryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            retryCLick();
        }
    }

    /**
     * Fetches the bean for the current search city. It shows loading while preparing and switches
     * to a failure view with retry when the result is unusable.
     */
    private class Adwords_Siz_Task extends InnmallTask<AdwordsSizBean> {

        public Adwords_Siz_Task(Context context) {
            super(context);
        }

        @Override
        protected void onTaskPrepare() {
            showLoading();
        }

        @Override
        protected AdwordsSizBean onTaskLoading() throws Exception {
            AdwordsSizBean bean = null;
            // Nothing is fetched when the search location has no city; the null result then sends
            // the finish listener to the next page.
            if (searchOption.loc.getCity() != null) {
                try {
                    String searchType = null;
                    if (searchOption != null) {
                        // The "official" scene queries "biz" entries; any other scene queries
                        // "viewp".
                        if (searchOption.scene.equals("official")) {
                            searchType = "biz";
                        } else {
                            searchType = "viewp";
                        }

                    }
                    String beanJson = InmallProtocol.getSizBean(searchOption.loc.getCity(), searchType);
                    bean = JSON.parseObject(beanJson, AdwordsSizBean.class);
                } catch (Exception e) {
                    // On any load or parse error this returns no bean, and the finish listener
                    // hands off to the next page.
                    bean = null;
                }
            }
            return bean;
        }

        @Override
        protected void onTaskCompleted(AdwordsSizBean adwordsSizBean) {
            showLoadSuccess();
            // A null bean or any stat other than 1 replaces the success state with the bad-network
            // view and a retry action.
            if (adwordsSizBean == null || adwordsSizBean.getStat() != 1) {
                showLoadFail(getString(R.string.bad_network), new AdwordsRetryOnClickListener());
            }
        }

    }

    /**
     * EventBus delivers this on the main thread. A successful order closes this screen.
     */
    public void onEventMainThread(OrderCreateEvent event) {
        if (event.success) {
            finish();
        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
    }

    /**
     * Back finishes with the exit animation and consumes the key, so the default handling does not
     * run.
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
     * Stores the tapped place only when no entry with the same name exists. When two or more
     * entries are already stored, deleteHistoryOldFiled runs before the insert. For example, with
     * two stored, one is deleted and the new one is added.
     */
    private void insertHistoryCity(String name, InnLocation innLocat) {
        if (!AdwordsDBUtils.filedIsExist(InnmallApp.getInstance(), name)) {
            List<InnLocation> listAddress = AdwordsDBUtils.getListAddress(InnmallApp.getInstance());
            if (listAddress.size() < 2) {
                AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), innLocat);
            } else {
                AdwordsDBUtils.deleteHistoryOldFiled(InnmallApp.getInstance());
                AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), innLocat);
            }
        }
    }


    /**
     * The popup spans the full display width and half its height. Being focusable and
     * outside-touchable, with a background drawable set, lets a touch outside dismiss it. Each
     * dismissal undims the activity.
     */
    private void initHizWindows(View view) {
        if (view != null && popupWindow == null) {
            WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int windowsWidth = w.getDefaultDisplay().getWidth();
            int windowsHeight = w.getDefaultDisplay().getHeight() / 2;
            popupWindow = new PopupWindow(view, windowsWidth, windowsHeight);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    unDimActivity();
                }
            });
        }
    }

    /**
     * The hotel rows are refreshed before the popup drops down under the title bar. The dim skips
     * the title bar's height so the bar stays undimmed.
     */
    private void showHizWindows() {
        if (BaseHizAdapter != null) {
            BaseHizAdapter.notifyDataSetChanged();
        }
        if (popupWindow != null) {
            popupWindow.showAsDropDown(titlebar, 0, 0);
            dimActivity(0, titlebar.getHeight(), 0, 0);
        }
    }

    private void hideHizWindows() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reruns the same fetch as the first load.
     */
    @Override
    protected void retryCLick() {
        startAdwordsTask();
    }

    /**
     * 投放统计反馈上传
     *
     * @param adwordsFeedBack
     * @param city             城市名
     * @param adwords_siz      汉字的列表实例
     * @param clickIndex       点击那一条汉字进行页面跳转
     * @param widgetsearchPara 上一个页面带过来的查询条件
     */

    private void upLoadFeedback(AdwordsFeedBack adwordsFeedBack, String city, AdwordsSizBean adwords_siz, int clickIndex, final HotelSearchActivity.SearchOption widgetsearchPara) {
        // The current city comes from the app's location provider and stays empty when the
        // provider, its location or its city is null.
        String currentcity = "";
        if (InnmallApp.getInstance().locationProvider != null && InnmallApp.getInstance().locationProvider.getLocation() != null &&
                InnmallApp.getInstance().locationProvider.getLocation().getCity() != null) {
            currentcity = InnmallApp.getInstance().locationProvider.getLocation().getCity();
        }
        adwordsFeedBack.curcity = currentcity;
        // The scene maps to entry and source: "official" gives biz/biz, "travel" gives
        // viewp/viewp, "appointment" gives entry rend, and "default" gives entry td; the last two
        // leave source empty.
        String so = "";
        if (widgetsearchPara != null) {
            if ("official".equalsIgnoreCase(widgetsearchPara.scene)) {
                so = "biz";
                adwordsFeedBack.entry = "biz";
            } else if ("travel".equalsIgnoreCase(widgetsearchPara.scene)) {
                so = "viewp";
                adwordsFeedBack.entry = "viewp";
            } else if ("appointment".equalsIgnoreCase(widgetsearchPara.scene)) {
                adwordsFeedBack.entry = "rend";
            } else if ("default".equalsIgnoreCase(widgetsearchPara.scene)){
                adwordsFeedBack.entry = "td";
            }
        }
        adwordsFeedBack.source = so;
        adwordsFeedBack.city = city;
        // The clicked entry is looked up by the same position the adapter used, so clickIndex must
        // index result.results.
        AdwordsSizBean.Results.Bizs bizs = adwords_siz.result.results.get(clickIndex);
        // The current time in milliseconds serves as the feedback uuid.
        adwordsFeedBack.uuid = Long.toString(System.currentTimeMillis());
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("sitename", bizs.name);
        resultMap.put("location", bizs.location);
        adwordsFeedBack.result = resultMap;
        // The index is sent as the zero-based list position in string form, e.g. the third row
        // sends "2".
        adwordsFeedBack.index = Integer.toString(clickIndex);
        new AdwordsFeedBackTaskImp(Adwords_Siz.this, adwordsFeedBack).setFeedbackData();
    }

}
