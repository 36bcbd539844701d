/*
 * Downloads a new APK from a given URL into external storage and launches the system installer,
 * while showing progress on the calling activity. The constructor looks up a ProgressBar, a
 * percentage TextView and a sliding image in the activity's layout, so that layout must contain
 * all three. check() starts a background thread that clears the cache folder and streams the file,
 * posting UPDATA messages to the handler. The handler updates the bar and text on the UI thread
 * and, on the first message, starts a second thread whose HIGH_LIGHT ticks slide the image. The
 * static isUpdate and isClose flags are shared by all instances.
 */
package com.garmevex.jjzx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAPK {
	private static final String TAG = "AutoUpdate";

	/**
	 * Message codes for handler: UPDATA carries progress, APK_ERROR reports a failed download, and
	 * HIGH_LIGHT is an animation tick.
	 */
	private static final int UPDATA = 1;

	private static final int APK_ERROR = 2;

	private static final int HIGH_LIGHT = 0;

	/**
	 * When true, the download loop stops at its next chunk and the highlight loop ends; it is also
	 * set after a failed download.
	 */
	public static boolean isClose = false;

	public Activity activity = null;

	public int versionCode = 0;

	public String versionName = "";

	/**
	 * True while a download started by check() is running; cleared on failure, on missing network,
	 * or when the installer is launched.
	 */
	public static boolean isUpdate = false;

	/**
	 * Byte counts written by the download thread and read by the handler to compute progress.
	 */
	private long totalLength;

	private long length;

	private String cacheFilePath;

	private ProgressBar pb;

	private TextView num;

	private ImageView img;

	private String fileNa = "";

	private DisplayMetrics displayMetrics;

	/**
	 * Ensures showHighLight starts only one animation thread per instance.
	 */
	private boolean isRun = false;

	/**
	 * Last connected type seen by checkNetworkInfo; -1 until one is connected.
	 */
	private int preNetType = -1;

	public String strURL;

	/**
	 * Created with the constructing thread's Looper, so UpdateAPK must be built on the UI thread
	 * for the view updates below to run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String prTxt = "";
			if (msg.what == UPDATA) {
				pb.setProgress((int) (length * 100 / totalLength));

				// Units follow size. For a 5,242,880-byte file with 716,800 bytes done, 700 KB is
				// not above 1000, so the text reads "700.00KB/5.00MB". Once more than 1000 KB is
				// done, both sides are shown in MB, and files of up to 1000 KB show KB/KB.
				if (totalLength / 1024f > 1000) {
					if (length / 1024f > 1000) {
						prTxt = String.format("%1$04.2f", length
								/ (1024f * 1024f))
								+ "MB/"
								+ String.format("%1$04.2f", totalLength
										/ (1024f * 1024f))
								+ "MB";
					} else {
						prTxt = String.format("%1$04.2f", length / (1024f))
								+ "KB/"
								+ String.format("%1$04.2f", totalLength
										/ (1024f * 1024f)) + "MB";
					}
				} else {
					prTxt = String.format("%1$04.2f", length / (1024f)) + "KB/"
							+ String.format("%1$04.2f", totalLength / (1024f))
							+ "KB";
				}
				// Integer percentage, for example 716800 * 100 / 5242880 = 13.
				num.setText(length * 100 / totalLength + "%  \n" + prTxt);
				if (!isRun) {
					showHighLight();
					isRun = true;
				}
			} else if (msg.what == HIGH_LIGHT) {
				setDispay();
				// Each tick also checks connectivity, so losing the connection mid-download brings
				// up the notice dialog.
				if (!isNetworkAvailable(activity)){
					showNote();
				}
			} else if (msg.what == APK_ERROR) {
				// Dialog ids used here and in showNote are resolved by the host activity's dialog
				// creation.
				activity.showDialog(5);
			}
		}
	};

	public UpdateAPK(Activity activity, String mURL) {
		super();
		this.activity = activity;
		pb = (ProgressBar) activity.findViewById(R.id.progress);
		num = (TextView) activity.findViewById(R.id.progressNum);
		img = (ImageView) activity.findViewById(R.id.img);
		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(
				displayMetrics);
		this.strURL = mURL;
		cacheFilePath = Environment.getExternalStorageDirectory()
				+ "/jjzx/apk/";
		// The image is placed by AbsoluteLayout coordinates, so its parent must be an
		// AbsoluteLayout. It starts half a screen width off the left edge.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) img.getLayoutParams();
		// 设置初始位置
		lp.x = -displayMetrics.widthPixels / 2;
		img.setLayoutParams(lp);
	}

	/**
	 * 检查更新
	 */
	public void check() {
		// 当前网络连接
		if (!isNetworkAvailable(activity)) {
			showNote();
		} else {
			// Set before the thread starts, so it is already true when check() returns.
			isUpdate = true;
			downloadTheFile(strURL);

		}
	}

	/**
	 * 网络检查
	 * 
	 * @param ctx
	 *            context上下文
	 * @return boolean true=有效;
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean isAvailable = false;

		try {
			ConnectivityManager manager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// Requires a connected network, not one still connecting; any failure to query counts
			// as no network.
			if (networkInfo != null && networkInfo.isConnected()) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAvailable;
	}

	/**
	 * 从服务器下载新版本的安装文件并通知安装
	 * 
	 * @param strPath
	 */
	private void downloadTheFile(final String strPath) {
		// 取得文件名
		fileNa = strURL.substring(strURL.lastIndexOf("/") + 1, strURL.length());

		// fileNa is the text after the last '/' in strURL; for example, "a/b/new.apk" gives
		// "new.apk". check() passes strURL as strPath, so the name matches the file downloaded.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Clearing first leaves only the new APK in the cache folder. An exception
						// in either step ends the update and shows the error dialog through the
						// handler.
						deleteAllFile(cacheFilePath);// 删除缓存apk
						doDownloadTheFile(strPath);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						isUpdate = false;
						isClose = true;
						handler.sendEmptyMessage(APK_ERROR);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			this.showNote();
		}
	}

	/**
	 * 下载文件并打开
	 * 
	 * @param strPath
	 * @throws Exception
	 */
	private void doDownloadTheFile(String strPath) throws Exception {
		URL myURL;

		// 检查网络连接地址
		if (URLUtil.isNetworkUrl(strPath)) {
			// Clears any earlier stop request before streaming starts.
			isClose = false;
			myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			totalLength = conn.getContentLength();

			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			File path = new File(cacheFilePath);
			if (!path.exists()) {
				path.mkdirs();
			}
			File myTempFile = new File(cacheFilePath + fileNa);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(myTempFile);
				byte buf[] = new byte[1024];
				do {
					// 循环读取
					int numread = is.read(buf);
					// read returns -1 at end of stream, which ends the loop.
					if (numread <= 0) {
						break;
					}

					// Checked after a chunk is read but before it is written, so a stop leaves a
					// partial file and skips the installer.
					if (isClose) {
						is.close();
						return;
					}

					fos.write(buf, 0, numread);
					// Progress comes from the file's size on disk rather than from a running sum
					// of numread.
					length = myTempFile.length();
					// getContentLength() gives -1 when the server sends no length. Raising
					// totalLength to the bytes written keeps it at least as large as length, so
					// the handler's division is never by zero or a negative and the percentage
					// never exceeds 100.
					if (totalLength < length) {
						totalLength = length;
					}
					// One UI message per chunk read, each chunk being up to 1024 bytes.
					handler.sendMessage(handler.obtainMessage(UPDATA));

				} while (true);
			} catch (Exception e) {
				// Closes the input and rethrows so the thread's catch reports the failure; fos is
				// closed in finally either way.
				is.close();
				throw e;
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
			// 打开文件进行安装
			openFile(myTempFile);

			// The installer is launched before the input stream is closed; errors on close are
			// only logged.
			try {
				is.close();
			} catch (final Exception ex) {
				Log.e(TAG, "getDataSource() error: " + ex.getMessage(), ex);
			}
		} else {
			handler.sendEmptyMessage(APK_ERROR);
		}
	}

	/**
	 * 安装文件
	 * 
	 * @param f
	 */
	private void openFile(File f) {
		// 返回启动画面
		activity.startActivity(new Intent(activity, SplashScreen.class));
		// Uri.fromFile gives a file URI to the APK, and FLAG_ACTIVITY_NEW_TASK runs the installer
		// in its own task; this activity is finished afterwards.
		Intent intent = new Intent();
		// 设置flag
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 获取文件file的MIME类型
		String type = getMIMEType(f);
		// 设置intent的file与MIME类型
		intent.setDataAndType(Uri.fromFile(f), type);
		// 跳转
		activity.startActivity(intent);
		// Marks the download as finished once the installer has been handed the file.
		isUpdate = false;
		activity.finish();
	}

	/**
	 * 获取文件类型
	 * 
	 * @param f
	 * @return
	 */
	private String getMIMEType(File f) {
		// Every file gets the APK MIME type, so the system picks the package installer to open it.
		String type = "application/vnd.android.package-archive";
		return type;
	}

	/**
	 * 删除缓存
	 */
	public static void deleteAllFile(final String filePath) {
		try {
			File allFiles = new File(filePath); // 声明目录
			if (allFiles.exists()) {
				File[] file = allFiles.listFiles(); // 列出所有文件
				// Only regular files are removed and subfolders stay; if listing fails, the empty
				// catch absorbs the error.
				for (int i = 0; i < allFiles.listFiles().length; i++) {
					if (file[i].isFile()) {
						file[i].delete(); // 删除文件
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取SD Card free space size
	 */
	public long getSDSize() {
		// 新版本更新前清空缓存文件
		UpdateAPK.deleteAllFile(cacheFilePath);

		// 获取SD卡路径
		String path = null;
		// -1 means external storage is not mounted.
		long freeSize = -1;
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			path = android.os.Environment.getExternalStorageDirectory()
					.getPath();
			StatFs statfs = new StatFs(path);
			// 获取SD卡上每个block的SIZE
			long nBlocSize = statfs.getBlockSize();
			// 获取可供程序使用的Block数量
			long nAvailaBlock = statfs.getAvailableBlocks();
			// Free bytes available to the app; for example, 100,000 blocks of 4096 bytes gives
			// 409,600,000.
			freeSize = nAvailaBlock * nBlocSize;
		}
		return freeSize;// 单位是byte free space
	}

	/**
	 * 进度条滚动设定
	 */
	private void setDispay() {
		// Runs on every HIGH_LIGHT tick and moves the image one pixel right. Once x passes the
		// filled part of the bar minus the image width, it jumps back to -width; for a 400 px bar
		// at 50% with a 40 px image, that happens when x exceeds 160.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) img.getLayoutParams();
		// 更新位置
		++lp.x;
		if (lp.x < -img.getWidth()) {
			lp.x = -img.getWidth();
		} else if (lp.x > pb.getWidth() * (pb.getProgress()) / 100
				- img.getWidth()) {
			lp.x = -img.getWidth();
		}
		img.setLayoutParams(lp);
	}

	/**
	 * 进度条滚动启动
	 */
	public void showHighLight() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops until the bar is full or isClose is set. The 10 ms sleep limits ticks to
				// roughly 100 per second, which sets the slide speed.
				while (pb.getProgress() < pb.getMax() && !isClose) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(HIGH_LIGHT);
				}
			}
		});
		t.start();
	}

	/**
	 * 网络断开提示
	 */
	private void showNote() {

		// Ends the update state before the host activity shows its no-network dialog.
		isUpdate = false;
		activity.showDialog(3);
	}

	/**
	 * 检查网络连接变更
	 */
	private boolean checkNetworkInfo() {

		boolean isChang = false;
		ConnectivityManager conMan = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Indexes 0 and 1 are the ConnectivityManager TYPE_MOBILE and TYPE_WIFI constants; Wi-Fi
		// wins when both are connected.
		NetworkInfo.State mobile = conMan.getNetworkInfo(0).getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();

		int netType = -1;
		if (wifi == NetworkInfo.State.CONNECTED) {
			netType = ConnectivityManager.TYPE_WIFI;
		} else if (mobile == NetworkInfo.State.CONNECTED) {
			netType = ConnectivityManager.TYPE_MOBILE;
		}

		if (netType != -1) {
			// Reports a change only between two different connected types, such as Wi-Fi then
			// mobile. A disconnect keeps preNetType unchanged and returns false.
			if (preNetType != -1 && preNetType != netType) {
				isChang = true;
			}
			preNetType = netType;
		}

		return isChang;
	}
}
