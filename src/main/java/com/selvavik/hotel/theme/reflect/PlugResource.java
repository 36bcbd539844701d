/*
 * Loads another APK's resources into a separate Resources object and resolves names against that
 * APK's package. Every getter goes through id, which calls getIdentifier by name and type.
 */
package com.selvavik.hotel.theme.reflect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The resources of a downloaded skin APK, looked up by name.
 */
public class PlugResource {
	private final Resources resources;
	private final String packageName;

	public PlugResource(Context context, String apkPath) throws Exception {
		// getPackageArchiveInfo yields null for an unreadable package, so the constructor throws
		// rather than keep a null package name.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			throw new IllegalArgumentException("not an apk: " + apkPath);
		}
		packageName = info.packageName;
		// The AssetManager constructor and addAssetPath are reached by reflection; any reflective
		// failure leaves through the constructor's throws Exception.
		AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath);
		Resources host = context.getResources();
		// The host's display metrics and configuration make density and locale qualifiers in the
		// APK resolve as they do for the host.
		resources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
	}

	private int id(String name, String type) {
		// getIdentifier returns 0 for an unknown name; getters that load a value with 0 throw
		// Resources.NotFoundException, while the id-returning ones hand back 0.
		return resources.getIdentifier(name, type, packageName);
	}

	public int getResApkColor(String name) {
		return resources.getColor(id(name, "color"));
	}

	public ColorStateList getResApkColorStateList(String name) {
		return resources.getColorStateList(id(name, "color"));
	}

	public Drawable getResApkDrawable(String name) {
		return resources.getDrawable(id(name, "drawable"));
	}

	public int getResApkStringId(String name) {
		return id(name, "string");
	}

	public int getResApkDimensId(String name) {
		// Returns a pixel size, not an id.
		return resources.getDimensionPixelSize(id(name, "dimen"));
	}

	public int getResApkAnimId(String name) {
		return id(name, "anim");
	}

	public int getResApkLayoutId(String name) {
		return id(name, "layout");
	}

	public int getResApkWidgetViewID(String name) {
		return id(name, "id");
	}

	public int getResApkStyle(String name) {
		return id(name, "style");
	}

	public int getResApkStyleable(String name) {
		return id(name, "styleable");
	}
}
