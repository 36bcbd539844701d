package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Comment;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Util;

import java.io.FileInputStream;

/**
 * @ClassName: CommentCommitTask 
 * @Description: 评论提交
 * 
 */
public class CommentCommitTask extends InnmallTask<BaseModel> {
	
	Comment mComment;

	public CommentCommitTask(Context ctx,Comment comment) {
		super(ctx);
		mComment = comment;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		BaseModel ret = null ;
		try {
			// Reads the whole image into picdata before sending. Any exception, including a
			// missing file, is passed on to the caller.
			mComment.picdata=Util.inputStreamToBytes(new FileInputStream(mComment.localImgFile));
			String resp = InmallProtocol.commitComment(mComment) ;
			// An empty response also leaves the result null.
			if(!TextUtils.isEmpty(resp)){
				ret = JSON.parseObject(resp, BaseModel.class) ;
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
