/*
 * Offers a share chooser dialog and sends prepared text, links or images to the WeChat friend and
 * Moments options, Sina Weibo or SMS. Callers fill the public content fields, or call
 * initShareParam, optionally set the visible options through setItemShows, then call popupChooser.
 * The click listener maps the tapped row back to a channel through the position fields that
 * setItemShows computes. When popupChooser is asked to capture, it grabs the current screen and
 * caches it in a background task under captureFile; the Weibo branch later reads that cached file
 * as the image attachment.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareHelper {

	Context context;


	public String[] itemShows;
	public static final String WEIXIN="微信好友";
	public static final String WEIXIN_PYQ="微信朋友圈";
	public static final String SINA = "新浪微博";
	public static final String SMS = "短信";
	/**
	 * Default chooser order; it matches the default position fields below (0, 1, 2), and SINA_P
	 * starts at -1 so Weibo is not offered.
	 */
	public static final String items[] = { WEIXIN,WEIXIN_PYQ, SMS };

	public String SMSContent = "";

	private String MA_from;
	private String MA_target;
	private String shareContentString = "";
	/**
	 * 新浪微博分享
	 */

	public String SINAContent = "";
	public boolean SINAIMG=false;

	/**
	 * 微信通用
	 */
	public String WXContent = "";
	public byte[] WXThumbData = null;
	public String WXTitle = "";
	public String WXURl = "";

	/**
	 * 朋友圈分享内容，为空时使用微信内容
	 */
	public String WXPYQContent = "";
	/**
	 * 朋友圈分享标题，为空时使用微信标题
	 */
	public String WXPYQTitle = "";

	/**
	 * 朋友圈地址
	 */
	public String WXPYQURL = "";
	public Bitmap WXBitmap = null;
	public int WXTYPE = 0;

	public static final String captureFile = "capture.png";

	private static final String TAG = "ShareHelper";
	/**
	 * Row index of each channel in the shown list, or -1 when the channel is absent; a dialog row
	 * index is never negative, so -1 never matches a click.
	 */
	int WEIXIN_P=0;
	int WEIXIN_PYQ_P=1;
	int SINA_P=-1;
	int SMS_P=2;
	int EVERNOTE_P=4;
	public ShareHelper(Context context) {
		super();
		this.context = context;
	}
	public void setFrom(String from){
		this.MA_from=from;
	}




	/**
	 * Every position is reset to -1 first, so a channel missing from the new array can no longer
	 * be chosen. If a label appears twice, its later index wins. A label that matches no constant
	 * leaves a row that does nothing when tapped.
	 */
	public void setItemShows(String[] itemShows){
		this.itemShows=itemShows;
		EVERNOTE_P=-1;
		SMS_P=-1;
		SINA_P=-1;
		WEIXIN_PYQ_P=-1;
		WEIXIN_P=-1;
		for(int i=0;i<itemShows.length;i++){
			if(TextUtils.equals(WEIXIN,itemShows[i])){
				WEIXIN_P=i;
			}else if(TextUtils.equals(WEIXIN_PYQ,itemShows[i])){
				WEIXIN_PYQ_P=i;
			}else if(TextUtils.equals(SINA,itemShows[i])){
				SINA_P=i;
			}else if(TextUtils.equals(SMS,itemShows[i])){
				SMS_P=i;
			}
		}
	}
	/**
	 * A null bitmap leaves any earlier thumbnail data in place.
	 */
	public void buildThumbData(Bitmap bm) {
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
			WXThumbData = baos.toByteArray();
		}
	}

	/**
	 * 分享选择菜单
	 * 
	 */

	public void popupChooser(boolean capture) {
		this.SINAIMG=capture;
		// The capture runs before the dialog opens, so the cached screenshot can be stored while
		// the user is choosing.
		if (capture) {
			capture(context);
		}
		ShareDialog dialog = new ShareDialog(context);
		if(itemShows!=null){
			dialog.setItems(itemShows, new shareItemClick());
		}else{
			dialog.setItems(items, new shareItemClick());
		}

		dialog.show();
	}

	public void popupChooser() {
		popupChooser(false);
	}

	/**
	 * A null share leaves every field unchanged. Otherwise only the two WeChat options are shown,
	 * and WXTYPE 0 selects the link branch, with the app logo as its thumbnail.
	 */
	public void initShareParam(Share share) {
		if (share != null) {
			String[] items={WEIXIN,WEIXIN_PYQ};
			setItemShows(items);

			this.WXContent = share.weixin;
			this.WXTitle = share.weixin_title;
			this.WXTYPE = 0;
			this.WXURl = share.weixin_url;
			this.WXPYQContent = share.pengyouquan;
			this.WXPYQTitle = share.pengyouquan_title;
			this.WXPYQURL = share.pengyouquan_url;

			Bitmap bm = BitmapFactory.decodeResource(InnmallApp.getInstance().getResources(), R.drawable.logo);
			buildThumbData(bm);
		}
	}

	public static class OnShareEvent {

		public OnShareEvent(int errCode) {
			this.errCode = errCode;
		}

		public int errCode;

	}

	/**
	 * Only an Activity context has a window to grab. Any failure is logged and nothing is stored.
	 */
	public static void capture(Context context) {
		try {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
					Bitmap b = getActivityCapture(activity);
					if (b != null) {
						TaskManager.getInstance().executeTask(new StoreBitmapTask(activity, b));
					}
				}
			}
		} catch (Exception e) {
			Debug.error(TAG, e.toString());
		}
	}
	public static Bitmap capture(View view) {
		return capture(view, 560);
	}
	/**
	 * Scales the view's drawing cache down to width w2, keeping the aspect ratio; narrower views
	 * are copied at full size. Example: 1080x1920 with w2 560 gives height (int)(560/1080*1920) =
	 * 995, so the scale factors are 560/1080 and 995/1920. Returns null for a null view, an empty
	 * cache or any exception.
	 */
	public static Bitmap capture(View view, float w2) {
		Bitmap bitmap = null;
		if (view != null) {
			try {
				view.setDrawingCacheEnabled(true);
				view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				view.buildDrawingCache();
				final Bitmap b1 = view.getDrawingCache();
				if (b1 != null) {
					int width1 = b1.getWidth(); // get width
					int height1 = b1.getHeight(); // get height
					float width2 = width1; // compress to width
					float height2 = height1; // compress to height
					if (width1 > w2) {
						width2 = w2;
						height2 = (int) (w2 / width1 * height1);
					} else {
						width2 = width1;
						height2 = height1;
					}

					float scaleWidth = width2 / width1;
					float scaleHeight = height2 / height1;

					Matrix m = new Matrix();
					m.postScale(scaleWidth, scaleHeight);
					bitmap = Bitmap.createBitmap(b1, 0, 0, width1, height1, m, false);

				}
			} catch (Exception e) {
				Debug.error(TAG + "-getActivityCapture()", e.toString());
			}
		}
		return bitmap;
	}

	public static Bitmap getActivityCapture(Activity activity) {
		return getActivityCapture(activity, 560);
	}

	/**
	 * 截取当前界面（去掉状态栏），宽度超过w2时等比缩小
	 */
	public static Bitmap getActivityCapture(Activity activity, float w2) {
		Bitmap bitmap = null;
		if (activity != null) {
			try {
				if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
					View view = activity.getWindow().getDecorView();
					view.setDrawingCacheEnabled(true);
					view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					view.buildDrawingCache();
					final Bitmap b1 = view.getDrawingCache();
					if (b1 != null) {
						Rect frame = new Rect();
						activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;
						int width1 = b1.getWidth();
						int height1 = b1.getHeight() - statusBarHeight;
						float width2 = width1;
						float height2 = height1;
						if (width1 > w2) {
							width2 = w2;
							height2 = (int) (w2 / width1 * height1);
						}

						Matrix m = new Matrix();
						m.postScale(width2 / width1, height2 / height1);
						bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight, width1, height1, m, false);
					}
				}
			} catch (Exception e) {
				Debug.error(TAG + "-getActivityCapture()", e.toString());
			}
		}
		return bitmap;
	}

	/** 保存方法 */
	public static void storeBitmap(Context context, Bitmap bitmap) {
		storeBitmap(context, bitmap, 100);
	}

	/**
	 * The bitmap is put into the app image cache under captureFile, replacing the previous capture
	 * that the Weibo branch reads. A failure is only logged.
	 */
	public static void storeBitmap(Context context, Bitmap bitmap, int qulity) {
		try {
			InnmallApp.getInstance().getImageCache().put(captureFile, bitmap);
		} catch (Exception e) {
			Debug.log("SharePrepareTask-storeBitmap", e.toString());
		}
	}

	public static class StoreBitmapTask extends InnmallTask<Void> {

		Bitmap b;
		Context activity;

		public StoreBitmapTask(Context activity, Bitmap bitmap) {
			super(activity, "准备分享");
			setShowDialog(false);
			b = bitmap;
			this.activity = activity;
		}

		@Override
		protected Void onTaskLoading() throws Exception {
			ShareHelper.storeBitmap(activity, b);
			try {
				b.recycle();
			} catch (Exception e) {
				Debug.log("SharePrepareTask -- recycle bitmap", e.toString());
			}
			return null;
		}

	}

	/***
	 * 分享item点击事件对应的监听
	 */
	class shareItemClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Each branch logs an analytics event with the source set by setFrom, then starts its
			// channel.
			if (which == SINA_P) {
				MA.onEvent("share", MA.createMap("sharesource", MA_from, "shareposition", SINA));
				Uri imageUri = null;
				try {
					// If the cache path lookup fails, imageUri stays null and the share falls back
					// to plain text.
					imageUri = Uri.fromFile(new File(InnmallApp.getInstance().getImageCache().getAbsPath(captureFile)));
				} catch (Exception e) {
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				if (SINAIMG && imageUri != null) {
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				} else {
					intent.setType("text/plain");
				}
				// 分享到微博
				intent.setPackage("com.sina.weibo");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, SINAContent);
				// The new-task flag lets the activity start even when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MyToast.makeText(context, "您还没有安装新浪微博~", MyToast.LENGTH_LONG).show();
				}

			} else if (which == SMS_P) {
				MA.onEvent("share", MA.createMap("sharesource", MA_from, "shareposition", SMS));
				// The smsto: URI has no recipient, so the user picks one in the SMS app; the text
				// goes in the sms_body extra.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", SMSContent);
				try {
					context.startActivity(it);
				} catch (Exception e) {
					Debug.error("分享", "调用短信功能失败。" + e);
				}
				
			} else if (which ==WEIXIN_P) {
				MA.onEvent("share", MA.createMap("sharesource", MA_from, "shareposition", "微信"));
				// WXTYPE 0 sends a link and needs a non-empty URL. Type 1 sends the text and needs
				// non-empty content. Type 2 sends WXBitmap. Any other case sends nothing. Tracking
				// parameters are appended with ? or &, depending on whether the URL already has a
				// query, for example ...?p=Android&v=...&u=....
				if (WXTYPE == 0 && !TextUtils.isEmpty(WXURl)) {
					StringBuilder u = new StringBuilder(WXURl);
					if (!WXURl.contains("?")) {
						u.append("?p=");
					} else {
						u.append("&p=");
					}
					u.append("Android");
					u.append("&v=").append(Constants.CLIENT_VERSION);
					u.append("&u=").append(Constants.uid);
					Debug.log(TAG, "WXUrl:" + u);
					WeixinManager.send(context, WXContent, WXTitle, WXThumbData, u.toString(), 0);
				} else if (WXTYPE == 1 && !TextUtils.isEmpty(WXContent)) {
					WeixinManager.sendTextMsg(context, WXContent, 0);
				} else if (WXTYPE == 2) {
					WeixinManager.sendImgMsg(context, WXBitmap, 0);
				}
			} else if (which == WEIXIN_PYQ_P) {
				MA.onEvent("share", MA.createMap("sharesource", MA_from, "shareposition", "朋友圈"));
				// Each empty Moments field falls back to the matching friend-share field, so a
				// caller can fill only the WX fields.
				String url = WXPYQURL;
				if(TextUtils.isEmpty(url)){
					url=WXURl;
				}
				String content=WXPYQContent;
				if(TextUtils.isEmpty(content)){
					content=WXContent;
				}
				String title=WXPYQTitle;
				if(TextUtils.isEmpty(title)){
					title=WXTitle;
				}
				if (WXTYPE == 0 && !TextUtils.isEmpty(url)) {
					StringBuilder u = new StringBuilder(url);
					if (!url.contains("?")) {
						u.append("?p=");
					} else {
						u.append("&p=");
					}
					u.append("Android");
					u.append("&v=").append(Constants.CLIENT_VERSION);
					u.append("&u=").append(Constants.uid);
					Debug.log(TAG, "WXUrl:" + u);
					// This branch passes 1 as the last argument to WeixinManager, where the friend
					// branch passes 0; the content is otherwise built the same way.
					WeixinManager.send(context, content, title, WXThumbData, u.toString(), 1);
				} else if (WXTYPE == 1 && !TextUtils.isEmpty(content)) {
					WeixinManager.sendTextMsg(context, content, 1);
				} else if (WXTYPE == 2) {
					WeixinManager.sendImgMsg(context, WXBitmap, 1);
				}
			}

			// The dialog is dismissed after every click, including a row that matches no channel.
			dialog.dismiss();
		}

	};

}
