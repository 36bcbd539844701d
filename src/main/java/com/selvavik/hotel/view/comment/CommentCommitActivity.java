/*
 * Last step of posting a comment: it shows the cropped picture, lets the user pick like or spit
 * and type text, then sends everything. launch passes the image path and the tag list as Intent
 * extras, and onCreate reads them back. The done button calls commit, which builds a Comment,
 * fills the hotel and order fields from the static CommentActivity.order when it is set, and runs
 * a CommentCommitTask through TaskManager. A successful reply posts a CommentCommitEvent on
 * EventBus and closes this screen.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Comment;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentCommitActivity extends InnBaseActivity {
	@ViewInject(id = R.id.commentContent_tv)  EditText commentContent_tv;
	@ViewInject(id = R.id.btn_hotel_like)  CheckBox btn_hotel_like;
	@ViewInject(id = R.id.btn_hotel_spit)  CheckBox btn_hotel_spit;
	@ViewInject(id = R.id.iamge_photo)  ImageView iamge_photo;
	
	/**
	 * Tags built on the tag editing screen and read from the comment_tags extra; they go into the
	 * Comment unchanged.
	 */
	ArrayList<CommentTag> commentTags;
	String imgpath;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it=getIntent();
		imgpath=it.getStringExtra("imgpath");
		commentTags=(ArrayList<CommentTag>) it.getSerializableExtra("comment_tags");
		// initUI has to run before the picture is set, because it calls setContentView and
		// iamge_photo is used only after that.
		initUI();
		iamge_photo.setImageBitmap(BitmapFactory.decodeFile(imgpath));
	}
	
	private void initUI() {
		setContentView(R.layout.comment_commit_activity);
		setTitle("评论");
		setLeftClick(null);
		setRightBtn("完成",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		// "like" and "spit" are mutually exclusive
		btn_hotel_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					btn_hotel_spit.setChecked(false);
				}
			}
		});
		
		btn_hotel_spit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					btn_hotel_like.setChecked(false);
				}
			}
		});
	}


	@Override
	protected String getPageName() {
		return null;
	}
	
	private void commit() {
		String content=commentContent_tv.getText().toString();
		Comment comment=new Comment();
		comment.content=content;
		comment.localImgFile=imgpath;
		comment.created_time = TimeUtil.getNowYMDHMSString() ;
		comment.tags=commentTags;
		comment.share_id="";
		// Like gives vated "0" and spit gives "1". Because the two boxes clear each other, at most
		// one of them applies, and with neither checked vated stays unset.
		if(btn_hotel_like.isChecked()){
			comment.vated="0";
		}else if(btn_hotel_spit.isChecked()){
			comment.vated="1";
		}
		
		// The order fields come from static state on CommentActivity. When that is null, the
		// comment is sent without hid, order_id or chamber.
		if(CommentActivity.order != null){
			comment.hid = CommentActivity.order.getHid() ;
			comment.order_id = CommentActivity.order.getOrderId() ;
			comment.chamber = CommentActivity.order.getRoomTypeName();
		}
		
		CommentCommitTask task=new CommentCommitTask(getSelfContext(),comment);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
			@Override
			public void onTaskFinish(BaseModel answer, InnmallTask task,Exception e) {
				// Success means a non-null reply whose stat is 1. Anything else, including a null
				// reply with no exception, goes to ExceptionHandler with the fallback string
				// resource.
				if(answer!=null&&answer.getStat()==1){
					MyToast.makeText(getSelfContext(),"评论成功!",MyToast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new CommentCommitEvent());
					mFinish();
				}else{
					ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	
	public static final void launch(final Context ctx,String imgpath,ArrayList<CommentTag> tags){
		Intent it=new Intent(ctx,CommentCommitActivity.class);
		it.putExtra("imgpath", imgpath);
		it.putExtra("comment_tags",tags);
		ctx.startActivity(it);
	}
}
