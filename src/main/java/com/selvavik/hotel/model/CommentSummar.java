package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * One user comment of a hotel's comment list: the CommentItem fields plus the author and the
 * picture tags.
 */
public class CommentSummar extends CommentItem {
	private String nickname;
	private String headimgurl;
	private ArrayList<CommentTag> tags;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public ArrayList<CommentTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<CommentTag> tags) {
		this.tags = tags;
	}
}
