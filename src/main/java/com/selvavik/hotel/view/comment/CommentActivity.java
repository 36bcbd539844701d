/*
 * Shows a hotel's comments: an overall score ring, four rated usage rows, a section of user
 * comments whose pictures carry positioned tag markers, and a section of crawled comments, loaded
 * page by page. Each load goes through commitActionTask, which records the action and calls
 * startCommentsTask; the background GetCommentsTask fetches a page, and its finish listener posts
 * the result to lvCommentHandler, which builds or extends the MergeAdapter and sets the footer
 * state. The paging state is kept in lvCommentIndex and in the list view's tag (one of the
 * LISTVIEW_DATA_* values); the scroll listener only starts a new page when that tag is MORE. When
 * comments may be posted, a bottom sheet lets the user pick a picture from the camera or the album
 * and hands its path to CommentPicEditActivity. A CommentCommitEvent received over EventBus then
 * reloads the list from page 0.
 */
package com.selvavik.hotel.view.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.model.CommentCrawler;
import com.selvavik.hotel.model.CommentInfo;
import com.selvavik.hotel.model.CommentSummar;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.DonutProgress;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.PullToRefreshListView;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on helpers that are not declared in this class (titlebar, showLoading, showLoadSuccess,
 * showLoadFail, mNetBaseContainer, getActivity) for the title bar and for the full-screen loading
 * and error states.
 */
public class CommentActivity extends InnBaseActivity {

    /**
     * Besides the rows, its view tag stores the paging state as one of the LISTVIEW_DATA_* values;
     * the scroll listener reads that tag and lvCommentHandler writes it.
     */
    @ViewInject(id = R.id.comment_list_view)
    PullToRefreshListView comment_list_view;

    /**
     * Copied from the order extra in onCreate; it stays null when no order is passed, and
     * GetCommentsTask sends whatever value it holds.
     */
    public String hotelHid;
    /**
     * Static, so every instance shares one order; onCreate overwrites it from its intent, and
     * finish sets it back to null.
     */
    public static Order order;
    /**
     * Read from the intent extra, with the field's own default of false as the fallback; initUI
     * shows the post button only when it is true.
     */
    boolean commentAble;
    // 调用照相机返回图片文件
    private String mCameraFile;

    /**
     * Request code that onActivityResult matches to read the photo path stored in mCameraFile.
     */
    private static final int ACTIVITY_RESULT_CAREMA_CODE = 1;

    // 相册选取照片返回
    private final static String IMAGE_TYPE = "image/*";
    /**
     * Request code that onActivityResult matches to read the "albums" list returned by the album
     * picker.
     */
    private static final int ACTIVITY_RESULT_ALBUM_CODE = 2;

    // 存储照相机
    private static final String BUNDLE_CAMERA_FILE = "BUNDLE_CAMERA_FILE";

    /**
     * Shows the overall score as a percent of a 5-point scale, with the raw score as its prefix
     * text.
     */
    @ViewInject(id = R.id.inn_score_circle_progressbar)
    DonutProgress inn_score_circle_progressbar;

    /**
     * Four rows of view ids, each holding {title, progress bar, score}; row i is filled from the
     * i-th comma-separated entry of the usedtags string.
     */
    private int[][] usedTags = {{R.id.txt_service_title, R.id.txt_service_progress, R.id.txt_service_score},
            {R.id.txt_place_title, R.id.txt_place_progress, R.id.txt_place_score}, {R.id.txt_health_tile, R.id.txt_health_progress, R.id.txt_health_score},
            {R.id.txt_facility_title, R.id.txt_facility_progress, R.id.txt_facility_score}};

    //初始化
    public static final int LISTVIEW_ACTION_INIT = 0x01;
    //下拉刷新
    public static final int LISTVIEW_ACTION_REFRESH = LISTVIEW_ACTION_INIT + 1;
    //滚动到底部
    public static final int LISTVIEW_ACTION_SCROLL = LISTVIEW_ACTION_INIT + 2;
    //无数据
    public static final int LISTVIEW_ACTION_NO_DATA = LISTVIEW_ACTION_INIT + 4;
    //进入界面错误，需要显示提示
    public static final int LISTVIEW_ACTION_NOTICE_ERROR = LISTVIEW_ACTION_INIT + 5;
    //每页的数量
    public final static int PAGE_SIZE = 20;
    //加载更多
    public static final int LISTVIEW_DATA_MORE = 0x01;
    //加载中
    public static final int LISTVIEW_DATA_LOADING = 0x02;
    //加载完成
    public static final int LISTVIEW_DATA_FULL = 0x03;
    //暂无数据
    public static final int LISTVIEW_DATA_EMPTY = 0x04;

    //评论列表
    private Handler lvCommentHandler;
    /**
     * Footer text that lvCommentHandler sets to the current paging message (more, all loaded,
     * error, no data).
     */
    private TextView lvComments_foot_more;
    private ProgressBar lvComments_foot_progress;
    /**
     * Footer added below the list; the scroll listener compares its position with the last visible
     * position to detect that the bottom was reached.
     */
    private View lvComments_footer;
    //评论列表listview 适配类
    private MergeAdapter mAdapter;
    //商户评论适配类
    private CommemtsAdapter commemtsAdapter;
    //爬虫评论适配类
    private CommemtsCrawlerAdapter commemtsCrawlerAdapter;
    //评论列表页码
    private int lvCommentIndex = 0;

    /**
     * The last result whose stat was 1; it is stored before the result is posted to the handler.
     */
    private CommentInfo mCommentInfo;

    /**
     * The extras are read before initUI because initUI reads commentAble, and initUI runs before
     * the first load because the task's callback posts to the lvCommentHandler that initUI
     * creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentAble = getIntent().getBooleanExtra("commentAble", commentAble);
        order = (Order) getIntent().getSerializableExtra("order");
        if (order != null) {
            hotelHid = order.getHid();
        }
        initUI();
        // 初始化数据
        commitActionTask(LISTVIEW_ACTION_INIT);


        // After this call, CommentCommitEvent posts reach onEventMainThread.
        EventBus.getDefault().register(this);
    }


    @Override
    protected String getPageName() {
        return null;
    }


    /**
     * Inflates the footer, attaches the scroll and refresh listeners, and creates lvCommentHandler
     * around the footer views and PAGE_SIZE.
     */
    private void initUI() {
        setContentView(R.layout.comment_activity);
        setTitle("评论列表");
        setLeftClick(null);
        // The post button only exists when comments are allowed; onEventMainThread hides it again
        // after a comment is committed.
        if (commentAble) {
            titlebar.rightTv().text("发表评论").click(new CommentClick());
        }
        // An empty merge adapter at first; initCommentsData adds the sections and sets the adapter
        // on the list, and refreshComments swaps in a new one.
        mAdapter = new MergeAdapter();
        lvComments_footer = getLayoutInflater().inflate(R.layout.layout_pulllistview_footer, null);
        lvComments_foot_more = (TextView) lvComments_footer.findViewById(R.id.listview_foot_more);
        lvComments_foot_progress = (ProgressBar) lvComments_footer.findViewById(R.id.listview_foot_progress);
        initCommentsListHandler();
        lvCommentHandler = getLvHandler(comment_list_view, mAdapter, lvComments_foot_more,
                lvComments_foot_progress, PAGE_SIZE);
    }

    /**
     * Runs on the main thread for each CommentCommitEvent: it removes the post button and reloads
     * from page 0 as a refresh, so the list ends with a refresh-complete header.
     */
    public void onEventMainThread(CommentCommitEvent event) {

        titlebar.rightTv().visibile(View.GONE);

        lvCommentIndex = 0;
        commitActionTask(LISTVIEW_ACTION_REFRESH);
    }

    /**
     * Set to -1 until the first request; startCommentsTask copies it when a task starts, and
     * GetCommentsTask.onTaskPrepare reads it to decide whether to show the full loading view.
     */
    private int mLoadAction = -1;

    /**
     * 具体任务操作
     */
    private void commitActionTask(int what) {
        // The action lives in one field that each task reads when it starts, so a newer request
        // does not change the action of one still running.
        mLoadAction = what;
        // The new task starts at the current lvCommentIndex, which callers reset to 0 for a
        // refresh.
        startCommentsTask();
    }

    /**
     * Parses usedtags as four "title:score" entries, e.g.
     * "Service:4.5,Place:4.0,Health:3.5,Facility:5.0", and fills the matching rows of usedTags;
     * "Service:4.5" gives the title "Service:", progress 90 and the score text "4.5".
     */
    private void addCommentUsedTags(final CommentInfo commentInfo) {
        final String usedtags = commentInfo.getUsedtags();
        // With no usedtags string, the rows keep whatever they already show.
        if (TextUtils.isEmpty(usedtags)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception, such as an entry without ":" or a score that is not a number, is
                // swallowed, so the rows filled before the bad entry keep their new values and the
                // rest are left as they were.
                try {
                    String[] arrayTags = usedtags.split(",");
                    // The entry count must equal the four rows; with any other count no row is
                    // changed.
                    if (arrayTags != null && arrayTags.length == usedTags.length) {
                        for (int i = 0; i < arrayTags.length; i++) {
                            String text = arrayTags[i];
                            String[] list = text.split(":");
                            TextView txtTitle = (TextView) findViewById(usedTags[i][0]);
                            txtTitle.setText(list[0] + ":");
                            ProgressBar progressBar = (ProgressBar) findViewById(usedTags[i][1]);
                            // The score is scaled from the 0–5 range to 0–100, e.g. 3.5 / 5 * 100
                            // = 70.
                            progressBar.setProgress((int) (Float.valueOf(list[1]) / 5.0f * 100.0f));
                            TextView txtScore = (TextView) findViewById(usedTags[i][2]);
                            txtScore.setText(list[1]);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces the merge adapter so that the old sections are dropped; initCommentsData then adds
     * the new sections and sets the fresh adapter on the list.
     */
    private void refreshComments(CommentInfo commentInfo) {
        mAdapter = new MergeAdapter();
        initCommentsData(commentInfo);
    }

    /**
     * Fills the header (usage rows and score ring) and builds the list sections from one
     * CommentInfo; used for the first load and for each refresh.
     */
    private void initCommentsData(CommentInfo commentInfo) {
        // 添加使用标签
        addCommentUsedTags(commentInfo);

        String score = commentInfo.getSorce();
        if (!TextUtils.isEmpty(score)) {
            // Resetting to 0 before setting the real value makes the ring move up from zero; with
            // a score of "4.2" it ends at 4.2 / 5 * 100 = 84.
            inn_score_circle_progressbar.setProgress(0);
            inn_score_circle_progressbar.setPrefixText(score);
            //得分 每次从0开始动画
            int sorceValue = (int) (Float.valueOf(score) / 5.0f * 100.0f);
            // A score that is not a number makes Float.valueOf throw at the step above, and this
            // method does not catch it.
            inn_score_circle_progressbar.setProgress(sorceValue);
        } else {
            inn_score_circle_progressbar.setPrefixText("无评分");
            inn_score_circle_progressbar.setProgress(0);
        }
        // User comments are added as the first section and crawled comments as the second; an
        // empty or null list adds no section, and the adapter field keeps its earlier value.
        List<CommentSummar> summars = commentInfo.getSummars();
        if (summars != null && summars.size() > 0) {
            commemtsAdapter = new CommemtsAdapter(summars);
            mAdapter.addAdapter(commemtsAdapter);
        }
        //爬虫评论
        List<CommentCrawler> crawlers = commentInfo.getCrawlers();
        if (crawlers != null && crawlers.size() > 0) {
            commemtsCrawlerAdapter = new CommemtsCrawlerAdapter(crawlers);
            mAdapter.addAdapter(commemtsCrawlerAdapter);
        }
        // Setting the adapter again is what shows a new MergeAdapter after a refresh.
        comment_list_view.setAdapter(mAdapter);
    }

    /**
     * Holds the user comments of the loaded pages; each row shows nickname, avatar, date and a
     * picture with positioned tag markers taken from the comment's tag list.
     */
    class CommemtsAdapter extends BaseAdapter {

        private List<CommentSummar> summars;

        CommemtsAdapter(List<CommentSummar> summars) {
            this.summars = summars;
        }

        @Override
        public int getCount() {
            // Null and empty lists both count as zero rows.
            return summars != null && summars.size() > 0 ? summars.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null, and getView then leaves the reused row unchanged.
            return summars != null && position < summars.size() ? summars.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse; the holder saved in the
            // view tag keeps the child views so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, null);
                holder = new ViewHolder();
                holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
                holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.header_img = (RemoteImageView) convertView.findViewById(R.id.header_img);

                holder.pic_view = (CustomTagShowingImageView) convertView.findViewById(R.id.pic_view);
                // The picture view is marked as loaded and set to draw its tags when the row is
                // created, before any URL is given to it.
                holder.pic_view.setImageLoaded(true);
                holder.pic_view.setShowTags(true);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object commentObj = getItem(position);
            if (commentObj != null) {
                CommentSummar commentSummar = (CommentSummar) commentObj;

                holder.username_tv.setText(commentSummar.getNickname());

                // The row position and the list are passed along with the URL; without a URL or a
                // list, the default picture is shown.
                if (!TextUtils.isEmpty(commentSummar.getHeadimgurl()) && comment_list_view != null) {
                    holder.header_img.setImageUrl(commentSummar.getHeadimgurl(),
                            position, comment_list_view);
                } else {
                    holder.header_img.setImageResource(R.drawable.hotel_list_default_img);
                }

                List<CommentTag> tags = commentSummar.getTags();
                if (tags != null && tags.size() > 0) {
                    // The first tag's card_id is used as the URL of the comment picture.
                    CommentTag tag = tags.get(0);
                    if (tag != null && !TextUtils.isEmpty(tag.card_id) && comment_list_view != null) {
                        holder.pic_view.setImageUrl(tag.card_id, position, comment_list_view);
                    } else {
                        holder.pic_view.setImageResource(R.drawable.hotel_list_default_img);
                    }

                    // The tag list stored on pic_view names the comment whose markers it shows.
                    // A recycled view that shows another comment drops those markers and gets
                    // the new comment's.
                    Object picTag = holder.pic_view.getTag();
                    // This is a reference comparison: a row bound again to the same list keeps its
                    // markers, and only a different list object causes them to be rebuilt.
                    if (picTag != tags) {
                        holder.pic_view.removeAllTags();
                        // The view is measured at the device width (exact) with a free height, so
                        // that the percentages below can be turned into pixels before the view has
                        // been laid out.
                        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Constants.DEVICE_WIDTH, View.MeasureSpec.EXACTLY);
                        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        holder.pic_view.measure(widthMeasureSpec, heightMeasureSpec);


                        for (CommentTag commentTag : tags) {
                            CustomTagImageView.Tag viewTag = new CustomTagImageView.Tag();
                            if (!TextUtils.isEmpty(commentTag.x_percent) && !TextUtils.isEmpty(commentTag.y_percent)) {
                                Rect pos = new Rect();
                                // A percent string such as "25%" has its "%" removed and is
                                // divided by 100; with a measured height of 800 it gives top =
                                // 200, and with a width of 1080 and x "50%" it gives left = 540.
                                pos.top = (int) (holder.pic_view.getMeasuredHeight() * (Float.valueOf(commentTag.y_percent.replaceAll
                                        ("%", "")) / 100));
                                pos.left = (int) (holder.pic_view.getMeasuredWidth() * (Float.valueOf(commentTag.x_percent.replaceAll
                                        ("%", "")) / 100));
                                // A tag that lacks either percent gets no position set.
                                viewTag.position = pos;
                            }
                            viewTag.content = commentTag.name;
                            // All markers get type 101 here.
                            viewTag.type = 101;
                            // Only the align value "left" turns a marker round; a missing value or
                            // any other value leaves it unrotated.
                            if (!TextUtils.isEmpty(commentTag.align) && commentTag.align.equals("left")) {
                                viewTag.rotated = true;
                            } else {
                                viewTag.rotated = false;
                            }
                            holder.pic_view.addTag(viewTag);
                        }
                        // Storing the list is what lets the reference check above skip the rebuild
                        // on the next bind.
                        holder.pic_view.setTag(tags);
                    }

                    // The view is redrawn only when it reports itself as loaded, so the new
                    // markers show up.
                    if (holder.pic_view.isLoaded()) {
                        holder.pic_view.postInvalidate();
                    }
                }

                // The created_time is parsed as a full date and time and shown as year-month-day;
                // when it is empty, the reused row keeps its old date text.
                if (!TextUtils.isEmpty(commentSummar.created_time)) {
                    holder.time_tv.setText(TimeUtil.parseDate(TimeUtil.parseYMDHMSDate(commentSummar.created_time), "yyyy-MM-dd"));
                }
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView username_tv;
            public TextView time_tv;
            public RemoteImageView header_img;
            public CustomTagShowingImageView pic_view;
        }

        public List<CommentSummar> getSummars() {
            return summars;
        }

        public void setSummars(List<CommentSummar> summars) {
            this.summars = summars;
        }

        /**
         * Appends to the same list object that was passed to the constructor, so that list is
         * changed in place; when the list is null nothing is added, but observers are still
         * notified.
         */
        public void addSummars(List<CommentSummar> summars) {
            if (this.summars != null) {
                this.summars.addAll(summars);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the crawled comments; each row shows content, average score, source name and date,
     * with the same null handling as CommemtsAdapter.
     */
    class CommemtsCrawlerAdapter extends BaseAdapter {

        private List<CommentCrawler> crawlers;

        public CommemtsCrawlerAdapter(List<CommentCrawler> crawlers) {
            this.crawlers = crawlers;
        }

        @Override
        public int getCount() {
            return crawlers != null && crawlers.size() > 0 ? crawlers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return crawlers != null && position < crawlers.size() ? crawlers.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same view-reuse pattern as CommemtsAdapter, with this adapter's own holder.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_crawler_list_item, null);
                holder = new ViewHolder();
                holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
                holder.txt_average = (TextView) convertView.findViewById(R.id.txt_average);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object commentObj = getItem(position);
            if (commentObj != null) {
                CommentCrawler commentCrawler = (CommentCrawler) commentObj;
                holder.txt_content.setText(commentCrawler.getContent());
                holder.txt_average.setText("评分: " + commentCrawler.getAver_score());
                holder.txt_name.setText("来自: " + commentCrawler.getNickname());
                // Unlike the user-comment rows, the date is parsed here without an emptiness
                // check.
                holder.txt_date.setText(TimeUtil.parseDate(TimeUtil.parseYMDHMSDate(commentCrawler.getCreated_time()), "yyyy-MM-dd"));
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView txt_content;
            public TextView txt_average;
            public TextView txt_name;
            public TextView txt_date;
        }

        public List<CommentCrawler> getCrawlers() {
            return crawlers;
        }

        public void setCrawlers(List<CommentCrawler> crawlers) {
            this.crawlers = crawlers;
        }

        /**
         * Appends in place to the constructor's list and notifies the list even when nothing was
         * added.
         */
        public void addCrawlers(List<CommentCrawler> crawlers) {
            if (this.crawlers != null) {
                this.crawlers.addAll(crawlers);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Wires two ways to load data: reaching the footer loads the next page, and pulling down
     * reloads page 0.
     */
    private void initCommentsListHandler() {
        comment_list_view.addFooterView(lvComments_footer);
        comment_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            //数据是否滚动到底部
            boolean isBottom = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll event is passed on to the list itself before the paging check.
                comment_list_view.onScrollStateChanged(view, scrollState);
                // With no rows yet, reaching the bottom never triggers a page load.
                if (!mAdapter.isEmpty()) {
                    try {
                        // Any exception while looking up the footer position counts as not at the
                        // bottom.
                        if (view.getPositionForView(lvComments_footer) == view
                                .getLastVisiblePosition()) {
                            isBottom = true;
                        } else {
                            isBottom = false;
                        }
                    } catch (Exception e) {
                        isBottom = false;
                    }

                    // A list with no tag yet reads as state 0, which matches no LISTVIEW_DATA_*
                    // value and so blocks loading.
                    int lvDataState = comment_list_view.getTag() == null ? 0 : ((Integer) comment_list_view
                            .getTag()).intValue();

                    // Only the MORE state starts a page; switching to LOADING first means more
                    // scroll stops do nothing until the handler sets a new state.
                    if (isBottom && lvDataState == LISTVIEW_DATA_MORE) {
                        comment_list_view.setTag(LISTVIEW_DATA_LOADING);
                        lvComments_foot_more.setText("加载中...");
                        lvComments_foot_progress.setVisibility(View.VISIBLE);
                        commitActionTask(LISTVIEW_ACTION_SCROLL);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                comment_list_view.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        comment_list_view.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 0; the SCROLL path keeps the index the last
                // success left.
                lvCommentIndex = 0;
                commitActionTask(LISTVIEW_ACTION_REFRESH);
            }
        });

    }

    /**
     * The handler keeps the views passed in here, works on the current mAdapter, and runs every
     * list update on the main thread.
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final MergeAdapter adapter, final TextView more,
                                 final ProgressBar progress, final int pageSize) {
        // Decodes messages from sendLvCommentsDataMessage: what is the item count, or -1 on
        // failure, and arg1 is the LISTVIEW_ACTION_* value that chooses how the data is applied.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any count of zero or more means a successful result whose CommentInfo is in obj.
                if (msg.what >= 0) {


                    CommentInfo commentInfo = (CommentInfo) msg.obj;
                    // INIT and REFRESH rebuild the sections, while SCROLL appends to the existing
                    // ones; the NOTICE_ERROR action carries no data and falls through to default.
                    switch (msg.arg1) {
                        case LISTVIEW_ACTION_INIT:
                            initCommentsData(commentInfo);
                            break;
                        case LISTVIEW_ACTION_REFRESH:
                            // 刷新
                            refreshComments(commentInfo);
                            break;
                        case LISTVIEW_ACTION_SCROLL:
                            // 加载更多
                            // 普通评论
                            if (commemtsAdapter != null) {
                                // With a user-comment section already present, new user comments
                                // are appended to it, and crawled comments either extend their
                                // section or start one.
                                List<CommentSummar> summars = commentInfo.getSummars();
                                if (summars != null && summars.size() > 0) {
                                    commemtsAdapter.addSummars(summars);
                                }

                                //爬虫评论
                                List<CommentCrawler> crawlers = commentInfo.getCrawlers();
                                if (crawlers != null && crawlers.size() > 0) {
                                    if (commemtsCrawlerAdapter != null) {
                                        commemtsCrawlerAdapter.addCrawlers(crawlers);
                                    } else {
                                        // MergeAdapter shows sections in the order they were
                                        // added, so a crawled section created here goes after the
                                        // user comments.
                                        commemtsCrawlerAdapter = new CommemtsCrawlerAdapter(crawlers);
                                        mAdapter.addAdapter(commemtsCrawlerAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // With no user-comment section yet, one is created from this page;
                                // if a crawled section already exists, the new one is placed after
                                // it.
                                List<CommentSummar> summars = commentInfo.getSummars();
                                if (summars != null && summars.size() > 0) {
                                    commemtsAdapter = new CommemtsAdapter(summars);
                                    mAdapter.addAdapter(commemtsAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (commemtsCrawlerAdapter != null) {
                                    List<CommentCrawler> crawlers = commentInfo.getCrawlers();
                                    if (crawlers != null && crawlers.size() > 0) {
                                        commemtsCrawlerAdapter.addCrawlers(crawlers);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // With PAGE_SIZE 20, a page of 12 items marks the list FULL and a page of
                    // exactly 20 marks it MORE; a combined count above 20, such as 20 user plus 5
                    // crawled comments, matches neither branch and leaves the tag as it was.
                    if (msg.what < pageSize) {
                        lv.setTag(LISTVIEW_DATA_FULL);
                        mAdapter.notifyDataSetChanged();
                        more.setText("已加载全部");
                    } else if (msg.what == pageSize) {
                        lv.setTag(LISTVIEW_DATA_MORE);
                        mAdapter.notifyDataSetChanged();
                        more.setText("加载更多");
                    }
                } else if (msg.what == -1) {
                    // 有异常--显示加载出错
                    lv.setTag(LISTVIEW_DATA_MORE);
                    // The tag is put back to MORE so the next scroll to the bottom asks again for
                    // the same page, since lvCommentIndex only advances on success.
                    more.setText("加载数据出错");
                }
                // An empty adapter overrides every state above, including error, with EMPTY and
                // the no-data text.
                if (mAdapter.getCount() == 0) {
                    lv.setTag(LISTVIEW_DATA_EMPTY);
                    more.setText("暂无数据");
                }
                // The footer spinner that the scroll listener showed is hidden after every
                // message.
                progress.setVisibility(View.GONE);

                // The pull-to-refresh header is closed only for a refresh or for a failure notice;
                // on a successful refresh it shows the current time.
                if (msg.arg1 == LISTVIEW_ACTION_REFRESH) {
                    lv.onRefreshComplete("最近更新：" + new Date().toLocaleString());
                    lv.setSelection(0);
                } else if (msg.arg1 == LISTVIEW_ACTION_NOTICE_ERROR) {
                    lv.onRefreshComplete("更新失败，请检查网络");
                    lv.setSelection(0);
                }

            }

        };
    }

    /**
     * Turns a result into a message: the item count is the sum of crawled and user comments (e.g.
     * 15 + 5 = 20), a null result gives -1, and the action always goes in arg1.
     */
    private void sendLvCommentsDataMessage(Handler handler, int what, CommentInfo params) {
        Message msg = new Message();
        try {
            if (params != null) {
                int count = 0;
                if (params.getCrawlers() != null) {
                    count += params.getCrawlers().size();
                }
                if (params.getSummars() != null) {
                    count += params.getSummars().size();
                }
                msg.what = count;
                msg.obj = params;
            } else {
                // A null result gives -1 and an empty obj, which the handler treats as a load
                // error.
                msg.what = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = -1;
            // On an exception, obj holds the exception instead of a CommentInfo; since what is -1,
            // the handler does not read obj.
            msg.obj = e;
        }

        msg.arg1 = what;
        handler.sendMessage(msg);
    }


    /**
     * 获取酒店评论
     */
    private void startCommentsTask() {
        // The action and page index are copied when the task starts, so the callback uses the
        // values this request was made with.
        final int action = mLoadAction;
        final int pageIndex = lvCommentIndex;
        // The third argument is the page index, even though GetCommentsTask stores it in a field
        // named pagesize.
        GetCommentsTask getCommentsTask = new GetCommentsTask(this, hotelHid, pageIndex);
        getCommentsTask.setShowDialog(false);
        TaskManager.getInstance().executeTask(getCommentsTask);
        getCommentsTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<CommentInfo>() {
            @Override
            public void onTaskFinish(CommentInfo result, InnmallTask task, Exception e) {
                //关闭错误界面
                mNetBaseContainer.dismissErrorView();
                // Only a non-null result with stat 1 counts as success; anything else goes to the
                // error path.
                if (result != null && result.getStat() == 1) {
                    mCommentInfo = result;
                    switch (action) {
                        case LISTVIEW_ACTION_INIT:
                            sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_INIT, mCommentInfo);
                            break;
                        case LISTVIEW_ACTION_REFRESH:
                            sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_REFRESH, mCommentInfo);
                            break;
                        case LISTVIEW_ACTION_SCROLL:
                            sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_SCROLL, mCommentInfo);
                            break;

                        default:
                            break;
                    }

                    // The next page is the one after this request's own index, so a retry after a
                    // failure asks again for the same page.
                    lvCommentIndex = pageIndex + 1;
                } else {
                    // On failure the loading view is hidden, a NOTICE_ERROR message with no data
                    // is posted to the list (which sets the error footer and closes the refresh
                    // header), and a toast is shown.
                    showLoadSuccess();
                    //失败时通知列表显示错误提示
                    sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_NOTICE_ERROR, null);
                    MyToast.makeText(getSelfContext(), "获取评论失败~", MyToast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from either picker are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_CAREMA_CODE:
                    // The camera result does not use the returned intent; it relies on the path
                    // stored before launch, which onSaveInstanceState keeps if the activity is
                    // recreated.
                    if (mCameraFile != null) {
                        addComment(mCameraFile);
                        // Clearing the path means a later camera result without a new launch shows
                        // the failure toast instead of reusing an old file.
                        mCameraFile = null;
                    } else {
                        MyToast.makeText(CommentActivity.this, "获取图片失败~", MyToast.LENGTH_LONG).show();
                    }
                    break;
                case ACTIVITY_RESULT_ALBUM_CODE:
                    if (data != null) {
                        // The album picker returns the chosen paths in the "albums" extra; only
                        // the first is used, and addAlbum asks for at most one.
                        ArrayList<String> albumsList = (ArrayList<String>) data
                                .getSerializableExtra("albums");
                        if (albumsList.size() > 0) {
                            addComment(albumsList.get(0));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 添加评论
     */
    private void addComment(String path) {
        // Both picture sources end here, passing a file path to CommentPicEditActivity.
        CommentPicEditActivity.launch(getActivity(), path);
    }

    //从底部显示对话框
    private void showSheet(final Context context) {
        // Builds a bottom sheet with album, camera and cancel choices; each choice runs its action
        // first and then closes the dialog.
        final Dialog dlg = new Dialog(context, R.style.DialogSheet);
        Window w = dlg.getWindow();
        Display d = w.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The sheet is half the screen height and the full screen width, placed at the bottom with
        // the background dimmed to 0.6.
        lp.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        lp.width = d.getWidth(); // 宽度设置为屏幕的宽
        lp.gravity = Gravity.BOTTOM;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.6f;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout diyLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_sheet, null);
        TextView txt_Album = (TextView) diyLayout.findViewById(R.id.txt_Album);
        TextView txt_Camera = (TextView) diyLayout.findViewById(R.id.txt_Camera);
        TextView txt_cancel = (TextView) diyLayout.findViewById(R.id.txt_cancel);
        txt_Album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addAlbum();
                dlg.dismiss();
            }
        });
        txt_Camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addCamera();
                dlg.dismiss();
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // The custom attributes take effect only once they are applied to the dialog here.
        dlg.onWindowAttributesChanged(lp);
        // Touching outside does not close the sheet, so it only closes through one of its three
        // choices.
        dlg.setCanceledOnTouchOutside(false);
        diyLayout.setMinimumWidth(d.getWidth());
        dlg.setContentView(diyLayout);
        dlg.show();
    }

    private void addCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos are written to a hotelmanager/camera folder on external storage, which is created
        // when missing.
        File f_dir = new File(Environment.getExternalStorageDirectory(), "hotelmanager" + File.separator + "camera");
        if (!f_dir.exists()) {
            f_dir.mkdirs();
        }

        // The current time in milliseconds goes into each file name, giving each capture its own
        // file.
        File f = new File(f_dir, "tmp_img_" + String.valueOf(System.currentTimeMillis())
                + ".jpg");
        Uri uri = Uri.fromFile(f);
        // The path is stored before the camera starts because onActivityResult reads it from this
        // field rather than from the result intent.
        mCameraFile = f.getPath();
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", true);
            intent.putExtra("orientation", 0);
        }
        this.startActivityForResult(intent, ACTIVITY_RESULT_CAREMA_CODE);
    }

    private void addAlbum() {
        // The picker is limited to one picture through the SELECTED_MAX extra.
        Intent getAlbum = new Intent(this, PhotoAlbumSelectionActivity.class);
        getAlbum.putExtra("SELECTED_MAX", 1);
        startActivityForResult(getAlbum, ACTIVITY_RESULT_ALBUM_CODE);
    }

    /**
     * Click handler for the post button that initUI adds only when commentAble is true; it opens
     * the picture-source sheet.
     */
    private class CommentClick implements View.OnClickListener {

        private CommentClick() {
        }

        @Override
        public void onClick(View v) {
            showSheet(getActivity());
        }
    }

    /**
     * Adds the exit animation on top of the inherited finish behaviour.
     */
    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Clears the shared static order when this screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        if (order != null) {
            order = null;
        }
    }

    /**
     * Restores the pending camera file path so a camera result that arrives after the activity is
     * recreated can still find its file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCameraFile = savedInstanceState.getString(BUNDLE_CAMERA_FILE);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera path while the camera activity may be in front.
        outState.putString(BUNDLE_CAMERA_FILE, mCameraFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Entry point for other screens: passes the order and the comment permission under the extra
     * names that onCreate reads, then plays the open animation.
     */
    public static final void launch(Context context, Order order, boolean commentAble) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("commentAble", commentAble);
        intent.putExtra("order", order);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Fetches one page of comments for a hotel off the main thread; the full-screen loading and
     * failure views are handled here, while the list update is left to the finish listener added
     * in startCommentsTask.
     */
    public class GetCommentsTask extends InnmallTask<CommentInfo> {

        private String hid;
        /**
         * Holds the page index, despite its name; the page size sent to the server is PAGE_SIZE.
         */
        private int pagesize = 0;

        public GetCommentsTask(Context context, String hid, int pagesize) {
            super(context);
            this.hid = hid;
            this.pagesize = pagesize;
        }

        @Override
        protected void onTaskPrepare() {
            // The full-screen loading view is shown only for the first page of the INIT action;
            // this reads the shared mLoadAction field at prepare time.
            if (pagesize == 0 && mLoadAction == LISTVIEW_ACTION_INIT) {
                showLoading();
            }
        }

        @Override
        protected CommentInfo onTaskLoading() throws Exception {
            CommentInfo commentInfo = null;
            try {
                // Requests the given page with PAGE_SIZE items; any exception is swallowed, so a
                // failure reaches the callers as a null result.
                commentInfo = InmallProtocol.getHotelCommentsList(hid, String.valueOf(pagesize), String.valueOf(PAGE_SIZE));
            } catch (Exception e) {
            }

            return commentInfo;
        }

        @Override
        protected void onTaskCompleted(CommentInfo result) {
            // The loading view is always hidden first; a null result or a stat other than 1 then
            // brings up the failure view with a retry button.
            showLoadSuccess();
            if (result == null || result.getStat() != 1) {
                showLoadFail(CommentActivity.this.getString(R.string.bad_network), new CommentsListRetryOnClickListener());
            }
        }
    }

    @Override
    protected void retryCLick() {
        startCommentsTask();
    }

    /**
     * Retry button handler for the failure view shown by GetCommentsTask.
     */
    class CommentsListRetryOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            retryCLick();
        }
    }
}
