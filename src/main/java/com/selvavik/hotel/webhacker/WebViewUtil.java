package com.selvavik.hotel.webhacker;

import android.text.TextUtils;
import android.webkit.WebView;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

import java.util.HashMap;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * 该类封装前台js对form元素的获取及赋值，依赖于前台页面
 * 
 * 
 */
public class WebViewUtil {
	private static final String TAG = "WebViewUtil";
	/**
	 * The script catches a missing form, so the navigation still happens, with an empty or partial
	 * list such as "user:bob,city:".
	 */
	public static final String JS_GETFORM = "javascript:var form = document.getElementById('innmall_engine_form');\nvar result='';\nvar i=0;\ntry{\nvar size = form.elements.length;\nwhile(i<size){\n\tif(result.length>0){\n\t\tresult = result+ ',';\n\t}\n\tvar id=form.elements[i].id;\n\tvar value = form.elements[i].value;\n\tresult = result+ id + ':'+value;\n\ti++;\n}\n}catch(e){}finally{}\nwindow.location.href='innmall://localgetparam?localparam='+result";
	/**
	 * 表示需要对innmall_engine_form这个form执行submit()
	 */
	public static final String ACTION_SUBMIT = "submit";
	/**
	 * 表示只需要保存表单，什么也不执行
	 */
	public static final String ACTION_SAVEFORM = "saveform";

	/**
	 * 获取前台提供的form，id="innmall_engine_form"
	 * 
	 * @param view
	 * @param action
	 * @param fixJs
	 *            附加参数
	 */
	public static void getFormData(WebView view, String action, String fixJs) {
		StringBuilder sb = new StringBuilder();
		sb.append(JS_GETFORM);
		if (!TextUtils.isEmpty(fixJs)) {
			// The extra text is spliced onto the script's final string expression verbatim inside
			// single quotes; with action "submit" and no fixJs, the URL ends
			// "localparam='+result+'&localAction=submit'".
			sb.append("+'").append("$params=").append(fixJs).append("'");
		}
		sb.append("+'&").append("localAction=").append(action).append("'");
		view.loadUrl(sb.toString());
	}

	/**
	 * 
	 * @param view
	 *            webView
	 * @param formData
	 *            从前台获取的form的信息
	 * @param type
	 *            酒店编号
	 * @return "input"表单参数集合
	 */
	public static HashMap<String, Object> fillFormData(WebView view, String formData, int type) {
		if (TextUtils.isEmpty(formData) || view == null) {
			return null;
		}
		try {
			HtmlCleaner hc = new HtmlCleaner();
			TagNode node = hc.clean(formData);
			Object[] eles = node.evaluateXPath("//form[@id='innmall_engine_form']//input");
			if (Util.getArrayLength(eles) > 0) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>(Util.getArrayLength(eles));
				for (Object obj : eles) {
					TagNode ele = (TagNode) obj;
					if (ele == null)
						continue;
					if ("input".equals(ele.getName())) {
						Map<String, String> attas = ele.getAttributes();
						String id = attas.get("id");
						String inputtype = attas.get("type");
						// A missing stored value comes back as an empty string, which is put in
						// the map but not written into the page.
						String value = WebSession.getInstance(InnmallApp.getInstance(), type).getLocalValue(id);
						paramMap.put(id, value);
						if (!TextUtils.isEmpty(value) && !TextUtils.equals("hidden", inputtype)) {
							// 填充表单未隐藏属性
							putInputValue(view, id, value);
						}
						Debug.log(TAG, "====== FORM ======");
						Debug.log(TAG, "%s\n%s\n", id, value == null ? "" : value.toString());
					}
				}
				return paramMap;
			}
		} catch (Exception e) {
			Debug.log(TAG, "====== getFormData[ERROR]======\n" + e);
		}
		return null;
	}

	/**
	 * 判断是否需要进行数据存储
	 * 
	 * id中包含verify或vcode的不需要保存
	 */
	public static boolean needSave(String id) {
		// For example, "captcha_vcode" and "verifyCode" give false, as do null and empty ids.
		return !TextUtils.isEmpty(id) && !id.contains("verify") && !id.contains("vcode");
	}

	/**
	 * 为指定id的表单赋值
	 * 
	 * @param v
	 * @param id
	 * @param value
	 */
	public static void putInputValue(WebView v, String id, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:document.getElementById('").append(escapeJs(id)).append("').value='")
				.append(escapeJs(value)).append("'");
		v.loadUrl(sb.toString());
	}

	/**
	 * 转义字符串，使其可安全放入js单引号字符串中
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and newlines are not
		// doubled again: it's becomes it\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
