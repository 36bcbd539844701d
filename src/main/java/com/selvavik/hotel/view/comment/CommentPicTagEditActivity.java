/*
 * Lets the user place text tags on the cropped picture and turns them into CommentTag records for
 * posting. CustomTagImageView reports a new or tapped tag through the OnTagListener callbacks.
 * This screen keeps that tag in editTag and opens TagListActivity, whose result fills in the tag's
 * content and source. A PicTagCancelEvent instead drops the pending tag from the view. The next
 * button requires at least one tag, then hands the image path and the converted list to
 * CommentCommitActivity.
 */
package com.selvavik.hotel.view.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentPicTagEditActivity extends InnBaseActivity implements CustomTagImageView.OnTagListener {
	private static final int INPUT_TAG_ADD = 1;
	private static final int INPUT_TAG_EDIT = 2;

	@ViewInject(id = R.id.pic_view)
	CustomTagImageView pic_view;

	String imgpath;
	/**
	 * The tag waiting for input from TagListActivity. Both input callbacks set it, and it is
	 * cleared once a result or a cancel has been applied.
	 */
	CustomTagImageView.Tag editTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgpath = getIntent().getStringExtra("path");
		initUI();
		initTitle();
		pic_view.setImageBitmap(BitmapFactory.decodeFile(imgpath));
		pic_view.setOnNewTagListener(this);
		EventBus.getDefault().register(this);
	}

	private void initUI() {
		setContentView(R.layout.commentpic_tag_edit_activity);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	public void initTitle(){
		setTitle("添加标签");
		setLeftClick(null);
		titlebar.rightTv().text("下一步").click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
	}
	
	private void onNext() {
		List<CustomTagImageView.Tag> tags = pic_view.getAllTags() ;
		// With fewer than one tag the method stops here with a toast, so CommentCommitActivity is
		// never opened without tags.
		if (Util.getListSize(tags) <= 0) {
			MyToast.makeText(this, "至少创建一个标签!", 2000).show() ;
			return ;
		}
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE) ;
		Display display = wm.getDefaultDisplay() ;
		
		ArrayList<CommentTag> commentTags = new ArrayList<CommentTag>() ;
		
		for (CustomTagImageView.Tag tag : tags) {
			CommentTag commentTag = new CommentTag() ;
			commentTag.name = tag.content ;
			commentTag.kind = tag.source ;
			commentTag.rotated = tag.rotated ;
			if (commentTag.rotated)
				commentTag.align = "left" ;
			else
				commentTag.align = "right" ;
				
			commentTag.type = tag.type ;
			// tag position as a percentage of the view size
			Object[] objects = { (int)(100.0F *  tag.position.left / pic_view.getWidth())
								, (int)(100.0F *  tag.position.top / pic_view.getHeight()) } ;
			
			// The position is a truncated percentage of the view size. Left 270 in a 1080-wide
			// view gives (int)25.0, formatted as "25%". %d works because the array holds boxed
			// Integers.
			commentTag.x_percent = String.format("%d%%", objects[0]) ;
			commentTag.y_percent = String.format("%d%%", objects[1]) ;
			
			// Only type 102 gets the fixed prefix character in front of its kind.
			if (commentTag.type == 102) {
				commentTag.kind = "\uffe5" + commentTag.kind ;
			}
			commentTags.add(commentTag) ;
		}
		
		
		CommentCommitActivity.launch(this, imgpath, commentTags) ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case INPUT_TAG_ADD:
			case INPUT_TAG_EDIT:{
				if(it != null){
					// TagListActivity may return either a Tags or a TagU extra. tags is checked
					// first, and either one supplies name and kind.
					Serializable objectS= it.getSerializableExtra("tags");
					Serializable objectU= it.getSerializableExtra("tagu");
					
					// If there is no pending tag, or neither extra is present, the result is
					// ignored and editTag is kept.
					if(editTag != null){
						if (objectS != null) {
							TagsListModel.Tags tags = (TagsListModel.Tags)objectS ;
							editTag.content = tags.name;
							editTag.source = tags.kind;
							pic_view.postInvalidate();
							editTag=null;
						}else if(objectU != null){
							TagsListModel.TagU tags = (TagsListModel.TagU)objectU ;
							editTag.content = tags.name;
							editTag.source = tags.kind;
							pic_view.postInvalidate();
							editTag=null;
						}
					}
				}
			} break;
			}
		}
	}
	
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}
	
	public void onEventMainThread(CommentCommitEvent event) {
		finish();
	}

	public static class PicTagCancelEvent{}
	public void onEventMainThread(PicTagCancelEvent event) {
		List<CustomTagImageView.Tag> tagList=pic_view.getAllTags();
		// A cancel removes the pending tag only if the view's list still holds it, then redraws.
		if(editTag!=null&& tagList != null&&tagList.contains(editTag)){
			tagList.remove(editTag);
			pic_view.postInvalidate();
			editTag=null;
		}
	}
	
	public static final void launch(final Context ctx,String path){
		Intent it=new Intent(ctx,CommentPicTagEditActivity.class);
		it.putExtra("path", path);
		ctx.startActivity(it);
		ActivityAnimate.showActivity(ctx);
	}
	
	@Override
	public void onOverLimited() {
	}

	@Override
	public void onLocationLimited() {
	}

	@Override
	public void onNewTagInputRequired(CustomTagImageView.Tag tag) {
		// onActivityResult handles both request codes the same way, so new and edited tags follow
		// the same path.
		this.editTag=tag;
		TagListActivity.launch(this, INPUT_TAG_ADD);
	}
	
	@Override
	public void onEditTagInputRequired(CustomTagImageView.Tag tag) {
		this.editTag=tag;
		TagListActivity.launch(this, INPUT_TAG_EDIT);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
