/*
 * Fetches a verification image over HTTP and shows it, with a spinner while loading and a prompt
 * when no usable image comes back. setAction stores the action name and optional query, looks up
 * the child views, registers a click handler and starts the first request; update, also run on
 * every click, starts another. startRequest builds an HttpTask from the action name, type and
 * query and hands it to TaskManager. refreshPasscodeEvent then decodes the "vcodeImage" bytes into
 * a bitmap and, on success, passes the "vcode" string to the listener. Each request also builds a
 * text trace in _overflowLog, which is handed to sendLog.
 */
package com.selvavik.hotel.webhacker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.HttpTask;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PasscodeView extends LinearLayout {
	private final static String TAG = "GTGJ_PasscodeView";
	private static final boolean SEND_LOG = false;
	/**
	 * Passed to HttpTask.createInstance on every request, so set it before setAction, which can
	 * start a request at once.
	 */
	int type;
	private TextView prompt;
	private ProgressBar progress;
	private ImageView image;
	private String _actionName;
	/**
	 * May be null; it is only added to the task when it has at least one entry.
	 */
	private Map<String, Object> _query;
	/**
	 * Replaced at the start of each request, then appended to by the result listener.
	 */
	private StringBuffer _overflowLog;
	private long _startRequestTime;
	private OnPasscodeListener mOnPasscodeListener;

	public interface OnPasscodeListener {
		public void OnFetchFinish(boolean success, String code);
	}

	public PasscodeView(Context context) {
		super(context);
		init();
	}

	public PasscodeView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	private void init() {
		// Inflated with attachToRoot false and added by hand; the child views are looked up later
		// in initUI, so update must not run before setAction.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.passcode_component, this, false);
		addView(view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setOnPasscodeListener(OnPasscodeListener onPasscodeListener) {
		this.mOnPasscodeListener = onPasscodeListener;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAction(String action) {
		setAction(action, null);
	}

	public void setAction(String action, Map<String, Object> query) {
		_query = query;
		_actionName = action;

		initUI();
	}

	public void update() {
		progress.setVisibility(VISIBLE);
		prompt.setVisibility(GONE);
		startRequest();
	}

	private void initUI() {
		prompt = (TextView) findViewById(R.id.prompt);
		progress = (ProgressBar) findViewById(R.id.progress);
		image = (ImageView) findViewById(R.id.image);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}
		});

		// With an empty action nothing is requested, but the views and the click handler are still
		// set up.
		if (TextUtils.isEmpty(_actionName)) {
			Log.e(TAG, "action name is null or empty.");
		} else {
			startRequest();
		}
	}

	private void startRequest() {
		_overflowLog = new StringBuffer();
		_overflowLog.append("=== START REQUEST ===\n");
		_overflowLog.append(String.format("ACTION:%s\n", _actionName));
		_startRequestTime = System.currentTimeMillis();

		HttpTask task = HttpTask.createInstance(getContext(), _actionName, type);
		// Loading is shown by this view's own ProgressBar, made visible in update.
		task.setShowDialog(false);
		if (_query != null && _query.size() > 0) {
			task.addTaskQuery(_query);
		}
		task.setOnFinishedListener(refreshPasscodeEvent);
		TaskManager.getInstance().executeTask(task);
	}

	private HttpTask.OnFinishedListener refreshPasscodeEvent = new HttpTask.OnFinishedListener() {

		@Override
		public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
			progress.setVisibility(GONE);
			image.setVisibility(GONE);
			try {
				// Whole seconds through integer division: 2500 ms gives 2.
				long dur = (System.currentTimeMillis() - _startRequestTime) / 1000;
				_overflowLog.append("=== END REQUEST ===\n");
				_overflowLog.append(String.format("DURATION:%s\n", String.valueOf(dur)));
				if (result == null || !result.containsKey("vcodeImage")) {
					if (result != null) {
						Set<Entry<String, Object>> entrySet = result.entrySet();
						for (Entry<String, Object> entry : entrySet) {
							_overflowLog.append(String.format("KEY:%s\nVALUE:%s", entry.getKey(), entry.getValue()));
						}
					}
					_overflowLog.append("result is null or no passcodeImage response.");
					sendLog(_overflowLog.toString());
					prompt.setVisibility(VISIBLE);
				} else {
					// A value that is not a byte[] throws here; the empty catch swallows it, and
					// the instanceof check below then skips decoding.
					byte[] bytes = (byte[]) result.get("vcodeImage");
					if (bytes == null || bytes.length <= 0) {
						_overflowLog.append("image bytes is null or empyt.");
						sendLog(_overflowLog.toString());
						prompt.setVisibility(VISIBLE);
					}
				}
			} catch (Exception e) {
			}

			if (result != null && result.containsKey("vcodeImage")) {
				try {
					Object obj = result.get("vcodeImage");
					if (obj != null && obj instanceof byte[]) {
						// BitmapFactory returns null when the bytes are not a decodable image,
						// which is handled by the branch below.
						Bitmap bmp = BitmapFactory.decodeByteArray((byte[]) obj, 0, ((byte[]) obj).length);
						if (bmp == null) {
							_overflowLog.append("bmp is null");
							sendLog(_overflowLog.toString());
							prompt.setVisibility(VISIBLE);
						} else {
							// The listener is called without a null check, so one must be set
							// before a successful response arrives.
							mOnPasscodeListener.OnFetchFinish(true, Util.getStrInMap(result, "vcode"));
							_overflowLog.append("bmp is not null");
							sendLog(_overflowLog.toString());
							image.setVisibility(VISIBLE);
						}
						// Runs for a null bitmap as well, which clears the image.
						image.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The listener hears of failure only through an exception; a missing key or a
					// null bitmap only shows the prompt.
					mOnPasscodeListener.OnFetchFinish(false, null);
				}
			} else {
				Log.d(TAG, "no passcode source return.");
			}
		}
	};

	// Log upload is disabled; the collected log is discarded.
	private void sendLog(String log) {
		return;
	}
}
