/*
 * Full-screen onboarding pager over the images in iconRes, with a start button overlaid on the
 * last page. Each page change updates pageIndex and the dot indicator. onTouch watches drags only
 * while the last page is selected. The login text, the last-page button and a leftward drag past
 * 100 pixels on the last page all save the current client version under "lastversion", open
 * MainActivity and finish this screen.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.NavigateView;

public class WelcomeActivity extends InnActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Its length sets the page count, the indicator count and the index of the last page used in
     * onTouch and instantiateItem.
     */
    static final int[] iconRes = new int[] { R.drawable.welcome_bg1, R.drawable.welcome_bg2, R.drawable.welcome_bg3 };
    /**
     * Each entry holds two parts separated by "###".
     */
    static final String[] title = new String[] { "品牌,值得信赖###我们只提供有品质保障的连锁酒店",
            "官网特权,应有尽有###享受会员专属的价格、特惠和特殊房型", "给你最合适的酒店###通过个性化算法,我们知道你需要什么", "只需一个APP###国内唯一主流酒店全品牌合作商" };

    /**
     * Stays -1 until the pager reports a selection, so drag detection starts only after a page has
     * been selected.
     */
    int pageIndex = -1;
    Handler handler;
    @ViewInject(id = R.id.textpage)
    MViewPager textpage;
    @ViewInject(id = R.id.login_tv)
    TextView login_tv;
    @ViewInject(id = R.id.navigate_view)
    NavigateView navigate_view;
    /**
     * oldX is recorded on ACTION_DOWN and newX on each move; their difference measures the drag.
     */
    float oldX;
    float newX = 0.0F;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_activity);
        login_tv.setOnClickListener(this);
        handler = new Handler();
        FocusChangedUtils.setViewFocusChanged(login_tv);
        textpage.setAdapter(new WelcomeAdapter());
        textpage.setOnPageChangeListener(new MViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                navigate_view.navigate(iconRes.length, position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the indicator to page 0 directly, since the listener is not invoked for the initial
        // page.
        navigate_view.navigate(iconRes.length, 0);
        textpage.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv:
                start();
                break;
        }
    }

    Runnable startRun = new Runnable() {

        @Override
        public void run() {
            start();
        }
    };


    private void start() {
        // Removes any pending post of startRun so that the launch cannot run a second time.
        handler.removeCallbacks(startRun);
        // Records the current client version under "lastversion" before opening the main screen.
        Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
        MainActivity.launch(getSelfContext());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(startRun);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Example: a down event at x = 500 followed by a move to x = 380 gives a difference of
        // -120, which is below -100 and launches; a move to x = 450 gives -50 and does nothing.
        if (pageIndex == iconRes.length - 1) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    oldX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    newX = motionEvent.getX();
                    if (newX - oldX < -100) {//向左滑动
                        // Resets both coordinates so that a following move event does not measure
                        // a drag from the stale position.
                        newX = 0;
                        oldX = 0;
                        Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
                        MainActivity.launch(getSelfContext());
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event to the pager, so paging still works while the drag is
        // being watched.
        return false;
    }

    private class WelcomeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return iconRes.length;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // The object passed in is the page view returned by instantiateItem, which is also why
            // isViewFromObject compares by identity.
            viewGroup.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup viewGroup, int position) {

            RelativeLayout relativeLayout = new RelativeLayout(getSelfContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            ImageView imgview = new ImageView(getActivity());
            imgview.setImageResource(iconRes[position]);
            imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            relativeLayout.addView(imgview, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // Only the last page gets the start button, centered horizontally and 40dp above the
            // bottom edge.
            if (position == iconRes.length - 1) {
                ImageView imgview_button = new ImageView(getActivity());
                imgview_button.setImageResource(R.drawable.welcome_bt);
                imgview_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
                        MainActivity.launch(getSelfContext());
                        finish();
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, 0, 0, ViewUtility.dip2pixel(getActivity(), 40));
                relativeLayout.addView(imgview_button, params);
            }
            viewGroup.addView(relativeLayout);
            return relativeLayout;
        }

    }
}
