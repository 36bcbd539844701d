/*
 * Builds the "More" page from server data and acts on taps on its entries. onCreate starts
 * MoreTask, which fetches the moreCenter data and parses it into a MoreBean. On success,
 * initTextData adds one white block per group of entries and tags each entry view with its type.
 * On failure, the error text goes through a Handler to a retry panel. A tap dispatches on the
 * entry type (share, review, feedback or link). The feedback entry's warning dot follows whether
 * PullTaskManager still holds a "customservice" notice, and is refreshed on PullResultEvent, after
 * the data loads, and after the feedback entry is opened.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.debuglog.DebugActivity;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.MoreBean;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.selvavik.hotel.widget.MoreTextItem;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MoreActivity extends InnActivity implements InnmallTask.OnTaskFinishedListener {
    MoreTask moreTask;
    private TextView appName;
    private TextView app_version;
    private boolean debug = true;
    LinearLayout more_content;
    private ImageView more_icon;
    private TitleBar titleBar;
    private RelativeLayout more_progressbar_rl;
    private TextView retry_tips;
    LinearLayout refesh_ll;
    ProgressBar progressBar;


    /**
     * Runs on the main looper, since the activity creates it there. It shows the retry panel with
     * the text in msg.obj in place of the spinner; onTaskFinish always sets that to a String,
     * never null.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            retry_tips.setText(msg.obj.toString());
            refesh_ll.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected String getPageName() {
        return "more";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        titleBar = (TitleBar) findViewById(R.id.more_title);
        titleBar.setTitle("更多");
        titleBar.leftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        more_progressbar_rl = (RelativeLayout) findViewById(R.id.more_progressbar_rl);
        refesh_ll = (LinearLayout) more_progressbar_rl.findViewById(R.id.refesh_ll);
        retry_tips = (TextView) more_progressbar_rl.findViewById(R.id.retry_tips);
        progressBar = (ProgressBar) more_progressbar_rl.findViewById(R.id.progressBar);
        // Retry starts a new MoreTask and swaps the retry panel back to the spinner.
        refesh_ll.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreTask();
                refesh_ll.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        more_content = (LinearLayout) findViewById(R.id.more_content);
        more_icon = (ImageView) findViewById(R.id.more_icon);
        app_version = (TextView) findViewById(R.id.app_version);
        app_version.setText(Constants.VERSION_SHOWN);
        //检测更新
        app_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckVersionTaskImp(MoreActivity.this, true, true);
            }
        });
        doMoreTask();
        EventBus.getDefault().register(this);
    }

    /**
     * Each call makes a fresh task without a progress dialog and registers this activity as its
     * finish listener.
     */
    private void doMoreTask() {
        moreTask = new MoreTask(this, "获取数据中");
        moreTask.setShowDialog(false);
        TaskManager.getInstance().executeTask(moreTask);
        moreTask.addOnTaskFinishedListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * A new pull result may add or clear the "customservice" notice, so the warning dot is
     * rechecked.
     */
    public void onEventMainThread(PullTaskManager.PullResultEvent event) {
        updateNotice();
    }


    public class MoreTask extends InnmallTask {
        public MoreTask(Context context, String progressMsg) {
            super(context, progressMsg);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            String moreCenter = InmallProtocol.moreCenter();
            MoreBean moreBean = JSON.parseObject(moreCenter, MoreBean.class);
            return moreBean;
        }
    }


    @Override
    public void onTaskFinish(Object result, InnmallTask task, Exception exception) {
        // A null result counts as a failure; a missing exception or message becomes an empty
        // string, so the handler always gets some text.
        MoreBean moreBean = (MoreBean) result;
        if (moreBean != null) {// 请求成功
            initTextData(moreBean);
            updateNotice();
        } else {// 请求失败
            Message msg = Message.obtain();
            msg.obj = (exception != null && exception.getMessage() != null)
                    ? exception.getMessage() : "";
            handler.sendMessage(msg);
        }

    }

    /**
     * Finds the entry view tagged "feedback"; before the data has loaded there is none, and
     * nothing changes.
     */
    private void updateNotice() {
        View view = more_content.findViewWithTag("feedback");
        if (view instanceof MoreTextItem) {
            MoreTextItem textitem = (MoreTextItem) view;
            PullModel model = PullTaskManager.getInstance().getNotice("customservice");
            if (model != null){
                textitem.isShowWarnPoint(true);
            }else{
                textitem.isShowWarnPoint(false);
            }
        }
    }




    /**
     * items is a list of groups, and each group becomes a white vertical block, with a 30dp top
     * margin from the second group on. A group of 3 entries becomes a separator, entry with a
     * line, entry with a line, entry without a line, then a separator. The progress panel is
     * hidden only when at least one group came back.
     */
    private void initTextData(MoreBean moreBean) {
        if (moreBean.result != null && moreBean.result.items != null
                && moreBean.result.items.size() != 0) {
            for (int i = 0; i < moreBean.result.items.size(); i++) {
                LinearLayout oneLL = new LinearLayout(this);
                LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                oneLL.setBackgroundColor(Color.WHITE);
                oneLL.setOrientation(LinearLayout.VERTICAL);
                oneLL.setGravity(Gravity.CENTER_VERTICAL);
                if (i > 0) {
                    parentParams.setMargins(0,
                            ViewUtility.dip2pixel(this, 30), 0, 0);
                }
                oneLL.setLayoutParams(parentParams);
                more_content.addView(oneLL);
                List<MoreBean.MoreResult.MoreItems> items = moreBean.result.items
                        .get(i);
                int size = Util.getListSize(items);
                if (size > 0) {
                    View.inflate(this,R.layout.sepline_view,oneLL);
                    for (int j = 0; j < size; j++) {
                        MoreBean.MoreResult.MoreItems mi = items.get(j);
                        MoreTextItem item = new MoreTextItem(this);
                        item.setTxt(mi.name);
                        LinearLayout ll = new LinearLayout(this);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setBackgroundResource(R.drawable.list_item_transparent_selector);
                        ll.addView(item);
                        if (j != size - 1) {
                            item.isShowLine(true);
                        } else {
                            item.isShowLine(false);
                        }
                        // Only a non-empty type becomes the tag, which is how updateNotice finds
                        // the feedback entry.
                        if (!TextUtils.isEmpty(mi.type)) {
                            item.setTag(mi.type);
                        }
                        // The click goes on the wrapper, so its transparent selector shows the
                        // press state.
                        ll.setOnClickListener(new MyInnClickListener(mi));

                        oneLL.addView(ll);
                    }
                    View.inflate(this,R.layout.sepline_view,oneLL);
                }
            }
            // The debug entry is added only when Constants.DEBUG is set, after all the server
            // groups.
            if (Constants.DEBUG) {
                MoreTextItem item = new MoreTextItem(this);
                item.setTxt("调试") ;
                item.setBackgroundColor(Color.WHITE);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebugActivity.launch(getSelfContext());
                    }
                });
                more_content.addView(item,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            more_progressbar_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Each row gets its own listener holding its entry; an empty type or one not listed below does
     * nothing.
     */
    private class MyInnClickListener implements View.OnClickListener {
        MoreBean.MoreResult.MoreItems moreItems;

        public MyInnClickListener(MoreBean.MoreResult.MoreItems moreItems) {
            super();
            this.moreItems = moreItems;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(moreItems.type))
                return;
            String type = moreItems.type;
            if ("share".equals(type)) { //share
                ShareHelper shareHelper = new ShareHelper(
                        MoreActivity.this);
                // The order of these labels is the order of the choices shown in the share
                // chooser.
                shareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈",
                        "新浪微博", "短信"});
                // WeChat sharing uses the server's title, text and URL with the app logo as the
                // thumbnail; SMS and Weibo text are set only when present.
                if (moreItems.weixin != null) {
                    shareHelper.WXContent = moreItems.weixin.data;
                    shareHelper.WXTitle = moreItems.weixin.title;
                    shareHelper.WXURl = moreItems.weixin.url;
                    Bitmap thumb = BitmapFactory.decodeResource(
                            getResources(), R.drawable.logo);
                    shareHelper.buildThumbData(thumb);
                    shareHelper.WXTYPE = 0;

                }
                if (moreItems.sms != null) {
                    shareHelper.SMSContent = moreItems.sms;
                }
                if (moreItems.weibo != null) {
                    shareHelper.SINAContent = moreItems.weibo;
                }
                shareHelper.popupChooser(false);

            } else if ("review".equals(type)) { //评论
                //评分
                String packageName = getPackageName();
                // Opens the app store page for this app's own package name.
                ViewUtility.goAppStore(MoreActivity.this, packageName);
            } else if ("feedback".equals(type)) { //feedback
                ConsumerServiceActivity.launch(getSelfContext());
                // Opening feedback clears the "customservice" notice, and the dot is hidden at
                // once without waiting for a pull event.
                PullTaskManager.getInstance().removeNotice("customservice");
                updateNotice();
            } else if ("link".equals(type)) { //link
                WebViewActivity.launch(MoreActivity.this, moreItems.param);
            }
        }
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        // The closing animation runs after the base mFinish.
        ActivityAnimate.finishActivity(this);
    }

    public static final void launch(Context context) {
        context.startActivity(new Intent(context, MoreActivity.class));
        // Plays the entering animation right after the start request.
        ActivityAnimate.showActivity(context);
    }
}
