/*
 * Runs a customer-service chat screen that merges locally stored history with messages polled from
 * the server. On creation, a worker thread reads stored messages in batches of 20 and the
 * main-thread Handler prepends them to the adapter; scrolling back to the top reads the next older
 * batch. The first batch starts a poll loop: GetNewMessageTask fetches messages after the saved
 * timeline, a loading listener stores them, the finish listener appends them and marks them read,
 * and each round schedules the next about 10 s later. User text and pictures become pending
 * messages with random ids that are added to the list, stored and passed to the adapter. Polling
 * stops in onPause and restarts in onResume.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity;
import com.selvavik.hotel.data.ConsumerServiceDBUtil;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.ConsumerServiceMsgList;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.ImgPasteableEditText;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 点击消费者中心，我的客服主页面。
 */
public class ConsumerServiceActivity extends InnActivity {
    /**
     * Local broadcasts with this action carry a "msg" extra, and the receiver sends that text as a
     * user message.
     */
    public static final String SEND_MSG_ACTION = "com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity.sendmsg";
    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver sendMsgReceiver;

    /**
     * Request codes that let onActivityResult tell the album picker apart from the camera.
     */
    private static final int ACTIVITY_RESULT_ALBUM_CODE = 0;
    private static final int ACTIVITY_RESULT_CAREMA_CODE = 1;

    /**
     * Saved-state keys, so the pending camera file path and the in-flight message ids survive a
     * recreation of the activity.
     */
    private static final String BUNDLE_CAMERA_FILE = "BUNDLE_CAMERA_FILE";
    private static final String BUNDLE_UPLOADING_MSG_IDS = "BUNDLE_UPLOADING_MSG_IDS";
    /** 获取消息的时间间隔 */
    private static final long REQUEST_TIME_INTERVAL = 10 * 1000;

    private static final String IMAGE_TYPE = "image/*";
    /** 是否已取消消息拉取请求 */
    private boolean mIsRequestCanceled = false;
    /** 显示的消息index */
    private int mCurrentSelection = 0;
    /** 数据库取数据的Id标记 */
    private int mTopId = Integer.MAX_VALUE;
    /** 是否本地数据库正在运行读取任务 */
    private boolean mIsLoadingDB = false;

    /** 是否从暂停状态启动，是则重启MsgReader */
    private boolean mIsFromPause = false;

    /**
     * Created with the activity on the main thread; UI updates, delayed scrolling and polling all
     * go through it, so removeCallbacks can cancel their pending runs.
     */
    private Handler mHandler = new Handler();

    private ListView mListView;
    private ImgPasteableEditText mEditText;
    private TitleBar titlebar;
    private View mLoadingProgress;
    private View addview;
    private View selphoto;
    private View addCamera;

    /**
     * Filled only from the launch intent on a first creation; it is null after a recreation.
     */
    String textToSend;

    private ConsumerServiceCenterAdapter mServiceCenterAdapter;

    public static final String INTENT_IS_LAUNCHED_FROM_PERSONAL_CENTER = "INTENT_IS_LAUNCHED_FROM_PERSONAL_CENTER";
    private boolean mIsLaunchedFromPersonalCenter = false;

    /** 拍照输出文件的路径 */
    private String mCameraFile;
    /**
     * Cursor sent with each poll; it is loaded from and saved to Preferences under
     * "FIELD_TIMELINE" and replaced by each successful reply's non-empty timeline.
     */
    private String mTimeLine;
    /**
     * Ids of messages created by this screen. When stored rows are loaded, unsent rows whose id is
     * in this list are not marked as failed.
     */
    private ArrayList<String> mUploadingMsgIds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String msg = intent.getStringExtra("msg");
                    addUserText(msg);
                }
            }
        };
        // Registered with the app's local broadcasts (MyClickableSpan sends there), so other apps
        // can't deliver SEND_MSG_ACTION here.
        LocalBroadcastManager.getInstance(this).registerReceiver(sendMsgReceiver, new IntentFilter(SEND_MSG_ACTION));

        // Read only when there is no saved state, so a recreated activity does not send the launch
        // text a second time.
        textToSend = savedInstanceState == null ? getIntent().getStringExtra("textToSend") : null;
        setContentView(R.layout.consumer_service_center_activity);
        // Views and the adapter must exist before loadDataFromDB, which uses both.
        initViews();
        mTimeLine = Preferences.getString(this, "FIELD_TIMELINE", "");

        /** 进入页面时异步读本地库数据 */
        loadDataFromDB(true);
        /** 是否是从个人中心点击进入 */
        mIsLaunchedFromPersonalCenter = getIntent().getBooleanExtra(INTENT_IS_LAUNCHED_FROM_PERSONAL_CENTER, false);
        // A text passed in through launch(Context, String) is sent as a user message 500 ms after
        // the first creation, not after a recreation.
        if (!TextUtils.isEmpty(textToSend)) {
            InnmallApp.getInstance().postDelay(new Runnable() {
                @Override
                public void run() {
                    addUserText(textToSend);
                }
            }, 500);
        }
    }

    @Override
    protected String getPageName() {
        return "CustomerService";
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so a camera result that arrives after a recreation can still
        // find the output path.
        mCameraFile = savedInstanceState.getString(BUNDLE_CAMERA_FILE);
        mUploadingMsgIds = savedInstanceState.getStringArrayList(BUNDLE_UPLOADING_MSG_IDS);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera path and the ids of in-flight messages are written before super, so they are
        // part of the saved state.
        outState.putString(BUNDLE_CAMERA_FILE, mCameraFile);
        outState.putStringArrayList(BUNDLE_UPLOADING_MSG_IDS, mUploadingMsgIds);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        // The back button in the title bar uses mFinish, so the keyboard is hidden and the exit
        // animation plays.
        titlebar.setTitle("客服与反馈");
        titlebar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        mListView = (ListView) findViewById(R.id.lv_service_center);
        mEditText = (ImgPasteableEditText) findViewById(R.id.edt_service_center_input);
        addview = findViewById(R.id.addview);
        selphoto = findViewById(R.id.selphoto);
        addCamera = findViewById(R.id.addCamera);

        selphoto.setOnClickListener(mOnClickListener);
        addCamera.setOnClickListener(mOnClickListener);



        // The extra button hides the keyboard and toggles the photo and camera panel.
        findViewById(R.id.btn_service_center_extra).setOnClickListener(mOnClickListener);
        mEditText.setOnClickListener(mOnClickListener);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action is consumed even when the text is empty; empty text sends
                // nothing and leaves the field as it is.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String str = mEditText.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        addUserText(str);
                        mEditText.setText(null);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // The adapter starts empty; stored messages arrive later from loadDataFromDB.
        mServiceCenterAdapter = new ConsumerServiceCenterAdapter(this, R.layout.consumer_service_center_item, new ArrayList<ConsumerServiceMsgModel>(), mListView);

        // The progress view sits at the top of the list as a header while older stored batches may
        // remain; it is removed once the database has no more.
        mLoadingProgress = LayoutInflater.from(this).inflate(R.layout.consumerservice_progressbar, null);
        mListView.addHeaderView(mLoadingProgress);
        mListView.setAdapter(mServiceCenterAdapter);
        mListView.setOnScrollListener(mOnScrollListener);
        // Any touch on the list hides the keyboard and the extra panel; returning false lets the
        // list still scroll and click.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputFromWindow();
                addview.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * When scrolling stops with the first row, the progress header, visible, the next older batch
     * is read from the database.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (mListView.getFirstVisiblePosition() == 0) {
                        loadDataFromDB(false);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * The synchronized modifier and mIsLoadingDB keep loads from overlapping; selectLast is true
     * only for the first load, which also jumps to the newest row and starts polling.
     */
    private synchronized void loadDataFromDB(final boolean selectLast) {
        // Detached so idle events during a load start no new read; it is reattached at the end
        // only when more rows may remain.
        mListView.setOnScrollListener(null);
        // 数据库正在使用除外
        if (mIsLoadingDB) {
            return;
        }
        mIsLoadingDB = true;

        // 子线程读数据
        new Thread() {
            public void run() {
                boolean isDBHasMoreData = true;

                //从数据库取数据
                final List<ConsumerServiceMsgModel> list = ConsumerServiceDBUtil
                        .queryLast20MsgById(mTopId);
                if (list != null && !list.isEmpty()) {
                    // A short batch means the table is used up; for example 13 rows sets the flag
                    // false, so the header is removed and the scroll listener stays off.
                    if (list.size() < 20) {
                        isDBHasMoreData = false;
                    }
                    // Adapter and list-view changes are posted to the main thread because this
                    // code runs on the worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // p counts non-null rows, and only the first row of each batch is
                            // marked with setNextTimeIgnored(true).
                            int p = 0;
                            for (ConsumerServiceMsgModel csmm : list) {
                                if (csmm != null) {
                                    // 未发送且不在上传中的消息标记为发送失败
                                    if (csmm.getIsSended() != 1) {
                                        boolean b = false;
                                        for (String s : mUploadingMsgIds) {
                                            if (s != null && s.equals(csmm.getMsgid())) {
                                                b = true;
                                                break;
                                            }
                                        }
                                        if (!b) {
                                            csmm.setIsSended(2);
                                        }
                                    }
                                    p++;
                                    if (p == 1) {
                                        csmm.setNextTimeIgnored(true);
                                    }

                                    // Each row goes in at index 0, so the batch order is reversed:
                                    // rows [A, B, C] end up shown as C, B, A above the rows
                                    // already listed.
                                    mServiceCenterAdapter.insert(csmm, 0);
                                    if (selectLast) {
                                        mListView.setSelection(mServiceCenterAdapter.getCount() - 1);
                                    }

                                    mTopId = csmm.get_id();
                                }
                            }
                            if (selectLast) {
                                // The index of the last row of this batch is applied 100 ms later
                                // through setSelectionDelay, after the inserts have settled.
                                mCurrentSelection = list.size() - 1;
                                setSelectionDelay();
                            }
                        }
                    });
                }else {
                    isDBHasMoreData = false;
                }

                if (!isDBHasMoreData) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no more stored rows, the header and the scroll listener are
                            // removed, so reaching the top no longer starts a read.
                            mListView.removeHeaderView(mLoadingProgress);
                            mListView.setOnScrollListener(null);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setOnScrollListener(mOnScrollListener);
                        }
                    });
                }
                // These two steps run on the worker thread right after the UI runnables are
                // posted. Only the first load starts message polling; paging older messages
                // leaves the running poll alone.
                mIsLoadingDB = false;
                if (selectLast) {
                    schduleMsgReader();
                }
            }
        }.start();
    }

    /**
     * Copies the list's drawing cache into a new bitmap, because the cached bitmap is released
     * once caching is disabled; it returns null if there is no cache or the copy runs out of
     * memory.
     */
    private Bitmap getListViewBitmap() {
        mListView.setDrawingCacheEnabled(true);
        Bitmap bitmap = mListView.getDrawingCache();
        if (bitmap == null) {
            return null;
        }
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            result = null;
        }
        mListView.setDrawingCacheEnabled(false);
        return result;
    }

    /**
     * Cancels any pending scroll before posting a new one, so calls in quick succession collapse
     * into one run 100 ms later using the latest mCurrentSelection.
     */
    private void setSelectionDelay() {
        mHandler.removeCallbacks(mUpdateScrollPositon);
        mHandler.postDelayed(mUpdateScrollPositon, 100);
    }

    private Runnable mUpdateScrollPositon = new Runnable() {
        @Override
        public void run() {
            mListView.setSelection(mCurrentSelection);
        }
    };

    @Override
    public void mFinish() {
        // The keyboard is hidden while the window token of the input field is still valid, before
        // the activity finishes.
        hideSoftInputFromWindow();
        super.finish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to super without touching mCameraFile.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case ACTIVITY_RESULT_ALBUM_CODE:
                if (data == null) {
                    break;
                }
                // The picker returns the chosen paths under "albums", and each path becomes its
                // own picture message, in list order.
                ArrayList<String> albumsList = (ArrayList<String>) data.getSerializableExtra("albums");

                if (albumsList.size() > 0) {
                    for (String photoPath : albumsList) {
                        addUserPic(photoPath);
                    }
                }
                return;

            case ACTIVITY_RESULT_CAREMA_CODE:
                // The camera result is read from the path saved before launch and not from the
                // returned intent; with no saved path, only a failure toast is shown.
                if (mCameraFile == null) {
                    MyToast.makeText(this, "获取图片失败~", MyToast.LENGTH_LONG).show();
                    return;
                }
                addUserPic(mCameraFile);
                // Cleared so a later camera result cannot send the same file again.
                mCameraFile = null;
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selphoto:
                    Intent getAlbum = new Intent(ConsumerServiceActivity.this,PhotoAlbumSelectionActivity.class);
                    startActivityForResult(getAlbum, ACTIVITY_RESULT_ALBUM_CODE);
                    break;
                case R.id.addCamera:
                    // The output file gets a timestamped name in hotelmanager/camera on external
                    // storage, and its path is stored before the camera starts, because the camera
                    // writes to EXTRA_OUTPUT.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f_dir = new File(Environment.getExternalStorageDirectory(),
                            "hotelmanager" + File.separator + "camera");
                    if (!f_dir.exists()) {
                        f_dir.mkdirs();
                    }
                    File f = new File(f_dir, "tmp_img_" + String.valueOf(System.currentTimeMillis())
                            + ".jpg");
                    Uri uri = Uri.fromFile(f);
                    mCameraFile = f.getPath();
                    if (uri != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra("return-data", true);
                        intent.putExtra("orientation", 0);
                    }
                    startActivityForResult(intent, ACTIVITY_RESULT_CAREMA_CODE);
                    break;
                case R.id.btn_service_center_extra:
                    hideSoftInputFromWindow();
                    if (addview.getVisibility() == View.VISIBLE) {
                        addview.setVisibility(View.GONE);
                    } else {
                        addview.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edt_service_center_input:
                    // Tapping the input field schedules a scroll to the last adapter row, so the
                    // newest messages stay in view above the keyboard.
                    mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
                    setSelectionDelay();
                    break;
            }
        }
    };

    /**
     * Builds a pending picture message (status 0, already read) with a random UUID id and records
     * that id, so a later database reload does not mark it as failed.
     */
    private void addUserPic(String path) {
        ConsumerServiceMsgModel item = new ConsumerServiceMsgModel("user_image", path);
        item.setSendTime(TimeUtil.getNowYMDHMSString());
        item.setIsSended(0);
        item.setIsReaded(1);
        item.setMsgid(UUID.randomUUID().toString());
        mUploadingMsgIds.add(item.getMsgid());
        publishItem(item);
    }

    /**
     * Same as addUserPic but for a text message; both the input field's send action and the local
     * broadcast end here.
     */
    private void addUserText(String content) {
        ConsumerServiceMsgModel item = new ConsumerServiceMsgModel("user_text", content);
        item.setSendTime(TimeUtil.getNowYMDHMSString());
        item.setIsSended(0);
        item.setIsReaded(1);
        item.setMsgid(UUID.randomUUID().toString());
        mUploadingMsgIds.add(item.getMsgid());
        publishItem(item);
    }

    private void publishItem(ConsumerServiceMsgModel item) {
        // The selection is taken before the add, so it is the old last index; for example 5 rows
        // gives 4, while the new row becomes index 5.
        mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
        setSelectionDelay();
        // The item is shown, stored in the database and then passed to the adapter's
        // republishItem, in that order.
        mServiceCenterAdapter.add(item);
        ConsumerServiceDBUtil.insertConsumerServiceMsg(item);
        mServiceCenterAdapter.republishItem(item);
    }

    /** 消息读取任务 */
    private Runnable mConsumerServiceMsgReader = new Runnable() {
        @Override
        public void run() {
            GetNewMessageTask task = new GetNewMessageTask(getSelfContext(), mTimeLine);
            task.setShowDialog(false);
            task.addOnTaskFinishedListener(mMsgReaderListener);
            // 后台入库
            task.addOnTaskLoadingListener(mMsgReaderBackgroundListener);
            TaskManager.getInstance().executeTask(task);
        }
    };

    /**
     * removeCallbacks also drops a poll posted with a delay, so after this call exactly one run is
     * queued and it runs at once.
     */
    public void schduleMsgReader() {
        mHandler.removeCallbacks(mConsumerServiceMsgReader);
        mHandler.post(mConsumerServiceMsgReader);
    }

    /** 获取新消息任务监听 */
    private InnmallTask.OnTaskFinishedListener<ConsumerServiceMsgList> mMsgReaderListener = new InnmallTask.OnTaskFinishedListener<ConsumerServiceMsgList>() {

        @Override
        public void onTaskFinish(ConsumerServiceMsgList result, InnmallTask task, Exception e) {
            // Polling is scheduled again 10 s after an empty reply, or 10 s after the read-mark
            // task finishes. A null result or stat != 1 also schedules the next poll 10 s later.
            if (result == null || result.getStat() != 1) {
                // mIsRequestCanceled is set in onPause, so a reply that arrives after the pause
                // does not restart the loop.
                if (!mIsRequestCanceled) {
                    mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
                }
            }
            if (result != null) {
                if (result.getStat() == 1) {
                    // 成功
                    String timeline = result.getTimeline();
                    // The timeline is written to Preferences only when it is non-empty and differs
                    // from the stored one.
                    if (!TextUtils.isEmpty(timeline)) {
                        if (!timeline.equals(mTimeLine)) {
                            mTimeLine = timeline;
                            Preferences.saveString(getSelfContext(), "FIELD_TIMELINE", mTimeLine);
                        }
                    }

                    List<ConsumerServiceMsgModel> list = result.getMsgs();
                    if (list == null || list.isEmpty()) {
                        // An empty reply on an empty screen adds a local greeting; it is never
                        // stored in the database, so it does not reappear when the history is
                        // read.
                        if (mServiceCenterAdapter.isEmpty()) {
                            ConsumerServiceMsgModel item = new ConsumerServiceMsgModel("text", "您好，有问题请在这里反馈");
                            item.setSendTime(TimeUtil.getNowYMDHMSString());
                            item.setIsReaded(1);
                            item.setMsgid(UUID.randomUUID().toString());
                            mServiceCenterAdapter.add(item);

                            mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
                            setSelectionDelay();
                        }
                        if (!mIsRequestCanceled) {
                            mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
                        }
                        return;
                    }

                    // The ids are joined with a trailing comma, for example "a,b,", and that
                    // string goes to UpdateMessageTask with 0.
                    StringBuilder msgIds = new StringBuilder();
                    for (ConsumerServiceMsgModel csm : list) {
                        mServiceCenterAdapter.add(csm);
                        // 拼接已读取的msgid
                        msgIds.append(csm.getMsgid()).append(",");
                    }
                    mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
                    setSelectionDelay();
                    String str_msgIds = msgIds.toString();
                    if (!"".equals(str_msgIds)) {
                        UpdateMessageTask updateTask = new UpdateMessageTask(getSelfContext(), str_msgIds, 0);
                        updateTask.setShowDialog(false);
                        // For a non-empty reply the next poll waits for this task to finish and
                        // then runs 10 s later.
                        updateTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

                            @Override
                            public void onTaskFinish(BaseModel result, InnmallTask task, Exception e) {
                                // 再次执行消息拉取任务
                                if (!mIsRequestCanceled) {
                                    mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
                                }
                            }
                        });
                        TaskManager.getInstance().executeTask(updateTask);
                    }
                } else {
                    // 失败
                    MyToast.makeText(getSelfContext(), result.getMsg(), MyToast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Stores every message of a successful reply in the database as part of the task's loading
     * step; any exception there is caught and not passed on.
     */
    private InnmallTask.OnTaskLoadingListener<ConsumerServiceMsgList> mMsgReaderBackgroundListener = new InnmallTask.OnTaskLoadingListener<ConsumerServiceMsgList>() {
        @Override
        @SuppressWarnings("unused")
        public void onTaskLoading(ConsumerServiceMsgList result, InnmallTask task, Exception e) {
            try {
                if (result != null) {
                    if (result.getStat() == 1) {
                        List<ConsumerServiceMsgModel> list = result.getMsgs();
                        if (list != null) {
                            ConsumerServiceDBUtil.insertConsumerServiceMsg(list);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    @Override
    protected void onResume() {
        // The poll restarts only after a pause; on the first start, loadDataFromDB begins polling
        // instead.
        if (mIsFromPause) {
            mIsFromPause = false;
            mIsRequestCanceled = false;
            mHandler.post(mConsumerServiceMsgReader);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both flags are set and the queued poll is removed, so neither a pending run nor a reply
        // that arrives later keeps polling going while the screen is paused.
        mIsFromPause = true;
        mIsRequestCanceled = true;
        mHandler.removeCallbacks(mConsumerServiceMsgReader);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendMsgReceiver != null) {
            // Unregistered only when it was created, matching the registration in onCreate.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMsgReceiver);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // 以下帮助启动此Activity
    // /////////////////////////////////////////////////////////////////////////////////////

    /**
     * 启动页面
     *
     * @param context
     */
    public static final void launch(Context context) {
        // Opens the screen with no text to send.
        Intent intent = new Intent(context, ConsumerServiceActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    public static final void launch(Context context,String textToSend){
        Intent intent = new Intent(context, ConsumerServiceActivity.class);
        // The "textToSend" extra is read in onCreate and sent as a user message 500 ms after the
        // screen is first created.
        intent.putExtra("textToSend",textToSend);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

}
