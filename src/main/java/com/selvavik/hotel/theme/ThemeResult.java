/*
 * Server response carrying the themes for a hotel type; its stat and msg come from BaseModel and
 * are read by ThemeHelper. AppTheme is sent to DownloadThemeApkService as a Serializable intent
 * extra, and is also stored in preferences as fastjson text, so its getter and setter names define
 * the stored keys.
 */
package com.selvavik.hotel.theme;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.List;

public class ThemeResult extends BaseModel {

	private List<AppTheme> result;

    public List<AppTheme> getResult() {
        return result;
    }

    public void setResult(List<AppTheme> result) {
        this.result = result;
    }

    public static class AppTheme implements InnModel{

		/**
		 * Together with version, names the package file filesDir/id/version.apk.
		 */
		private String id;//ID
		private String name;//名称
		private String version;//版本
		/**
		 * URL the download service fetches; an empty value means no download starts.
		 */
		private String resource;//资源地址
		private String imgsdesc;//图片描述
		private String textdesc;//文字描述
		private String author;//作者
		/**
		 * Parsed with Long.parseLong as seconds since the epoch by ThemeHelper.isThemeValid; the
		 * theme is valid from this moment inclusive.
		 */
		private String beginat;//开始时间
		private String createat;//创建时间
		/**
		 * Also in seconds; the theme stops being valid at this moment.
		 */
		private String expired;//过期时间
		private String hotelType;//类型

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

			public String getResource() {
			return resource;
		}

			public void setResource(String resource) {
			this.resource = resource;
		}

			public String getImgsdesc() {
			return imgsdesc;
		}

			public void setImgsdesc(String imgsdesc) {
			this.imgsdesc = imgsdesc;
		}

			public String getTextdesc() {
			return textdesc;
		}

			public void setTextdesc(String textdesc) {
			this.textdesc = textdesc;
		}

			public String getAuthor() {
			return author;
		}

			public void setAuthor(String author) {
			this.author = author;
		}

			public String getBeginat() {
			return beginat;
		}

			public void setBeginat(String beginat) {
			this.beginat = beginat;
		}

			public String getCreateat() {
			return createat;
		}

			public void setCreateat(String createat) {
			this.createat = createat;
		}

			public String getExpired() {
			return expired;
		}

			public void setExpired(String expired) {
			this.expired = expired;
		}

			public String getHotelType() {
			return hotelType;
		}

			public void setHotelType(String hotelType) {
			this.hotelType = hotelType;
		}

	}
}
