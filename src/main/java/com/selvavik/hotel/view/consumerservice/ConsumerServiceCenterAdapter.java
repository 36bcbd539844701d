/*
 * Renders a customer-service chat list, picking a bubble layout for each message type: server
 * text, server image, user text, user image or news card. It also handles taps, long presses and
 * resending failed messages. getView reuses or inflates a row and passes its ViewHolder to
 * formData, which tags the content bubble and the failure icon with the row's model so the shared
 * click and long-click listeners can find the message. Deleting removes the row, asks the server
 * to delete messages already sent, and removes the local record on a background thread. Resending
 * marks the model as sending, puts it back at its position and runs an upload task whose listeners
 * update the local store and the row's state.
 */
package com.selvavik.hotel.view.consumerservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.ConsumerServiceDBUtil;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.MyClickableSpan;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumerServiceCenterAdapter extends ArrayAdapter<ConsumerServiceMsgModel> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Passed with the row position to every RemoteImageView.setImageUrl call made while binding
	 * rows.
	 */
	ListView listview;
	/**
	 * 60dp converted to pixels once, passed as the last setImageUrl argument for user images.
	 */
	private int IMG_WIDTH = ViewUtility.dip2pixel(InnmallApp.getInstance(),
			60);

	public ConsumerServiceCenterAdapter(Context context, int textViewResourceId, List<ConsumerServiceMsgModel> objects,ListView listview) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listview = listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;

		// A recycled row is reused only when its tag is a ViewHolder; any other view is ignored
		// and a fresh row is inflated.
		if ((convertView != null)) {
			final Object tag = convertView.getTag();
			if ((tag != null) && (tag instanceof ViewHolder)) {
				viewHolder = (ViewHolder) tag;
				view = convertView;
			}
		}

		if ((view == null)) {
			viewHolder = new ViewHolder();
			// With a null root, the layout params of the layout's root element are not applied.
			view = mInflater.inflate(R.layout.consumer_service_center_item, null, false);
			viewHolder.mReplyTimeTextView = (TextView) view.findViewById(R.id.tv_service_center_reply_time);
			viewHolder.mServerHeadImageView = (ImageView) view.findViewById(R.id.iv_service_center_server_head);
			viewHolder.mContentView = (ViewGroup) view.findViewById(R.id.fl_service_center_content);
			viewHolder.mContentPicImageView = (RemoteImageView) view.findViewById(R.id.iv_service_center_content);
			viewHolder.mContentTextView = view.findViewById(R.id.tv_service_center_content);
			
			viewHolder.mContentLinksView = (ViewGroup) view.findViewById(R.id.links_view);
			viewHolder.mContentTexTv = (TextView) view.findViewById(R.id.tv_service_center_content_tv);
			viewHolder.mContentCardView = view.findViewById(R.id.iv_service_center_card);
			viewHolder.mUserHeadImageView = (ImageView) view.findViewById(R.id.iv_service_center_user_head);
			viewHolder.mUploadingImageView = view.findViewById(R.id.iv_service_center_uploading_dialog);
			viewHolder.mUploadFailedView = view.findViewById(R.id.iv_service_center_upload_failed);
			viewHolder.service_center_card_pic = (RemoteImageView) view.findViewById(R.id.service_center_card_pic);
			viewHolder.service_center_card_title = (TextView) view.findViewById(R.id.service_center_card_title);
			viewHolder.service_center_card_content= (TextView) view.findViewById(R.id.service_center_card_content);
			// Listeners are attached once per inflated row; they read the message from the view
			// tag that formData resets on every bind, so they stay correct after recycling.
			viewHolder.mContentView.setOnClickListener(mOnClickListener);
			viewHolder.mContentView.setOnLongClickListener(mOnLongClickListener);
			viewHolder.mUploadFailedView.setOnClickListener(mOnClickListener);
		}

		formData(viewHolder, position);
		view.setTag(viewHolder);

		return view;
	}

	private void formData(final ViewHolder viewHolder, final int position) {
		if (position < 0) {
			return;
		}

		final ConsumerServiceMsgModel item = getItem(position);
		if (item == null) {
			return;
		}

		final ViewGroup viewGroup = viewHolder.mContentView;
		// The shared click and long-click listeners depend on these tags to know which message a
		// tapped view belongs to.
		viewGroup.setTag(item);
		viewHolder.mUploadFailedView.setTag(item);

		// Recycled rows may still show the previous message's header or status icons, so all three
		// are hidden before the branches decide.
		viewHolder.mReplyTimeTextView.setVisibility(View.GONE);
		viewHolder.mUploadingImageView.setVisibility(View.GONE);
		viewHolder.mUploadFailedView.setVisibility(View.GONE);

		// A time header is shown on the first row, after a missing or time-ignoring previous row,
		// or when the gap exceeds 300000 ms. For example, 10:00:00 then 10:05:01 gives 301000 and
		// shows it, while 10:05:00 gives exactly 300000 and hides it.
		boolean replyTime = false;
		if (position == 0) {//第一条一定显示时间
			replyTime = true;
		} else {
			final ConsumerServiceMsgModel prevItem = getItem(position - 1);
			if ((prevItem == null) || (prevItem.isNextTimeIgnored())) {//上一条是被忽略
				replyTime = true;
			} else {
				Date nDate = TimeUtil.parseYMDHMSDate(item.getSendTime());
				Date oDate = TimeUtil.parseYMDHMSDate(prevItem.getSendTime());
				// If either send time fails to parse, no header is shown.
				if (nDate != null && oDate != null)
					if (nDate.getTime() - // 后一个的时间减去前一个的
							oDate.getTime() > 300000) {// 如果大于5分钟就显示时间
						replyTime = true;
					}
			}
		}

		if (replyTime) {
			viewHolder.mReplyTimeTextView.setVisibility(View.VISIBLE);
			viewHolder.mReplyTimeTextView.setText(TimeUtil.getChatTime(item
					.getSendTime()));
		}

		// Clears any bitmap left over from a recycled row before choosing the message type.
		viewHolder.mContentPicImageView.setImageBitmap(null);
		viewHolder.mContentPicImageView.setVisibility(View.GONE);
		// A server text message has three forms: with a link, a footer label is appended; a JSON
		// body shows desc plus a list of tappable links; anything else shows as plain text.
		if (TextUtils.equals(item.getMsgtype(), "text")) {//服务器回复的普通消息
			viewGroup.setBackgroundResource(R.drawable.bg_consumer_service_msg_server);
			viewHolder.mServerHeadImageView.setVisibility(View.VISIBLE);
			viewHolder.mUserHeadImageView.setVisibility(View.GONE);
			viewHolder.mContentTextView.setVisibility(View.VISIBLE);
			viewHolder.mContentTexTv.setTextColor(getContext().getResources().getColor(R.color.consumer_service_text_color)) ;

			String s = item.getText();
			String link = item.getLink();
			viewHolder.mContentLinksView.removeAllViews();
			viewHolder.mContentLinksView.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(link)){//主动消息，点击直接跳转

				// The label added here is 9 characters long, including its trailing spaces. The
				// colour span [length - 9, length) covers exactly that label, so for a
				// 20-character text the span runs from 20 to 29.
				s+="\n-------------\n查看详情>>   ";
				SpannableString ss = ViewUtility
						.createLinkSpannable(
								s,
								new ViewUtility.SpannableInfo(
										new ForegroundColorSpan(
												0xff079CE5),
										s.length() - 9, s.length()));
				// The minimum width is measured on the label plus one extra space so the bubble is
				// never narrower than the footer.
				int w = (int) viewHolder.mContentTexTv.getPaint().measureText("查看详情>>    ");
				viewHolder.mContentTexTv.setMinWidth(w);
				viewHolder.mContentTexTv.setText(ss);
				viewHolder.mContentTexTv.setVisibility(View.VISIBLE);
			}else {
				// Any parse exception is swallowed, leaving json null so the body falls through to
				// plain text.
				JSONObject json = null;
				try{
					json = JSON.parseObject(s);
				}catch(Exception e){

				}
				// Each non-null entry of list becomes a separate link TextView whose click opens
				// that entry's link through LinkClick; null entries are skipped.
				if(json != null){//客户点击后的自动消息回复，解析自动回复文本
					String t = json.getString("desc");
					JSONArray list = json.getJSONArray("list");
					if(!TextUtils.isEmpty(t)){
						viewHolder.mContentTexTv.setVisibility(View.VISIBLE);
						SpannableString ss = ViewUtility
								.createLinkSpannable(
										t+"   ");
						viewHolder.mContentTexTv.setMinWidth(ViewUtility.dip2pixel(getContext(), 30));
						viewHolder.mContentTexTv.setText(ss);
					}else{
						viewHolder.mContentTexTv.setText("");
						viewHolder.mContentTexTv.setVisibility(View.GONE);
					}

					if(list != null && list.size()>0){
						viewHolder.mContentLinksView.removeAllViews();
						viewHolder.mContentLinksView.setVisibility(View.VISIBLE);
						for(int i=0;i<list.size();i++){
							JSONObject js = list.getJSONObject(i);
							if(js != null){
								TextView tv = createLinkTextView();
								tv.setText(js.getString("text")+"   ");
								tv.setOnClickListener(new LinkClick(js.getString("link")));
								
								viewHolder.mContentLinksView.addView(tv);
							}
						}	
					}else{
						viewHolder.mContentLinksView.removeAllViews();
						viewHolder.mContentLinksView.setVisibility(View.GONE);
						
					}
				}else{
					SpannableString ss = ViewUtility
							.createLinkSpannable(
									s+"   ");
					viewHolder.mContentTexTv.setMinWidth(ViewUtility.dip2pixel(getContext(), 30));
					viewHolder.mContentTexTv.setText(ss);
					viewHolder.mContentTexTv.setVisibility(View.VISIBLE);
				}
			}
			// Hides the picture and card views, which the text branch never uses.
			viewHolder.mContentPicImageView.setVisibility(View.GONE);
			viewHolder.mContentCardView.setVisibility(View.GONE);
		}  else if (TextUtils.equals(item.getMsgtype(), "image")) {//服务器回复的图片
			viewHolder.mServerHeadImageView.setVisibility(View.VISIBLE);
			viewHolder.mUserHeadImageView.setVisibility(View.GONE);
			viewHolder.mContentTextView.setVisibility(View.GONE);
			viewHolder.mContentPicImageView.setVisibility(View.VISIBLE);
			viewHolder.mContentCardView.setVisibility(View.GONE);
			viewHolder.mContentPicImageView.setImageUrl(item.getThumb(),
					position, listview);

			viewGroup.setBackgroundResource(R.drawable.bg_consumer_service_msg_server);
		} else if (TextUtils.equals(item.getMsgtype(), "user_text")) {
			viewGroup.setBackgroundResource(R.drawable.bg_consumer_service_msg_user);
			viewHolder.mUserHeadImageView.setVisibility(View.VISIBLE);
			viewHolder.mServerHeadImageView.setVisibility(View.GONE);
			viewHolder.mContentTextView.setVisibility(View.VISIBLE);
			viewHolder.mContentTexTv.setVisibility(View.VISIBLE);
			viewHolder.mContentTexTv.setTextColor(getContext().getResources().getColor(R.color.consumer_user_text_color)) ;
			SpannableString ss = ViewUtility
					.createLinkSpannable(
							item.getText()+"   ");
			viewHolder.mContentTexTv.setText(ss);
			viewHolder.mContentTexTv.requestLayout();
			viewHolder.mContentLinksView.removeAllViews();
			viewHolder.mContentLinksView.setVisibility(View.GONE);
			viewHolder.mContentPicImageView.setVisibility(View.GONE);
			viewHolder.mContentCardView.setVisibility(View.GONE);
			// A value of 0 shows the sending indicator and 2 the failure icon. Any other value,
			// such as 1 once sent, shows neither, since both were hidden at the start of the bind.
			switch (item.getIsSended()) {
			case 0://发送中
				viewHolder.mUploadingImageView.setVisibility(View.VISIBLE);
				break;
			case 2://发送失败
				viewHolder.mUploadFailedView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else if (TextUtils.equals(item.getMsgtype(), "user_image")) {
			viewHolder.mUserHeadImageView.setVisibility(View.VISIBLE);
			viewHolder.mServerHeadImageView.setVisibility(View.GONE);
			viewHolder.mContentTextView.setVisibility(View.GONE);
			viewHolder.mContentPicImageView.setVisibility(View.VISIBLE);
			viewHolder.mContentCardView.setVisibility(View.GONE);
			// For user images the picture address is held in the text field, not in thumb.
			viewHolder.mContentPicImageView.setImageUrl(item.getText(),
					position, listview, -1, IMG_WIDTH);
			switch (item.getIsSended()) {
			case 0://发送中
				viewHolder.mUploadingImageView.setVisibility(View.VISIBLE);
				break;
			case 2://发送失败
				viewHolder.mUploadFailedView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			viewGroup.setBackgroundResource(R.drawable.bg_consumer_service_msg_user);
		} else if (TextUtils.equals(item.getMsgtype(), "news")) {
			viewHolder.mServerHeadImageView.setVisibility(View.VISIBLE);
			viewHolder.mUserHeadImageView.setVisibility(View.GONE);
			viewHolder.mContentTextView.setVisibility(View.GONE);
			viewHolder.mContentPicImageView.setVisibility(View.GONE);
			
			viewHolder.mContentCardView.setVisibility(View.VISIBLE);
			viewGroup.setBackgroundResource(R.drawable.bg_consumer_service_msg_server);
			viewHolder.mContentTexTv.setTextColor(getContext().getResources().getColor(R.color.consumer_service_text_color)) ;
			viewHolder.service_center_card_content.setText(item.getText());
			viewHolder.service_center_card_title.setText(item.getTitle());
			viewHolder.service_center_card_pic.setImageUrl(item.getThumb(), position, listview);
		}
	}

	/**
	 * Click handler for the links built from a JSON reply's list; it passes the entry's link and
	 * the clicked view's context to MyClickableSpan.linkAction.
	 */
	class LinkClick implements View.OnClickListener{
		String link;
		public LinkClick(String link) {
			super();
			this.link = link;
		}
		@Override
		public void onClick(View v) {

			MyClickableSpan.linkAction(v.getContext(), link);
		}
	}
	/**
	 * Builds a wrap-content link label: 16sp text in the same colour as the footer span, with 4dp
	 * of bottom padding to separate stacked links.
	 */
	private TextView createLinkTextView() {
		TextView tv = new TextView(getContext());
		tv.setTextColor(0xff079CE5);
		tv.setTextSize(16);
		tv.setPadding(0, 0, 0, ViewUtility.dip2pixel(getContext(), 4));
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
    }
	
	/**
	 * Caches a row's child views; one is created per inflated row and stored as that row's tag.
	 */
	class ViewHolder {
		TextView mReplyTimeTextView;
		ImageView mServerHeadImageView;
		ViewGroup mContentView;
		RemoteImageView mContentPicImageView;
		View mContentTextView;
		ViewGroup mContentLinksView;
		TextView mContentTexTv;
		View mContentCardView;
		ImageView mUserHeadImageView;
		View mUploadingImageView;
		View mUploadFailedView;
		RemoteImageView service_center_card_pic;
		TextView  service_center_card_title;
		TextView  service_center_card_content;
	}
	
	/**
	 * Shared by every row and dispatched on view id; the message comes from the tag set in
	 * formData.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fl_service_center_content:
				Object tag = v.getTag();
				if (tag != null && tag instanceof ConsumerServiceMsgModel) {
					ConsumerServiceMsgModel model = (ConsumerServiceMsgModel) tag;

					// Collects every image and user_image message in list order and opens the
					// photo viewer at the tapped one's index. For rows [text, image A, user_text,
					// user_image B], tapping B sends [A, B] with index 1.
					if (TextUtils.equals(model.getMsgtype(), "user_image") ||	TextUtils.equals(model.getMsgtype(), "image")) {
						ArrayList<ConsumerServiceMsgModel> list = new ArrayList<ConsumerServiceMsgModel>();
						int s = getCount();
						for (int i = 0; i < s; i++) {
							ConsumerServiceMsgModel m = getItem(i);
							if (TextUtils.equals(m.getMsgtype(), "user_image") || TextUtils.equals(m.getMsgtype(), "image")) {
								list.add(m);
							}
						}
						if (!list.isEmpty()) {
							Intent intent = new Intent(mContext,
									ConsumerServicePhotoActivity.class);
							intent.putExtra("INTENT_EXTRA_MODEL_ARRAYLIST", list);
							intent.putExtra("INTENT_EXTRA_MODEL_ARRAYLIST_POSITION",list.indexOf(model));
							mContext.startActivity(intent);
						}
					}else{

						// Non-image bubbles open the message link in a web view, and do nothing
						// when there is no link.
						String link = model.getLink();
						if(!TextUtils.isEmpty(link)){
							WebViewActivity.launch(mContext, link);
						}
					}
				}
				break;
			case R.id.iv_service_center_upload_failed:
				showRePubishDialog(v.getTag());
				break;
			}
		}
	};

	/**
	 * Returns the dialog's result, so a long press on a message bubble is consumed and other views
	 * fall through with false.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			switch (v.getId()) {
			case R.id.fl_service_center_content:
				return showLongPressDialog(v.getTag());
			}
			return false;
		}
	};
	/**
	 * 长按消息的处理，弹出复制、删除和打开链接等操作
	 */
	private boolean showLongPressDialog(Object obj) {
		// Becomes true only when the tag is a message model and the dialog has been shown.
		boolean ret = false;
		if (obj != null && obj instanceof ConsumerServiceMsgModel) {
			final ConsumerServiceMsgModel item = (ConsumerServiceMsgModel) obj;
			String s = item.getText();
			JSONObject json = null;
			try{
				json = JSON.parseObject(s);
			}catch(Exception e){

			}
			// For a JSON body, the copy text becomes its desc field, which may be absent.
			if(json != null){//自动回复文本解析，优先选择 desc做为自动回复要显示的文本
				s = json.getString("desc");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final String clipboardtext = s;
			
			String[] strs;
			int delIndex, copyIndex, openlinkIndex;
			// An index of -1 means the action is not offered; since which is never negative, that
			// branch cannot run. With no link, copy is offered only when there is text; with a
			// link, all three actions appear, even when the text is empty.
			copyIndex=delIndex=openlinkIndex=-1;
			if(TextUtils.isEmpty(item.getLink())){
				if(!TextUtils.isEmpty(s)){
					strs = new String[]{"复制","删除"};
					copyIndex = 0;
					delIndex = 1;
				}else{
					strs = new String[]{"删除"};
					delIndex = 0;
				}
			}else{
				strs = new String[]{"复制","删除","打开链接"};
				copyIndex = 0;
				delIndex = 1;
				openlinkIndex = 2;
			}
			final int copy = copyIndex;
			final int del = delIndex;
			final int openlink = openlinkIndex;
			
			builder.setItems(strs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which == copy){
						ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					    // Server image messages copy their image URL instead of the text.
					    if(TextUtils.equals(item.getMsgtype(), "image")){
					    	clipboard.setText(item.getImgurl());
					    }else{
					    	clipboard.setText(clipboardtext);
					    }
					}
					else if(which == del){
						// The row disappears from the list at once, before the server and local
						// deletions run.
						remove(item);
						notifyDataSetChanged();
						startDeleteMsg(item);

					}
					else if(which == openlink){

						WebViewActivity.launch(mContext, item.getLink());
					}
				}
			});
			builder.show();
			ret = true;
		}
		return ret;
	}
	
	private void startDeleteMsg(final ConsumerServiceMsgModel item) {
		// Messages still sending (0) or failed (2) were never accepted by the server, so they are
		// only deleted locally.
		if (item.getIsSended() == 1) {//已发送的消息需通知服务器删除
			UpdateMessageTask updateTask = new UpdateMessageTask(mContext,
					item.getMsgid(), 1);
			updateTask.setShowDialog(false);
			TaskManager.getInstance().executeTask(updateTask);
		}
		// The local database delete runs on its own thread to keep it off the UI thread.
		new Thread(){
			public void run(){
				ConsumerServiceDBUtil.deleteConsumerServiceMsg(item.getMsgid());//客户端本地删除
			}
		}.start();
	}
	
	private void showRePubishDialog(final Object item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("重新发送...").setItems(new String[] { "确定", "取消" },
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					if (item != null && item instanceof ConsumerServiceMsgModel) {
						final ConsumerServiceMsgModel model = (ConsumerServiceMsgModel) item;
						// The index is read before removal. If it is still within the shortened
						// list, the model is reinserted there; otherwise it is appended. For
						// example, with 5 rows and the failed message at index 4, the list shrinks
						// to 4 and the message is appended back at the end.
						int p = getPosition(model);
						remove(model);
						// State 0 makes formData show the sending indicator while the upload runs.
						model.setIsSended(0);//0发送中
						if(p<getCount()){
							insert(model, p);
						}else{
							remove(model);
							add(model);
						}
						republishItem(model);
					}
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
	
	/**
	 * A server type of "text" sends the body as text; any other type sends the body as the image
	 * URL. The unused field is left empty.
	 */
	public void republishItem(final ConsumerServiceMsgModel item) {
		String text ="";
		String imgUrl="";
		if(TextUtils.equals(item.getServerType(), "text")){
			text = item.getText();
		}else{
			imgUrl = item.getText();
		}
		UploadMessageTask task = new UploadMessageTask(mContext,item.getMsgid(),item.getServerType(),text,imgUrl);
		task.setShowDialog(false);//后台
		
		// Records the outcome in the local store. A stat of 1, or the duplicate-message reply, marks
		// the message sent under the server's id, keeping the old id if none is returned. Any other
		// reply marks it failed (2).
		// Errors here are swallowed.
		task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<ConsumerServiceMsgModel>() {
			@Override
			public void onTaskLoading(ConsumerServiceMsgModel result,
					InnmallTask task, Exception exception) {
				// With a null result nothing is written locally; the finish listener then marks
				// the in-memory model as failed.
				if(result != null){
					try{
						String oldMsgId = item.getMsgid();
						String newMsgId = oldMsgId;
						int isSended = 1;
						if(result.getStat() == 1 || "重复的消息".equals(result.getMsg())){
							if(!TextUtils.isEmpty(result.getMsgid())){
								newMsgId = result.getMsgid();
							}
						}else{
							isSended = 2;
						}
						ConsumerServiceDBUtil.updateConsumerServiceMsg(
								oldMsgId, newMsgId,  isSended);
					}catch (Exception e) {
					}
				}
			}
		});
		
		// Updates the model in memory to match what the loading listener stored. The item is
		// removed and reinserted at the same index so its row is bound again with the new state.
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ConsumerServiceMsgModel>() {

			@Override
			public void onTaskFinish(ConsumerServiceMsgModel result,
					final InnmallTask task, Exception exception) {
				if(result != null){
					int p = getPosition(item);
					// A negative index means the message is no longer in the list, for example
					// after a delete, so it is not reinserted or updated.
					if(p>=0){
						remove(item);
						if (result.getStat() == 1) {
							if(!TextUtils.isEmpty(result.getMsgid())){
								item.setMsgid(result.getMsgid());
							}
							item.setIsSended(1);
							//如果是自动回复 则启动
							if(result.getAutoreply() == 1){
								Context context = getContext();
								if(context instanceof ConsumerServiceActivity){
									((ConsumerServiceActivity)context).schduleMsgReader();
								}
							}
						} else if("重复的消息".equals(result.getMsg())){
							//如果是重复的ID，当重发成功处理。
							if(!TextUtils.isEmpty(result.getMsgid())){
								item.setMsgid(result.getMsgid());
							}
							item.setIsSended(1);
						}else {
							item.setIsSended(2);
							MyToast.makeText(mContext, result.getMsg(), MyToast.LENGTH_LONG).show();
						}
						if(p>=getCount()){
							add(item);
						}else{
							insert(item, p);
						}
					}
				}else{
					// The item keeps its place; notifyDataSetChanged rebinds its row so the
					// failure icon appears.
					item.setIsSended(2);
					ExceptionHandler.MyToastException(mContext, exception, R.string.unknow_exception);
					notifyDataSetChanged();
				}
			}
		});
		TaskManager.getInstance().executeTask(task);

	}
}
