/*
 * Adds a local image path, raw image bytes and a tag list to the inherited comment fields.
 * createCommitText packs all of them into one fastjson object for submission.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.utility.Base64Coder;

import java.util.List;

public class Comment extends CommentItem {
	public String localImgFile;
	public byte[] picdata;//图片数据
	public List<CommentTag> tags;

	/**
	 * Builds the object from the inherited fields, puts the image bytes Base64-encoded under pic,
	 * and adds each tag's alignment, kind, name and percent position. With no tags, the tags key
	 * still carries an empty array instead of being left out.
	 */
	public Object createCommitText() {
		JSONObject json = new JSONObject();
		json.put("content", content);

		json.put("pic", new String(Base64Coder.encode(picdata)));
		json.put("vated", vated);
		json.put("created_time", created_time);

		json.put("chamber", chamber);
		json.put("hid", hid);
		json.put("share_id", share_id);
		json.put("order_id", order_id);

		JSONArray jsonArray = new JSONArray();
		if (tags != null && tags.size() > 0) {
			for (CommentTag commentTag : tags) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("align", commentTag.align);
				jsonObject.put("kind", commentTag.kind);
				jsonObject.put("name", commentTag.name);
				jsonObject.put("x_percent", commentTag.x_percent);
				jsonObject.put("y_percent", commentTag.y_percent);
				jsonArray.add(jsonObject);
			}

		}

		json.put("tags", jsonArray);
		return json;
	}


}
