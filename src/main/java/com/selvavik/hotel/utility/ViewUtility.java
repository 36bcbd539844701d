/*
 * Static Android helpers shared across screens. They cover an activity liveness check, unit
 * conversion and measuring, popup placement, keyboard control, and intents for dialing, SMS, the
 * browser, the app store, contact picking and map navigation. Two small tag parsers turn <c color>
 * and <a href> markup into a SpannableString: they strip each tag and record the match's offset in
 * the stripped text. fillOrderBasicView writes an Order's fields into a layout found by view ids.
 * The class keeps no state of its own, but several methods read values from Constants (device
 * width, densityDpi) that must be set before use.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.StreetViewActivity;
import com.selvavik.hotel.view.adapters.MapResolveAdapter;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomBottomDialog;
import com.selvavik.hotel.widget.MyClickableSpan;
import com.selvavik.hotel.widget.MyToast;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewUtility {

	/**
	 * Returns false for null. Otherwise the result comes from isFinishing, except on API 17 and
	 * above where isDestroyed is used instead, and a null window forces false. So on newer devices
	 * an activity that is finishing but not yet destroyed still counts as alive.
	 */
	public static boolean isActivityAlive( Activity mActivity ) {
	    boolean isAlive = true;
	    if ( mActivity == null ) isAlive = false;
	    else {
	    	boolean isFinished = mActivity.isFinishing();
	    	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    		isFinished = mActivity.isDestroyed();
	    	if (mActivity.getWindow() == null)
	    		isFinished = true;
	    	isAlive =!isFinished;
	    }
	    return isAlive;
	}
	
	/**
	 * Fades the view in from fully transparent to opaque over 350 ms.
	 */
	public static void alphaShow(View v) {
		final AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(350);
		v.startAnimation(animation);
	}
	
	/**
	 * Places the popup so its bottom edge meets the anchor's top. With the anchor at screen y 800
	 * and a measured popup height of 300, the popup is shown at y 500 at the anchor's x. The
	 * height comes from getViewHeight, so Constants.DEVICE_WIDTH must already be set.
	 */
	public static void showPopupOnTop(View view, PopupWindow popupWindow) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int popupHeight = ViewUtility.getViewHeight(popupWindow.getContentView());

		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
	}	
	/**
	 * Returns an empty LinearLayout whose only content is the separator background; its thickness
	 * depends on the layout params the caller gives it.
	 */
	public static View getSepLine(Context context) {
		LinearLayout line = new LinearLayout(context);
		line.setBackgroundResource(R.drawable.sepline_horizon_grey);
		return line;
	}
	public static ViewGroup.LayoutParams fillwidth_wrapheight_param() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 打开应用市场, 失败时用浏览器打开应用页面
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void goAppStore(Context context, String packageName) {
		// The market scheme is handled by an installed store app. If starting it throws, for
		// example because nothing handles the scheme, the same package id is opened as a store web
		// page through startWebBroswer.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(intent);
		} catch (Exception e) {
			startWebBroswer(context, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}
	
	/**
	 * 创建popupwindow
	 * 
	 * @param view
	 * @param popwidth
	 * @param popheight
	 * @param animstyle
	 * @return
	 */
	public static PopupWindow createPopupWindow(View view, int popwidth, int popheight, int animstyle) {
		// An animstyle of 0 or less keeps the default popup animation. Being focusable lets the
		// popup take key input while it is shown.
		PopupWindow newpopupwindow = new PopupWindow(view, popwidth, popheight);
		newpopupwindow.setBackgroundDrawable(view.getResources().getDrawable(R.color.transparent));
		if (animstyle > 0) {
			// 设置动画效果
			newpopupwindow.setAnimationStyle(animstyle);
		}
		newpopupwindow.setOutsideTouchable(false);
		newpopupwindow.setFocusable(true);
		newpopupwindow.update();
		return newpopupwindow;
	}

	public static Drawable changeShapeColor(int shapeId, int color) {
		GradientDrawable drawable;
		// mutate() gives this drawable its own state, so setColor does not recolor every other use
		// of the same shape resource. The cast requires the resource to be a shape drawable; any
		// other type throws ClassCastException.
		drawable = (GradientDrawable) InnmallApp.getInstance().getResources().getDrawable(shapeId).mutate();
		if (drawable != null) {
			drawable.setColor(color);
		}
		return drawable;
	}

	/**
	 * Returns the width scaled to Constants.densityDpi, or 0 for a null bitmap; getBitmapHeight
	 * below does the same for height.
	 */
	public static int getBitmapWidth(Bitmap icon) {
		int ret = 0;
		if (icon != null) {
			ret = icon.getScaledWidth(Constants.densityDpi);
		}
		return ret;
	}

	public static int getBitmapHeight(Bitmap icon) {
		int ret = 0;
		if (icon != null) {
			ret = icon.getScaledHeight(Constants.densityDpi);
		}
		return ret;
	}

	/**
	 * applyDimension multiplies by the screen density and the cast truncates. At density 1.5, 10
	 * dp gives 15 px, while 3.3 dp gives 4.95 and is returned as 4.
	 */
	public static int dip2pixel(Context context, float dipValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Works like dip2pixel but also applies the user's font scale, so the result grows with the
	 * system text size setting.
	 */
	public static int sp2pixel(Context context, float spValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Measures with the exact device width from Constants.DEVICE_WIDTH and an unconstrained
	 * height. The returned height is therefore what the content needs at full screen width.
	 */
	public static int getViewHeight(View view) {
		int width = View.MeasureSpec.makeMeasureSpec(Constants.DEVICE_WIDTH, View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredHeight();
	}

	/**
	 * 替换颜色的透明度
	 * 
	 * @param curcolor
	 *            原色
	 * @return
	 */
	public static int alphaColor(int curcolor, int alpha) {
		// Keeps the RGB channels and swaps in the new alpha, so 0xFFFF0000 with alpha 128 becomes
		// 0x80FF0000. Alpha is expected in the range 0 to 255.
		return Color.argb(alpha, Color.red(curcolor), Color.green(curcolor), Color.blue(curcolor));
	}

	/**
	 * 设置view的边距
	 * 
	 * @param target
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public static void setViewMargin(View target, int left, int top, int right, int bottom) {
		// Null views, and views whose layout params carry no margins, are left unchanged.
		// Otherwise the existing params object is edited in place.
		if (target != null) {
			ViewGroup.LayoutParams param = target.getLayoutParams();
			if (param instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mparam = (ViewGroup.MarginLayoutParams) param;
				mparam.leftMargin = left;
				mparam.topMargin = top;
				mparam.rightMargin = right;
				mparam.bottomMargin = bottom;
			}
		}
	}

	/**
	 * Describes one extra span for createLinkSpannable. Its start and end index the text after the
	 * link tags have been stripped, not the raw input.
	 */
	public static class SpannableInfo {
		public CharacterStyle span;
		public int start;
		public int end;

		public SpannableInfo(CharacterStyle span, int start, int end) {
			this.span = span;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Data holder for a row with an icon, a title, a click handler and optional right-hand text.
	 * The three-argument constructor leaves type at 0 and rightText null.
	 */
	public static class Entry {
		public int icon;
		public String title;
		public String rightText;
		public View.OnClickListener clickCallBack;
		public int type = 0;

		public Entry(int icon, String title, View.OnClickListener clickCallBack) {
			this.icon = icon;
			this.title = title;
			this.clickCallBack = clickCallBack;
		}

		public Entry(int icon, String title, View.OnClickListener clickCallBack, int type, String rightText) {
			this.icon = icon;
			this.title = title;
			this.clickCallBack = clickCallBack;
			this.type = type;
			this.rightText = rightText;
		}
	}

	public static void goTelSeleteView(final Context context, String phone) {
		// Empty or null input does nothing. A comma-separated value shows a chooser listing the
		// raw numbers and dials the one tapped; the click index maps straight into items. A value
		// made only of commas splits into an empty array, so no dialog appears.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		if (phone.contains(",")) {
			final String items[] = phone.split(",");
			if (items != null && Util.getArrayLength(items) > 0) {
				CustomAlertDialog mAlertDialog = new CustomAlertDialog(context);
				mAlertDialog.setTitle("拨打电话");
				mAlertDialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goTelView(context, items[which]);
						dialog.dismiss();
					}
				});
				mAlertDialog.show();
			}

		} else {
			// A single number skips the chooser and opens the dialer directly.
			goTelView(context, phone);
		}
	}

    public static void goTelSelectView(final Context context, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // The string that gets split is built by Util.linkString from the tel400 resource, a
            // comma and phone.
            String str = Util.linkString(context.getResources().getString(R.string.tel400), ",", phone);
            if (str.contains(",")) {
                final String items[] = str.split(",");
                LinkedList<String> titleStrings = new LinkedList<String>();
                int i = 0;
                // Titles are built in the same order as items, so the index passed to onClick
                // selects the matching raw number. The first item gets the hotline label and every
                // later one the front-desk label.
                for (String item : items) {//显示标题
                    if (i == 0) {
                        titleStrings.add("客服热线: " + item);
                    } else {
                        titleStrings.add("酒店前台: " + item);
                    }
                    i++;
                }
                if (items != null && Util.getArrayLength(items) > 0 && Util.getListSize(titleStrings) > 0) {
                    CustomBottomDialog mAlertDialog = new CustomBottomDialog(context);
                    mAlertDialog.setItems(titleStrings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goTelView(context, items[which]);
                            dialog.dismiss();
                        }
                    });
                    mAlertDialog.show();
                }
            } else {
                // Reached only when the built string has no comma.
                goTelView(context, str);
            }
        }
    }
	
	/**
	 * 跳转到 打电话的界面
	 * 
	 * @param phoneNum
	 */
	public static void goTelView(Context context, String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Any failure shows the
		// no_dial_support toast.
		try {
			Uri uri = Uri.parse("tel:" + phoneNum);
			Intent intent_tel = new Intent(Intent.ACTION_DIAL);
			intent_tel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_tel.setData(uri);
			Debug.log("telintent", intent_tel.toString());
			context.startActivity(intent_tel);
		} catch (Exception e) {
			MyToast.makeText(context, R.string.no_dial_support, MyToast.LENGTH_SHORT).show();
		}
	}
 
	public static void goToHotelrouteView(final Activity context, final Hotel hotel){
		try{
			if(context == null)
				return;
			if(hotel == null)
				return;
			// Only strictly positive latitude and longitude are accepted; zero or negative values
			// end the method without showing anything.
			if(hotel.getLat() <= 0 ||  hotel.getLnt() <= 0)
				return;
			// The pattern rounds to at most six fractional digits before the value is parsed back,
			// so 31.2304567 becomes 31.230457.
			DecimalFormat decimalFormat = new DecimalFormat("###.######");
			//裁剪精度
			double lat = Double.valueOf(decimalFormat.format(hotel.getLat()));
			double lnt = Double.valueOf(decimalFormat.format(hotel.getLnt()));
			String name = "";
			if(!TextUtils.isEmpty(hotel.getName()))
				name = hotel.getName();
			else if(!TextUtils.isEmpty(hotel.getBrand()))
				name = hotel.getBrand();
			
			// This geo URI with a q label is sent only to the first hard-coded package below. It
			// carries the rounded coordinates and the hotel name, or the brand when the name is
			// empty.
			final StringBuilder geoUriString = new StringBuilder();
		    geoUriString.append("geo:").append(lat).append(",").append(lnt);
            geoUriString.append("?q=").append(lat).append(",").append(lnt).append("(").append(name).append(")");
            final String googleUri = geoUriString.toString();
            
            // This is an intent URI whose #Intent fragment names the scheme and the target
            // package, so Intent.getIntent turns it into a fully addressed intent.
            final String baiduUri = new StringBuilder()
            			.append("bdapp://map/marker?") 
            			.append("location=").append(lat).append(",").append(lnt)
            			.append("&content=").append(name).append("&coord_type=gcj02")
            			.append("&title=酒店位置&referer=kuaijie")
            			.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
            			.toString();
            // This URI has no #Intent fragment, so Intent.getIntent yields a plain ACTION_VIEW
            // intent with it as data. Unlike the two URIs above, it uses the unrounded
            // coordinates.
            final String gaodeUri = new StringBuilder()
			.append("androidamap://viewMap?")
			.append("sourceApplication=innmall&dev=0&poiname=").append(name).append("&lat=").append(hotel.getLat()).append("&lon=").append(hotel.getLnt())
			.toString();
            
            
            // This geo URI with zoom 15 serves two purposes. It is used to find the installed map
            // handlers, and it is the data for any chosen handler other than the three with their
            // own URIs.
            final String ortherUri = new StringBuilder().append("geo:").append(hotel.getLat()).append(",").append(hotel.getLnt()).append(",").append(name)
            			.append("?z=15").toString();
            Debug.error("ViewUtils", ortherUri);
            Intent intent = new Intent(Intent.ACTION_VIEW ,Uri.parse(ortherUri));
            List<ResolveInfo> resolveInfoList = null;
            PackageManager pm = context.getPackageManager(); 
            // Lists every activity that can view the geo URI. The loop then keeps only the four
            // hard-coded map packages, in the order the package manager returned them.
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            if(resolveInfos != null && resolveInfos.size() > 0){
            	 resolveInfoList = new LinkedList<ResolveInfo>();
            	 for(int i = 0; i < resolveInfos.size(); i++){
            		 ResolveInfo	info = resolveInfos.get(i);
            		 String name1 = info.activityInfo.packageName;
            		 if(TextUtils.equals("com.google.android.apps.maps", name1)){
            			 resolveInfoList.add(info);
            		 }else if(TextUtils.equals("com.baidu.BaiduMap", name1)){
            			 resolveInfoList.add(info);
            		 }else if(TextUtils.equals("com.autonavi.minimap", name1)){
            			 resolveInfoList.add(info);
            		 }else if(TextUtils.equals("com.mapbar.android.mapbarmap", name1)){
            			 resolveInfoList.add(info);
            		 }
            	 }
            }
            
            //没用搜索到指定的 就显示支持Geo 的地图
            if(resolveInfoList == null || resolveInfoList.size() == 0){
            	resolveInfoList = resolveInfos;
            }
            
            				// The click index is passed back to the same adapter both for the view
            				// type and for the item, which keeps the two in step with the rows
            				// shown.
            				final MapResolveAdapter adapter = new MapResolveAdapter(context, resolveInfoList);
            				AlertDialog.Builder builder = new AlertDialog.Builder(context);
            				builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
            				   @Override
            				   public void onClick(DialogInterface dialog, int which) {
            					   // A row of view type 2 opens StreetViewActivity for the hotel
            					   // instead of an external app; every other row is read as a
            					   // ResolveInfo.
            					   if(adapter.getItemViewType(which) == 2){ //到这一处显示内部地图
            						   StreetViewActivity.launch(context, hotel);
            					   } else {
            					   ResolveInfo	info = (ResolveInfo)adapter.getItem(which);
            					   String packageName = info.activityInfo.packageName;
            					   // Each known package gets its own URI. The first gets the
            					   // labelled geo URI, the second and third get their parsed
            					   // intent URIs, and any other package gets the plain geo URI
            					   // restricted with setPackage. Only the second and third
            					   // branches catch ActivityNotFoundException and show a toast,
            					   // and the dialog is dismissed after every branch.
            					   if(TextUtils.equals("com.google.android.apps.maps", packageName)) {
            						   Intent googleMaps = new Intent(Intent.ACTION_VIEW,
            								   Uri.parse(googleUri)); 
            						   googleMaps.setPackage(packageName);
            						   context.startActivity(googleMaps);
            					   }else if(TextUtils.equals("com.baidu.BaiduMap", packageName)) {
            						   Intent baiduMaps = null;
            						   try {
            							   baiduMaps = Intent.getIntent(baiduUri);
            						   } catch (URISyntaxException e) {
            							   e.printStackTrace();
            						   }
            						   if(baiduMaps != null) {
            							   try {
            								   context.startActivity(baiduMaps);
            							   } catch (ActivityNotFoundException e1) {
            								   MyToast.makeText(context, "对不起，您的百度地图版本还不支持~" , MyToast.LENGTH_LONG).show();
            							   }
            						   }

            					   }else if(TextUtils.equals("com.autonavi.minimap", packageName)) {
            						   Intent gaodeMaps = null;
            						   try {
            							   gaodeMaps = Intent.getIntent(gaodeUri);
            						   } catch (URISyntaxException e) {
            							   e.printStackTrace();
            						   }
            						   if(gaodeMaps != null) {
            							   try {
            								   context.startActivity(gaodeMaps);
            							   } catch (ActivityNotFoundException e) {
            								   MyToast.makeText(context, "对不起，您的高德地图版本还不支持~" , MyToast.LENGTH_LONG).show();
            							   }
            						   }

            					   }else {
            						   Intent idx = new Intent(Intent.ACTION_VIEW,
            								   Uri.parse(ortherUri)); 
            						   idx.setPackage(packageName);
            						   context.startActivity(idx);
            					   }
            					   
            					   }
            					   dialog.dismiss();
            				   }
            				});
            				builder.setTitle("使用以下方式导航");
            				builder.show();
	}catch(Exception e) {
		Debug.error("ViewUtility", e.toString());
	}
		

	}


	/**
	 * 获取版本
	 * 
	 * @param context
	 * @param packname
	 * @return
	 */
	public static String getVersion(Context context, String packname) {
		// Returns the versionName of the named package, or an empty string when that package is
		// not installed.
		String ret = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_META_DATA);
            ret = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
	}

	/**
	 * 隐藏输入键盘
	 * 
	 * @param context
	 * @param widget
	 */

	public static void hideIMEFrame(final Context context, final TextView widget) {

		// The keyboard is hidden using the window token of the widget, so the widget must be
		// attached for the call to reach its window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(widget.getWindowToken(), 0);

	}

	public static void showIMEFrame(final Context context, final TextView widget) {
		// Focus is requested first so that the keyboard, when shown, edits this widget.
		// toggleSoftInput flips the current state, so if the keyboard is already up this call
		// hides it.
		widget.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 判断键盘是否已经打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isImeShow(final Context context) {

		boolean imeSt = false;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The result is InputMethodManager.isActive(), which reports whether any view is the
		// current input target.
		imeSt = imm.isActive();
		return imeSt;

	}

	/**
	 * @param activity
	 * @param phoneNum
	 */
	public static void startDialView(Activity activity, String phoneNum) {
		// Same dial flow as goTelView but without FLAG_ACTIVITY_NEW_TASK, since an Activity starts
		// it.
		try {
			Uri uri = Uri.parse("tel:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			activity.startActivity(intent);
		} catch (Exception e) {
			MyToast.makeText(activity, R.string.no_dial_support, MyToast.LENGTH_SHORT).show();
		}
	}

	public static void startWebBroswer(Context context, String url) {
		// A missing browser shows a toast; any other exception, such as one from a malformed URL,
		// is swallowed with no feedback.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyToast.makeText(context, "您还没有安装浏览器，不能查看网页~", MyToast.LENGTH_LONG).show();
		} catch (Exception e) {

		}
	}

	/**
	 * 打开短信界面
	 * 
	 * @param context
	 * @param phoneNum
	 * @param SMSContent
	 */
	public static void sendSmsIntent(Context context, String phoneNum, String SMSContent) {
		Uri uri;
		uri = Uri.parse("smsto:" + phoneNum);

		Intent it;
		it = new Intent(Intent.ACTION_SENDTO, uri);
		// The sms_body extra pre-fills the message text in the messaging app; a failure to start
		// it is only logged.
		it.putExtra("sms_body", SMSContent);
		try {
			context.startActivity(it);
		} catch (Exception e) {
			Debug.error("ViewUtility", "调用短信功能失败。" + e);
		}
	}

	public static void pickContactForResult(Activity context, int rs) {
		Intent intent = new Intent();
		// Both branches use ACTION_GET_CONTENT and differ only in the MIME type, with the older
		// phone item type used below API level 7. The picked contact arrives in onActivityResult
		// under request code rs.
		if (Build.VERSION.SDK_INT < 7) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("vnd.android.cursor.item/phone");
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("vnd.android.cursor.item/phone_v2");
		}
		context.startActivityForResult(intent, rs);
	}

	/**
	 * 功能 : EditText的光标总在后面
	 * 
	 * @param mEditText
	 * @param str
	 */
	public static void setText(EditText mEditText, String str) {
		// Focus is cleared and the cursor is moved to the end of the new text. With a null str the
		// selection is left alone.
		mEditText.setText(str);
		mEditText.clearFocus();
		if (str != null) {
			mEditText.setSelection(str.length());
		}
	}

	public static int getFontHeight(Paint mPaint) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Measures from the top of the tallest glyph to the descent, rounds up and adds 2 px. For
		// example, top -20.3 and descent 5.1 give ceil(25.4) = 26, returned as 28.
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	public static void setMoneyText(TextView tv, String money) {
		if (!TextUtils.isEmpty(money)) {
			// Prefixes the currency sign and bolds only the amount, from index 1 to the end. Empty
			// or null money leaves the TextView untouched.
			SpannableString ss = new SpannableString("￥" + money);
			StyleSpan style = new StyleSpan(Typeface.BOLD);
			ss.setSpan(style, 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
		}
	}

	public static void setMoneyText(TextView tv, String money, int moneyTextParams) {
		if (!TextUtils.isEmpty(money)) {
			// Here only the currency sign, index 0 to 1, takes the appearance style resource; the
			// amount keeps the TextView's own style.
			SpannableString ss = new SpannableString("￥" + money);
			TextAppearanceSpan style = new TextAppearanceSpan(tv.getContext(), moneyTextParams);
			ss.setSpan(style, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
		}
	}

	public static void setDrawableBounds(Drawable bm) {
		if (bm != null) {
			// Sets the bounds to the intrinsic size, which a drawable needs before drawing, for
			// example when passed to setCompoundDrawables.
			bm.setBounds(0, 0, bm.getIntrinsicWidth(), bm.getIntrinsicHeight());
		}
	}

	/**
	 * Converts color tag markup into colored text; empty or null input yields an empty
	 * SpannableString.
	 */
	public static SpannableString createColorSpannable(String text) {
		SpannableString ss = null;
		// 为空
		if (TextUtils.isEmpty(text)) {
			ss = new SpannableString("");
		} else {
			// The entities are unescaped before matching, so escaped tags such as &lt;c
			// color=...&gt; are turned into real tags and styled.
			text = text.replace("&lt;", "<").replace("&quot;", "\"").replace("&gt;", ">");
			try {
				// Neither the color value nor the tagged text may contain angle brackets, so tags
				// cannot nest.
				Pattern ptn = Pattern.compile("<c\\s+color=['\"]([^<>]*)['\"]>([^<>]*)</c>");
				Matcher matcher = ptn.matcher(text);
				JSONArray matcherArray = new JSONArray();
				int index = 0;
				String tempText = text;
				while (matcher.find()) {
					String link = matcher.group(0);
					String linkColor = matcher.group(1);
					String linkText = matcher.group(2);
					JSONObject matcherObj = new JSONObject();
					if (!TextUtils.isEmpty(linkColor)) {
						matcherObj.put("color", linkColor);
						matcherObj.put("link", Util.notNullStr(link));
						matcherObj.put("text", Util.notNullStr(linkText));

						// Each tag is searched in the text already stripped of earlier tags, so
						// the offset found is already in final coordinates. For a<c
						// color='#f00'>bc</c>d<c color='#0f0'>e</c>, the first tag starts at 1 and
						// the text becomes abcd<c...>e</c>. The second tag then starts at 4,
						// giving spans 1 to 3 and 4 to 5 in abcde.
						int nowStart = tempText.indexOf(link);

						// 去掉标签, 只保留文字
						tempText = tempText.substring(0, nowStart) + linkText + tempText.substring(nowStart + link.length());
						matcherObj.put("start", nowStart);

						matcherArray.put(index++, matcherObj);
					}
				}
				if (matcherArray.length() > 0) {
					ss = new SpannableString(tempText);

					for (int i = 0; i < matcherArray.length(); i++) {
						JSONObject noclickMatcher = matcherArray.optJSONObject(i);
						if (noclickMatcher != null) {
							// 文字颜色
							String color = noclickMatcher.getString("color");
							String passText = noclickMatcher.getString("text");
							noclickMatcher.getString("link");
							int start = noclickMatcher.getInt("start");
							int end = start + passText.length();
							// Color.parseColor throws on a value it cannot read. The catch below
							// then returns the whole unescaped text, tags included, with no color.
							ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				} else {
					ss = new SpannableString(text);
				}
			} catch (Exception e) {
				ss = new SpannableString(text);
			}
		}
		return ss;
	}

	/**
	 * 使用span 创建链接
	 * 
	 * @param text
	 * @return
	 */
	public static SpannableString createLinkSpannable(String text) {
		return createLinkSpannable(text, null);
	}

	/**
	 * 使用span 创建链接
	 * 
	 * @param text
	 * @param spannableInfo
	 *            需要手动添加的span
	 * @return
	 */
	public static SpannableString createLinkSpannable(String text, SpannableInfo spannableInfo) {
		SpannableString ss = null;
		// 为空
		if (TextUtils.isEmpty(text)) {
			ss = new SpannableString("");
		} else {
			try {
				// Group 1 is the href and group 2 the visible text. The href is stored under the
				// key link and becomes the MyClickableSpan target.
				Pattern ptn = Pattern.compile("<a\\s+href=['\"]([^<>]*)['\"]>([^<>]*)</a>");
				Matcher matcher = ptn.matcher(text);
				JSONArray matcherArray = new JSONArray();
				int index = 0;
				String tempText = text;
				while (matcher.find()) {
					String link = matcher.group(0);
					String linkText = matcher.group(1);
					String linkName = matcher.group(2);
					JSONObject matcherObj = new JSONObject();
					if (!TextUtils.isEmpty(link)) {
						matcherObj.put("href", link);
						matcherObj.put("link", Util.notNullStr(linkText));
						matcherObj.put("text", Util.notNullStr(linkName));

						// As in createColorSpannable, offsets are found in the partly stripped
						// text, so they match the final string.
						int nowStart = tempText.indexOf(link);

						// 用链接文字替换整个标签
						tempText = tempText.substring(0, nowStart) + linkName + tempText.substring(nowStart + link.length());
						matcherObj.put("start", nowStart);

						matcherArray.put(index++, matcherObj);
					}
				}
				if (matcherArray.length() > 0) {
					ss = new SpannableString(tempText);

					for (int i = 0; i < matcherArray.length(); i++) {
						JSONObject noclickMatcher = matcherArray.optJSONObject(i);
						if (noclickMatcher != null) {
							noclickMatcher.getString("href");
							String passText = noclickMatcher.getString("text");
							String passLink = noclickMatcher.getString("link");
							int start = noclickMatcher.getInt("start");
							int end = start + passText.length();
							ss.setSpan(new MyClickableSpan(passLink), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					// The extra span is applied whether or not any link was found, using offsets
					// into the stripped text. An offset outside that text throws, and the catch
					// then returns the plain input.
					if (spannableInfo != null) {
						ss.setSpan(spannableInfo.span, spannableInfo.start, spannableInfo.end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					ss = new SpannableString(tempText);
					if (spannableInfo != null) {
						ss.setSpan(spannableInfo.span, spannableInfo.start, spannableInfo.end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch (Exception e) {
				// On any exception the input is returned without spans, so the extra span is
				// dropped as well.
				ss = new SpannableString(text);
			}
		}

		return ss;
	}

	/**
	 * 为一级不能显示的List 创建adapter
	 * 
	 * @return
	 */
	public static BaseExpandableListAdapter EMPTY_EXPANDABLEADAPTER() {

		// Every count is 0 and every getter returns null or 0, and observers are ignored. isEmpty
		// returns false even though there are no groups.
		BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public int getGroupCount() {
				return 0;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				return null;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public void onGroupExpanded(int groupPosition) {
			}

			@Override
			public void onGroupCollapsed(int groupPosition) {
			}

			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}
		};
		return adapter;
	}

    /**
     * 订单基本信息填充, 酒店名称 房型 入住日期
     * @param orderBasic
     * @param order
     */
	public static void fillOrderBasicView(final View orderBasic, final Order order) {
		// Does nothing unless both the view and the order are non-null. The hotel name, room type
		// and check-date views are used without a null check, while topprice_tv and userrank_tv
		// are optional.
		if (orderBasic != null && order != null) {
            final String nameString = order.getHotelName();
            SpannableString ss = new SpannableString(nameString);
            ((TextView) orderBasic.findViewById(R.id.hotelName_tv)).setText(ss);
            ((TextView) orderBasic.findViewById(R.id.roomType_tv)).setText(order.getRoomTypeName() + "  "
                    + order.getRoomNum() + "间");

            View topprice_tv = orderBasic.findViewById(R.id.topprice_tv);
            if (topprice_tv != null) {
                // The price line passes tradetitle from the web order info, if present, to
                // Util.linkString together with the total price. A currency sign is added to the
                // price when it is missing, and a tradedetail entry replaces that price part
                // entirely.
                HashMap<String, Object> webOrderInfo = order.getWebOrderInfo();
                String tempPreTitle = "";
                String tempAfterTitle = "";
                if (webOrderInfo != null) {
                    if (webOrderInfo.containsKey("tradetitle")) {
                        tempPreTitle = webOrderInfo.get("tradetitle").toString();
                    }
                }

                if (!order.getTotalPrice().contains("￥")) {
                    tempAfterTitle = "￥" + order.getTotalPrice();
                } else {
                    tempAfterTitle = order.getTotalPrice();
                }

                if (webOrderInfo != null) {
                    if (webOrderInfo.containsKey("tradedetail")) {
                        tempAfterTitle = webOrderInfo.get("tradedetail").toString();
                    }
                }

                ((TextView) topprice_tv).setTextColor(ThemeUtility.getColor(orderBasic.getContext(),
                        "order_topprice_nor_color", R.color.order_topprice_nor_color));
                ((TextView) topprice_tv).setText(Util.linkString(tempPreTitle, tempAfterTitle));
            }

			TextView userRankTv = (TextView) orderBasic.findViewById(R.id.userrank_tv);
			if (userRankTv != null) {
				userRankTv.setText(order.getUserRank());
			}

			// Captures the second and third digit runs of the string, so a yyyy-MM-dd value yields
			// the month and the day. One leading zero is dropped from each, turning 07 into 7
			// while 10 stays 10.
			Pattern pattern = Pattern.compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");
			Matcher matcher = pattern.matcher(order.getCheckIn());
			StringBuilder sb = new StringBuilder();
			if (matcher.find()) {
				String mouth = matcher.group(1);
				if (mouth.startsWith("0")) {
					mouth = mouth.substring(1);
				}
				String day = matcher.group(2);
				if (day.startsWith("0")) {
					day = day.substring(1);
				}
				sb.append(mouth).append("月").append(day).append("日");
			}
			// The check-out part is appended after a dash only when it matches. If check-in fails
			// to match, the text starts with the dash.
			matcher = pattern.matcher(order.getCheckOut());
			if (matcher.find()) {
				sb.append("-");
				String mouth = matcher.group(1);
				if (mouth.startsWith("0")) {
					mouth = mouth.substring(1);
				}
				String day = matcher.group(2);
				if (day.startsWith("0")) {
					day = day.substring(1);
				}
				sb.append(mouth).append("月").append(day).append("日");
			}

			((TextView) orderBasic.findViewById(R.id.order_checkdate_tv)).setText(sb.toString());
			// The night count is worked out from the two dates in yyyy-MM-dd format. Any
			// exception, including a missing days_tv, leaves that view unchanged.
			try {
				TextView dayTextView = (TextView) orderBasic.findViewById(R.id.days_tv);
				dayTextView.setTextColor(ThemeUtility.getColor(orderBasic.getContext(), "fillbright_nor_color", R.color.fillbright_nor_color));
				dayTextView.setText(TimeUtil.daysBetween(order.getCheckIn(), order.getCheckOut(), "yyyy-MM-dd") + "晚");
			} catch (Exception e) {
			}
			
		}
	}
}
