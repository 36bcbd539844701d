/*
 * Lets the user zoom and pan a local picture, then crops what the view shows into a square JPEG.
 * onCreate reads the path from the Intent and decodes it through Util.getBitmapFromLocal with a
 * 1024 argument; when the path is empty it shows a toast and closes the screen. The next button
 * runs CropPicTask, which writes the result to storage provider 1 under tmpcommentimg and then
 * opens the tag editor with that file's path. A CommentCommitEvent on EventBus closes this screen
 * once the comment is posted.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.storage.StorageFactory;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.ZoomableImageView.PhotoView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CommentPicEditActivity extends InnBaseActivity {
	@ViewInject(id = R.id.pic_view)  PhotoView pic_view;
	
	String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path=getIntent().getStringExtra("path");
		if(TextUtils.isEmpty(path)){
			MyToast.makeText(this, "程序出错，请重试~", MyToast.LENGTH_SHORT).show();
			finish();
		}else{
			initUI();
			pic_view.setImageBitmap(Util.getBitmapFromLocal(path, 1024));
			EventBus.getDefault().register(this);
		}
	}
	
	private void initUI() {
		setContentView(R.layout.commentpic_edit_activity);
		setTitle("缩放/裁剪图片");
		setLeftClick(null);
		titlebar.rightTv().text("下一步").click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaskManager.getInstance().executeTask(new CropPicTask(getActivity()));
			}
		});
	}


	@Override
	protected String getPageName() {
		return null;
	}
	
	/**
	 * CommentCommitActivity posts this after a successful upload, so this editing screen leaves
	 * the back stack as well.
	 */
	public void onEventMainThread(CommentCommitEvent event) { finish(); }
	
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}
	
	public static final void launch(final Context ctx,String path){
		Intent it=new Intent(ctx,CommentPicEditActivity.class);
		it.putExtra("path", path);
		ctx.startActivity(it);
		ActivityAnimate.showActivity(ctx);
	}
	
	/** Renders the visible part of the zoomed picture into a square image and caches it. */
	class CropPicTask extends InnmallTask{
		public CropPicTask(Context ctx) {
			super(ctx,"正在处理");
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			Bitmap bm=pic_view.getBitmap();
			int viewwidth=pic_view.getWidth();
			int viewheight=pic_view.getHeight();
			Matrix viewmatric=pic_view.getImageMatrix();
			Matrix matric=new Matrix();
			// The view's matrix maps bitmap pixels to view pixels. Concatenating it into a new
			// matrix keeps pic_view's own matrix unchanged by the scale below.
			matric.postConcat(viewmatric);
			int recsizepx = 720;
			Bitmap bmp=Bitmap.createBitmap(recsizepx,recsizepx,Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bmp);
			// Next the view rectangle is scaled onto the 720 square, each axis on its own. A 1080
			// by 1440 view gives factors 0.667 and 0.5, so only what was visible lands inside bmp.
			matric.postScale(recsizepx / (float) viewwidth, recsizepx / (float) viewheight);
			canvas.drawBitmap(bm, matric, null);
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
			ByteArrayInputStream in=new ByteArrayInputStream(out.toByteArray());
			// The image is stored here before onTaskCompleted asks the same provider for the file
			// path of the same key.
			StorageFactory.getProvider(InnmallApp.getInstance(), 1).set("tmpcommentimg", in);
			return null;
		}
		@Override
		protected void onTaskCompleted(Object result) {
			CommentPicTagEditActivity.launch(CommentPicEditActivity.this.getActivity(), StorageFactory.getProvider(InnmallApp.getInstance(), 1).getFilePath("tmpcommentimg"));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
