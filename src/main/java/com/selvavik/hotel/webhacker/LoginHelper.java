/*
 * Runs hotel-site logins through HttpTask. An automatic "login" task runs first; if it fails and
 * the call is not silent, a "loginwithui" task follows. The first login overload posts this work
 * through InnmallApp, reports into an HttpTaskLoginBuck, and can block the caller on a shared lock
 * until a listener marks the run done. The other overloads do not block and report through
 * OnLoginFinish. Success always means a RESULT_OK code plus a Key.Common.logintype entry in the
 * result map.
 */
package com.selvavik.hotel.webhacker;

import android.app.Activity;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LoginHelper {

	/**
	 * Set by cancelAndClear. A failed automatic login in the blocking overload then skips the UI
	 * fallback and only releases the waiter.
	 */
	boolean canceled;
	
	/**
	 * Holds the task started by the most recent blocking login call. The non-blocking overload
	 * uses its own local task, which cancelAndClear cannot reach.
	 */
	HttpTask autoLoginTask;

	/**
	 * Owner task supplied at construction. If it has been cancelled, a failed automatic login does
	 * not start the UI fallback.
	 */
	HttpTask task;
	
	private int type;
	
	private HashMap<String, Object> params;

	private Activity context;
	
	/**
	 * When true, the blocking login waits on lock, which every constructor call creates.
	 */
	boolean needLock;
	
	Object lock;
	
	public LoginHelper(Activity context,int type) {
		this(context, type, null, false, null);
	}
	
	public LoginHelper(Activity context, int type, HashMap<String, Object> params,boolean needLock,HttpTask task) {
		super();
		this.type = type;
		this.context = context;
		this.params = params;
		this.needLock = needLock;
		this.lock = new Object();
		this.task = task;
	}
	
	/**
	 * Delegates to the WebSession for this helper's context and type.
	 */
	public boolean isLogin(String logintype) {
		return WebSession.getInstance(context, type).isLogin(logintype);
		
	}

	/**
	 * Builds and starts the automatic task inside a Runnable passed to
	 * InnmallApp.getInstance().post. When needLock is set, it then waits on lock until a listener
	 * sets done[0]. buck is an out-parameter: automatic success sets resultCode to 1 (not the
	 * task's code) and sets logintype; a silent or cancelled failure leaves it untouched; the UI
	 * fallback copies its own resultCode. parentTask must be non-null whenever the fallback can
	 * run, because its dialog is reused.
	 */
	public void login(final HttpTask parentTask, final boolean silence,final HttpTaskLoginBuck buck) {
		boolean taskRun = true;
		// A one-element array, so the anonymous listeners can write the flag that this method's
		// wait loop reads.
		final boolean[] done = new boolean[1];
		InnmallApp.getInstance().post(new Runnable() {
			@Override
			public void run() {
				autoLoginTask = HttpTask.createInstance(context, "正在登录..", "login", type);
				// The capacity of 3 is only a sizing hint. When params are present, they are
				// copied into this new map.
				HashMap<String, Object> loginParam = new HashMap<String, Object>(3);
				if(params != null){
					loginParam.putAll(params);
				}
				autoLoginTask.setShowDialog(false);
				autoLoginTask.setSilence(silence);
				autoLoginTask.setNeverShowDialog(true);
				autoLoginTask.setNeedDissmissDialog(false);
				autoLoginTask.addTaskQuery(loginParam);
				autoLoginTask.setMode(1);
				autoLoginTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
					
					@Override
					public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
						
						//登陆成功
						if (resultCode == HttpTask.RESULT_OK && result != null && result.containsKey(Key.Common.logintype)) {
							buck.resultCode = 1;
							buck.logintype = result.get(Key.Common.logintype).toString();
							// Every listener exit repeats this release. A path that skipped it
							// would leave the waiting caller blocked forever.
							if(needLock && lock != null){
								synchronized (lock) {
									done[0] = true;
									lock.notifyAll();
								}
							}
						} 
						//失败
						else {
							//静默登陆错误的情况下退出
							if (silence || canceled) {
								if(needLock && lock != null){
									synchronized (lock) {
										done[0] = true;
										lock.notifyAll();
									}
								}
							} 
							else {
								//静默登陆失败，提示去UI登陆
								if(LoginHelper.this.task == null || !LoginHelper.this.task.isCancelled()){
									MyToast.makeText(context, "请先登录~", MyToast.LENGTH_LONG).show();
									//UI登陆
									HttpTask loginTask = HttpTask.createInstance(context, "loginwithui",type);
									// Takes the helper's params directly, not the copy made for
									// the automatic task, and reuses parentTask's dialog.
									loginTask.putAllParameter(params);
									loginTask.setDialog(parentTask.getDialog());
									loginTask.setNeedDissmissDialog(false);
									loginTask.setNeverShowDialog(true);
									loginTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
										@Override
										public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
											buck.resultCode = resultCode;
											if (resultCode == HttpTask.RESULT_OK && result != null && result.containsKey(Key.Common.logintype)) {
												buck.logintype = result.get(Key.Common.logintype).toString();
												// In the blocking overload, only this fallback path
												// records HAVE_LOGINED_ONCE; an automatic success
												// above does not.
												WebSession.getInstance(InnmallApp.getInstance(), type).setLocalValue(Constants.HAVE_LOGINED_ONCE, "true");
											}
											if(needLock && lock != null){
												synchronized (lock) {
													done[0] = true;
													lock.notifyAll();
												}
											}
										}
									});
									TaskManager.getInstance().executeTask(loginTask);
								}
								else{
									if(needLock && lock != null){
										synchronized (lock) {
											done[0] = true;
											lock.notifyAll();
										}
									}
								}
							}
						}
					}
				});
				TaskManager.getInstance().executeTask(autoLoginTask);
			}

		});

		if(taskRun){
			if(needLock && lock != null){
				try {
					synchronized (lock) {
						// An interrupt ends the wait early and its status is restored. buck may still be
						// unset.
						while (!done[0]) {
							lock.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static interface OnLoginFinish {
		void onLoginFinish(InnmallTask task, Map<String, Object> result, boolean success, String resultMsg);
	}

	/**
	 * Equivalent to the six-argument overload with bindcard true, silence false and showDialog
	 * true.
	 */
	public void login(final HashMap<String, Object> params, final OnLoginFinish onLoginFinish, CustomProgressDialog dialog) {
		login(params, onLoginFinish, dialog, true);
	}

	public void login(final HashMap<String, Object> params, final OnLoginFinish onLoginFinish, CustomProgressDialog dialog, boolean bindcard) {
		login(params, onLoginFinish, dialog, bindcard, false, true);
	}

	/**
	 * Non-blocking variant. A success from either attempt stores HAVE_LOGINED_ONCE as "true" and
	 * reports true with the task that succeeded. A silent failure reports false with the automatic
	 * task's result. A non-silent failure hands over to the UI task, and that task's outcome is
	 * reported instead.
	 */
	public void login(final HashMap<String, Object> params, final OnLoginFinish onLoginFinish, CustomProgressDialog dialog, boolean bindcard,boolean silence ,boolean showDialog) {
		final HttpTask autoLoginTask = HttpTask.createInstance(context, "正在登录..", "login", type);
		autoLoginTask.setNeedDissmissDialog(false);
		autoLoginTask.setShowDialog(showDialog);
		autoLoginTask.setDialog(dialog);
		HashMap<String, Object> loginParam = new HashMap<String, Object>(3);
		if (params != null) {
			loginParam.putAll(params);
		}
		autoLoginTask.setSilence(silence);
		autoLoginTask.setMode(1);
		autoLoginTask.addTaskQuery(loginParam);
		autoLoginTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {

			@Override
			public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
				// 登陆成功
				if (resultCode == HttpTask.RESULT_OK && result != null && result.containsKey(Key.Common.logintype)) {
					WebSession.getInstance(InnmallApp.getInstance(), type).setLocalValue(Constants.HAVE_LOGINED_ONCE, "true");
					if (onLoginFinish != null) {
						onLoginFinish.onLoginFinish(autoLoginTask, result, true, resultMsg);
					}
				}
				// 失败
				else {
					// 静默登陆错误的情况下退出
					if (silence) {
						if (onLoginFinish != null) {
							onLoginFinish.onLoginFinish(autoLoginTask, result, false, resultMsg);
						}
					} else {
						// UI登陆
						HttpTask loginTask = HttpTask.createInstance(context, "loginwithui", type);
						if (params != null) {
							loginTask.addTaskQuery(params);
						}
						// task here is the finished automatic task passed to the listener, so the
						// UI attempt reuses whatever dialog that task was given.
						loginTask.setDialog(task.getDialog());
						loginTask.setShowDialog(showDialog);
						loginTask.setNeedDissmissDialog(false);
						loginTask.setSilence(silence);
						loginTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
							@Override
							public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
								if (resultCode == HttpTask.RESULT_OK && result != null && result.containsKey(Key.Common.logintype)) {
									WebSession.getInstance(InnmallApp.getInstance(), type).setLocalValue(Constants.HAVE_LOGINED_ONCE, "true");
									if (onLoginFinish != null) {
										onLoginFinish.onLoginFinish(loginTask, result, true, resultMsg);
									}
								} else {
									if (onLoginFinish != null) {
										onLoginFinish.onLoginFinish(loginTask, result, false, resultMsg);
									}
								}
							}
						});
						TaskManager.getInstance().executeTask(loginTask);
					}
				}
			}
		});
		TaskManager.getInstance().executeTask(autoLoginTask);
	}

	/**
	 * Only the task from the latest blocking login is cancelled. Any exception is swallowed,
	 * including the NullPointerException thrown when no such login has run.
	 */
	public void cancelAndClear() {
		canceled = true;
		try{
			autoLoginTask.cancelAndClear();
		}catch(Exception e){
		}
	}

	/**
	 * Starts a BindHotelCardTask for this helper's brand group. With uilogin set, a result with
	 * stat 1 clears the stored hotel data and the brand's cached detail rooms, then posts
	 * HotelUILoginEvent.
	 */
	private void bindCard(boolean uilogin) {
		BindHotelCardTask task = new BindHotelCardTask(InnmallApp.getInstance(), TypeUtils.typeToHotelGroup(type));
		task.setShowDialog(false);
		
		if(uilogin){
			task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<HotelCard>() {
				@Override
				public void onTaskLoading(HotelCard hotelCard, InnmallTask task, Exception exception) {
					if (hotelCard != null && hotelCard.getStat() == 1) {
						InnmallDB.getInstance(InnmallApp.getInstance()).deleteHotelData();
						HotelDetailDBUtil.clearHotelDetailRoomsByBrand(hotelCard.getBrandType());
						//绑定卡成功，通知UI登陆
						HotelUILoginEvent event = new HotelUILoginEvent();
						event.brandtype = TypeUtils.typeToHotelGroup(type);
						EventBus.getDefault().post(event);
					} 
				}
			});
		}
		
		
		TaskManager.getInstance().executeTask(task);
	}
	
	
	/**
	 * Posted by bindCard with the brand group from TypeUtils.typeToHotelGroup.
	 */
	public static class HotelUILoginEvent{
		public String brandtype;
	}
	
	/**
	 * Filled by the blocking login. It is complete on return only when needLock is set and the
	 * wait was not interrupted; otherwise the listeners fill it whenever they run.
	 */
	public static class HttpTaskLoginBuck{
		public int resultCode;
		public String logintype;
	}
}
