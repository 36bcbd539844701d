/*
 * Carries a splash image URL in one public field that is read directly.
 */
package com.selvavik.hotel.model;

import cn.jiajixin.nuwa.Hack;

/**
 * 获取闪屏图片model
 * 
 *
 */
public class GetSplashImageModel extends BaseModel {
	public String imgUrl;

	public GetSplashImageModel() {
		Class<Hack> c = Hack.class;
	}
	
}
