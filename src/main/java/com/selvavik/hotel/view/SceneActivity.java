/*
 * Scene-selection home page, built as a fragment. Each scene button stores its scene in
 * Constants.scene and opens the next search step. A location-based home page task fills the notice
 * view and a banner pager. While the page is visible, the handler flips the banner every five
 * seconds. On creation it plays a fade-in followed by a slide-up intro and then announces it over
 * EventBus.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.HomePageTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.MainNoticeView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SimpleAnimationListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SceneActivity extends InnFragment implements View.OnClickListener, LocationProviderProxy.OnLocationFindListener {

    /**
     * The message id for the banner auto-flip and the delay between flips, in milliseconds.
     */
    private static final int HANDLER_FLIP_SLOGON = 1;
    private static final long SLOGON_DURATION = 5000;

    @ViewInject(id = R.id.mode_love)
    View mode_love;

    @ViewInject(id = R.id.mode_business)
    View mode_business;

    @ViewInject(id = R.id.mode_travel)
    View mode_travel;

    @ViewInject(id = R.id.innmalllogo)
    View innmalllogo;

    @ViewInject(id = R.id.orther_tv)
    View orther_tv;

    @ViewInject(id = R.id.notice_view)
    MainNoticeView notice_view;

    @ViewInject(id = R.id.scene_content)
    View scene_content;

    @ViewInject(id = R.id.bottomview)
    View bottomview;

    @ViewInject(id = R.id.slogonview)
    MViewPager slogonview;

    /**
     * Progress dialog shown while the "love" scene waits for a location fix.
     */
    CustomProgressDialog waitingProgress;

    /**
     * True only while waitingProgress is up; the dismiss listener clears it, so onLocationFind
     * ignores fixes nobody is waiting for.
     */
    boolean locatingRun;

    @Override
    protected String getPageName() {
        return "selectscene";
    }

    public static final void launch(Context context) {
        context.startActivity(new Intent(context, SceneActivity.class));
    }

    public SceneActivity() {
        Debug.error("scene", "===SceneActivity()====");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_activity);
        // The first adapter has no pictures, so it shows one placeholder page until the home page
        // notice arrives.
        slogonAdapter = new SlogonAdapter();
        slogonview.setAdapter(slogonAdapter);
        new CheckVersionTaskImp(getActivity(), false, false);

        mode_love.setOnClickListener(this);
        mode_business.setOnClickListener(this);
        mode_travel.setOnClickListener(this);
        orther_tv.setOnClickListener(this);

        // Registration lets EventBus deliver PullResultEvent to onEventMainThread.
        EventBus.getDefault().register(this);

        // The intro starts 100 ms later through the app's delayed runner instead of inside
        // onCreate.
        InnmallApp.getInstance().postDelay(new Runnable() {
            @Override
            public void run() {
                playAnimation();
            }
        }, 100);
    }

    /**
     * Two-stage intro: the banner fades from 0 to 1 alpha over 1000 ms. When that ends, bottomview
     * slides up from one full height below its place over another 1000 ms. Only after the slide
     * ends is SceneAnimationFinishEvent posted and the logo and channel views hidden.
     */
    private void playAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The height is read when the fade ends, so it is the laid-out height; a 300 px
                // view starts 300 px lower and ends at 0.
                TranslateAnimation ta = new TranslateAnimation(0, 0, bottomview.getHeight(), 0);
                ta.setDuration(1000);
                ta.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        EventBus.getDefault().post(new SceneAnimationFinishEvent());
                        findViewById(R.id.bottomLogo).setVisibility(View.GONE);
                        findViewById(R.id.channelView).setVisibility(View.GONE);
                    }
                });
                bottomview.startAnimation(ta);
                bottomview.setVisibility(View.VISIBLE);
            }
        });
        slogonview.startAnimation(alphaAnimation);
        slogonview.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the cached location if there is one; otherwise it registers a one-shot callback and
     * starts a location task, so the notice request always carries a location.
     */
    private void fetchMainNotice() {
        InnLocation loc = InnmallApp.getInstance().locationProvider.getLocation();
        if (loc == null) {
            InnmallApp.getInstance().locationProvider.addOnLocationFindListener(new LocationProviderProxy.OnLocationFindListener() {
                @Override
                public void onLocationFind(InnLocation location) {
                    startMainNoticeTask(location);
                }
            });
            InnmallApp.getInstance().locationProvider.startLocationTask();
        } else {
            startMainNoticeTask(loc);
        }
    }

    /**
     * Runs the home page request without a progress dialog. The result is applied only if the
     * fragment is still attached and the notice is non-null.
     */
    private void startMainNoticeTask(InnLocation loc) {
        HomePageTask task = new HomePageTask(getActivity(), loc);
        task.setShowDialog(false);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<MainNotice>() {
            @Override
            public void onTaskFinish(MainNotice mainNotice, InnmallTask task, Exception e) {
                if (isAdded() && (mainNotice != null)) {
                    notice_view.setNoice(mainNotice);
                    // If the new picture list equals the current one element by element, the
                    // existing adapter and its page position are kept.
                    if (slogonAdapter != null && slogonAdapter.hpPics != null && mainNotice != null
                            && mainNotice.hpPics != null && slogonAdapter.hpPics.equals(mainNotice.hpPics)
                            ) {
                    } else {
                        slogonAdapter = new SlogonAdapter();
                        slogonAdapter.setHpPics(mainNotice.hpPics);
                        slogonview.setAdapter(slogonAdapter);
                        // Flipping is scheduled only for two or more pages on a visible page;
                        // clearing pending messages first keeps exactly one flip pending.
                        if (slogonAdapter.getCount() > 1 && isVisible()) {
                            handler.removeMessages(HANDLER_FLIP_SLOGON);
                            handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON, SLOGON_DURATION);
                        }
                    }
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Posted when the intro slide-up finishes.
     */
    public static class SceneAnimationFinishEvent {
    }

    /**
     * EventBus calls this on the main thread for each pull result, and it requests the user-center
     * notice again.
     */
    public void onEventMainThread(PullTaskManager.PullResultEvent event) {
        updateNotice();
    }

    private void updateNotice() {
        PullTaskManager.getInstance().getUserCenterNotice();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The notice and banner are refreshed on every resume, so data fetched while away is
        // replaced.
        fetchMainNotice();
    }

    @Override
    public void onVisibile() {
        super.onVisibile();
        updateNotice();
        if (slogonAdapter != null && slogonAdapter.getCount() > 1) {
            handler.removeMessages(HANDLER_FLIP_SLOGON);
            handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON, SLOGON_DURATION);
        }
    }

    @Override
    public void onUnVisibile() {
        super.onUnVisibile();
        // No flips run while hidden; onVisibile reschedules them.
        handler.removeMessages(HANDLER_FLIP_SLOGON);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The "love" scene needs a location: a fix counts only if both latitude and longitude
            // are strictly positive, so a fix of 0,0 falls through to the waiting path.
            case R.id.mode_love:
                Constants.scene = "appointment";
                InnLocation loc = InnmallApp.getInstance().locationProvider.getLocation();
                if (loc != null && !(loc.getLatitude() <= 0) && !(loc.getLongitude() <= 0)) {
                    goSearchActivity(loc);
                } else {
                    waitingProgress = new CustomProgressDialog(getActivity(),"正在获取您的位置",null);
                    waitingProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            locatingRun = false;
                        }
                    });
                    locatingRun = true;
                    waitingProgress.show();
                    // The fragment itself is the listener, so the fix arrives in onLocationFind.
                    InnmallApp.getInstance().locationProvider.addOnLocationFindListener(this);
                    InnmallApp.getInstance().locationProvider.startLocationTask();
                }
                MA.onEvent("selectDate");
                break;
            // The business and travel scenes open the city list with from "2", while the love
            // scene goes straight to search with from "1".
            case R.id.mode_business:
                Constants.scene = "official";
                HotelSearchActivity.SearchOption option = new HotelSearchActivity.SearchOption();
                option.scene = "official";
                option.from = "2";
                CityListActivity.launch(getActivity(), option);
                MA.onEvent("selectbusiness");
                break;
            case R.id.mode_travel:
                Constants.scene = "travel";
                HotelSearchActivity.SearchOption option2 = new HotelSearchActivity.SearchOption();
                option2.scene = "travel";
                option2.from = "2";
                CityListActivity.launch(getActivity(), option2);
                MA.onEvent("selecttravel");
                break;
            case R.id.orther_tv:
                Constants.scene = "default";
                SearchConditionActivity.launch(getActivity(),Constants.scene);
                MA.onEvent("selectothers");
                break;

        }
    }

    /**
     * Builds a one-night search near the given location: the check-in date comes from TimeUtil as
     * yyyy-MM-dd, and check-out is the following day.
     */
    private void goSearchActivity(InnLocation loc) {
        String in = TimeUtil.getCheckinStr("yyyy-MM-dd");
        String out = TimeUtil.nextDay(in);
        HotelSearchActivity.SearchOption option = new HotelSearchActivity.SearchOption();
        option.in = in;
        option.out = out;
        option.loc = loc;
        option.scene = "appointment";
        option.from = "1";
        HotelSearchActivity.launch(getActivity(), option);
    }

    /**
     * The dialog is dismissed first, and its listener clears locatingRun so later callbacks are
     * ignored. A null location shows a failure toast instead of opening the search.
     */
    @Override
    public void onLocationFind(InnLocation location) {
        if (locatingRun) {
            if (waitingProgress != null && waitingProgress.isShowing()) {
                waitingProgress.dismiss();
            }
            if (location != null) {
                goSearchActivity(location);
            } else {
                MyToast.makeText(getActivity(), "获取位置失败~", MyToast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The banner adapter in use; the flip handler reads it, and it is replaced whenever the notice
     * brings different pictures.
     */
    private SlogonAdapter slogonAdapter;

    /**
     * One placeholder drawable repeated three times, used while remote images load and as the
     * single page when there are no pictures.
     */
    static final int[] defaultRes = {R.drawable.scene_bg, R.drawable.scene_bg,R.drawable.scene_bg};

    /**
     * Pager adapter where each page is a RemoteImageView, with one page per picture or a single
     * placeholder page when there are none.
     */
    class SlogonAdapter extends PagerAdapter implements View.OnClickListener {

        public ArrayList<MainNotice.HpPic> hpPics;

        boolean showHpPic;

        public void setHpPics(ArrayList<MainNotice.HpPic> hpPics) {
            this.hpPics = hpPics;
            // showHpPic turns on only when getListSize reports at least one picture, and it
            // decides both the page count and the click behaviour.
            if(Util.getListSize(hpPics)>0) {
                showHpPic = true;
            }else{
                showHpPic = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count is never below one: four pictures give four pages, and an empty list gives
            // one placeholder page.
            return (showHpPic)?Util.getListSize(hpPics):1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object returned by instantiateItem is the view itself.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            RemoteImageView imgview = new RemoteImageView(getActivity());
            imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgview.setOnClickListener(this);
            if (showHpPic) {
                if (hpPics != null && position >= 0 && position < hpPics.size()) {
                    // The placeholder index wraps with modulo, so page 4 uses defaultRes[1]; the
                    // remote URL then replaces it once loaded.
                    imgview.setImageResource((position < defaultRes.length)?defaultRes[position]:defaultRes[position % defaultRes.length]);
                    imgview.setImageUrl(hpPics.get(position).picUrl);
                    // The picture is kept as the tag so onClick can find its link.
                    imgview.setTag(hpPics.get(position));
                }
            }else{
                // Without pictures the count is 1, so only position 0 reaches this line.
                imgview.setImageResource(defaultRes[position]);

            }
            container.addView(imgview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imgview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A picture page opens its link in the web view, skipping empty links; the placeholder
         * page posts the same PromotionGetClick event as the promotion dialog's button.
         */
        @Override
        public void onClick(View v) {
            if(showHpPic) {
                MainNotice.HpPic pic = (MainNotice.HpPic) v.getTag();
                if (pic != null && !TextUtils.isEmpty(pic.url)) {
                    WebViewActivity.launch(getActivity(), pic.url);
                }
            }else{
                EventBus.getDefault().post(new PromotionDialog.PromotionGetClick());

            }
        }
    }

    /**
     * Auto-flip on the banner: it advances one page, wrapping to 0 after the last. With three
     * pages, from page 2 it goes to 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FLIP_SLOGON:
                    int cuti = slogonview.getCurrentItem();
                    cuti++;
                    if (cuti >= slogonAdapter.getCount()) {
                        cuti = 0;
                    }
                    if (cuti >= 0 && cuti < slogonAdapter.getCount()) {
                        slogonview.setCurrentItem(cuti);
                    }
                    // The message reschedules itself only while there are two or more pages; with
                    // one page it just resets to page 0. onUnVisibile or a shrinking count ends
                    // the loop.
                    if (slogonAdapter.getCount() > 1) {
                        handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON, SLOGON_DURATION);
                    } else if (slogonAdapter.getCount() == 1) {
                        if (slogonview.getCurrentItem() != 0) {
                            slogonview.setCurrentItem(0);
                        }
                    }
                    break;
            }
        }

    };
}
