/*
 * Resolves colors, drawables and resource ids from the theme package when the application holds a
 * PlugResource, and otherwise falls back to the host app's resources or the given default. Each
 * lookup method except getStyleableIntArray calls getPlugResource on every call, so a theme loaded
 * or dropped at runtime takes effect on the next lookup. getStyleableIntArray instead reads a
 * generated R$styleable class by reflection.
 */
package com.selvavik.hotel.theme.reflect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.selvavik.hotel.view.InnmallApp;

import java.lang.reflect.Field;

/**
 *  用于动态加载资源皮肤包
 *
 */
public class ThemeUtility {
	
	public static PlugResource getPlugResource() {
		return InnmallApp.getInstance().getPlugResource();
	}
	 
	/***
	 * 设置Drawable的边界
	 * @param drawable
	 */
	public static void setDrawableBounds(Drawable drawable) {
		if (null != drawable) {
			// Bounds at intrinsic size let the drawable be drawn where nothing else sizes it, such
			// as TextView.setCompoundDrawables, which uses the bounds as set.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}
	
	/**
	 * 获取动态Color
	 * @param resname
	 * @param defaultValue 如果动态获取不到则用系统资源替换
	 * @return
	 */
	public static  int getColor(Context context,String resname, int defaultValue) {
		PlugResource resource =  getPlugResource();
		// defaultValue is a color resource id, not a color, and is resolved only when no theme is
		// loaded.
		return resource !=null ? resource.getResApkColor(resname):context.getResources().getColor(defaultValue);
	}
	
	/**
	 * 加载StateList
	 * @param context
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static  ColorStateList getColorStateList(Context context,String resname, int defaultValue) {
		PlugResource resource =  getPlugResource();
		return resource !=null ? resource.getResApkColorStateList(resname):context.getResources().getColorStateList(defaultValue);
	}


    /**
     * 获取动态文本ID
     * @param resname
     * @param defaultValue
     * @return
     */
    public static  int getString(String resname, int defaultValue) {
        PlugResource resource = getPlugResource();
        // Unlike getColor, the result is a string resource id, not text, and defaultValue is
        // returned unchanged.
        return resource !=null ? resource.getResApkStringId(resname) : defaultValue;
    }
	
	/**
	 * 获取动态资源文件
	 * @param context
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static  Drawable getDrawable(Context context,String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		Drawable drawable;
		if(resource !=null){
			drawable = resource.getResApkDrawable(resname);
			// Both branches set bounds, so callers get a drawable ready to draw either way.
			ThemeUtility.setDrawableBounds(drawable);
		}else {
			drawable = context.getResources().getDrawable(defaultValue);
			ThemeUtility.setDrawableBounds(drawable);
		}
		return drawable;
	}
	
	/**
	 * 获取动态资源文件，带默认值
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static  Drawable getDrawableDir(String resname, Drawable defaultValue) {
		PlugResource resource = getPlugResource();
		// No bounds are set here, unlike getDrawable; defaultValue is an already built drawable
		// returned as is.
		return resource != null ? resource.getResApkDrawable(resname) : defaultValue;
	}
	
	
	/**
	 * 获取Value
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static  int getDimensionPixelSize(String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		return resource != null ? resource.getResApkDimensId(resname) : defaultValue;
	}
	
	/**
	 * 获取anim
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static  int getAnim(String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		return resource != null ? resource.getResApkAnimId(resname) : defaultValue;
	}
	
	/**
	 * 获取layout布局文件
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static int getLayout(String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		return resource != null ? resource.getResApkLayoutId(resname) : defaultValue;
	}
	
	public static int getWidgetViewID(String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		return resource != null ? resource.getResApkWidgetViewID(resname) : defaultValue;
	}
	
	public static int getStyle(String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		return resource != null ? resource.getResApkStyle(resname) : defaultValue;
	}
	
	/**
	 * 获取自定义view属性
	 * @param resname
	 * @param defaultValue
	 * @return
	 */
	public static int getStyleable(String resname, int defaultValue) {
		PlugResource resource = getPlugResource();
		return resource != null ? resource.getResApkStyleable(resname) : defaultValue;
	}
	
	/**
	 * 获取styleableint数组
	 * @param packageName
	 * 反射获取R类，并获取styleables
	 */
	public static final int[] getStyleableIntArray(String packageName,
			String name) {
		int[] r = null;
		try {
			// Loads the nested styleable class of the given package by name, so packageName "a.b"
			// loads "a.b.R$styleable".
			Field[] fields = Class.forName((packageName + ".R$styleable"))
					.getFields();
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					// Styleable arrays are public static fields, so get(null) reads them without
					// an instance; the first field whose name matches is used.
					r = (int[]) f.get(null);
					break;
				}
			}
		} catch (Throwable ex) {
		}
		// Stays null when the class or field is missing, since any Throwable is swallowed.
		return r;
	}
	
	
}
