/*
 * Carries one customer-service chat message, sent by either the server or the user, with its local
 * id, send and read state, text and image fields. The three constructors fill different subsets of
 * fields and leave the rest at their declared defaults. getServerType folds the five local message
 * types into the two types text and image, so user and server variants of a message share one
 * server type.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

	 /**
	 * 服务器消息model
	 *
	 */
		public class ConsumerServiceMsgModel extends BaseModel{
			private static final long serialVersionUID = -6510783868057011983L;
			
			/**
			 * These are the local types: server messages use the plain names, and user-sent
			 * messages get a user_ prefix, so both kinds can sit in one list and still be told
			 * apart.
			 */
			public static final String MSG_TYPE_SERVER_CARD = "news";
			public static final String MSG_TYPE_SERVER_PIC = "image";
			public static final String MSG_TYPE_SERVER_TEXT = "text";
			public static final String MSG_TYPE_USER_PIC = "user_image";
			public static final String MSG_TYPE_USER_TEXT = "user_text";
			
			/**
			 * These are the types getServerType returns; they hold the same strings as the
			 * matching server MSG_TYPE constants.
			 */
			public static final String MSG_SERVER_TYPE_CARD = "news";
			public static final String MSG_SERVER_TYPE_IMG = "image";
			public static final String MSG_SERVER_TYPE_TEXT = "text";
			
			public static final int MSG_ISSENDED_SEND_INIT = 0;//初始状态是否发送
			public static final int MSG_ISSENDED_SEND_SUCCESS = 1;//成功发送
			public static final int MSG_ISSENDED_SEND_FAIL = 2;//发送失败
			
			private int _id;//_id
			private int autoreply;//是否需要自动回复 0不需要
			private int isSended;//是否发送成功 详见："public static final int MSG_ISSENDED_SEND_*"
			private int isReaded;//是否被读取 0否 1是
			private String msgid = "";//消息ID
			private String msgtype;//消息类型 详见："public static final String MSG_TYPE_*"
			private String text = "";//消息内容
			private String link = "";//跳转外链接
			private String thumb = "";//图片链接 
			private String imgurl = "";//图片 
			private String sendTime = "";//消息发送时间
			private String title = "";
			private boolean isNextTimeIgnored = false;//下次不再显示
			
			public ConsumerServiceMsgModel(){
				super();
				Class<Hack> c = Hack.class;
			}

			/**
			 * Fills the fields of a stored message. link, thumb, imgurl and title keep their
			 * empty-string defaults and autoreply stays 0, while a null msgId replaces the empty
			 * default with null.
			 */
			public ConsumerServiceMsgModel(int _id, String msgId, String msgType, String msgContent, int isSended, int isReaded, String sendTime) {
				super();
				this._id = _id;
				this.msgid = msgId;
				this.msgtype = msgType;
				this.text = msgContent;
				this.isSended = isSended;
				this.isReaded = isReaded;
				this.sendTime = sendTime;
				Class<Hack> c = Hack.class;
			}
			
			/**
			 * Sets only the type and the content, so _id is 0 and isSended is 0, which equals
			 * MSG_ISSENDED_SEND_INIT.
			 */
			public ConsumerServiceMsgModel(String msgType, String msgContent) {
				super();
				this.msgtype = msgType;
				this.text = msgContent;
				Class<Hack> c = Hack.class;
			}
			public int get_id() {
				return _id;
			}
			public void set_id(int _id) {
				this._id = _id;
			}
			public String getMsgid() {
				return msgid;
			}
			public void setMsgid(String msgid) {
				this.msgid = msgid;
			}
			public String getMsgtype() {
				return msgtype;
			}
			public void setMsgtype(String msgtype) {
				this.msgtype = msgtype;
			}
			public String getText() {
				return text;
			}
			public void setText(String text) {
				this.text = text;
			}
			public String getLink() {
				return link;
			}
			public void setLink(String link) {
				this.link = link;
			}
			public String getThumb() {
				return thumb;
			}
			public void setThumb(String thumb) {
				this.thumb = thumb;
			}
			public String getImgurl() {
				return imgurl;
			}
			public void setImgurl(String imgurl) {
				this.imgurl = imgurl;
			}
			public int getAutoreply() {
				return autoreply;
			}
			public void setAutoreply(int autoreply) {
				this.autoreply = autoreply;
			}
			public int getIsSended() {
				return isSended;
			}
			public void setIsSended(int isSended) {
				this.isSended = isSended;
			}
			public int getIsReaded() {
				return isReaded;
			}
			public void setIsReaded(int isReaded) {
				this.isReaded = isReaded;
			}
			public String getSendTime() {
				return sendTime;
			}
			public void setSendTime(String sendTime) {
				this.sendTime = sendTime;
			}
			
			public boolean isNextTimeIgnored() {
				return isNextTimeIgnored;
			}

			public void setNextTimeIgnored(boolean isNextTimeIgnored) {
				this.isNextTimeIgnored = isNextTimeIgnored;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}
			
			/**
			 * TextUtils.equals treats two nulls as equal but null against a constant as unequal,
			 * so a null msgtype, news, or any unknown type falls through to text. For example,
			 * user_image maps to image, and news maps to text, not to MSG_SERVER_TYPE_CARD.
			 */
			public String getServerType(){
				if(TextUtils.equals(msgtype, ConsumerServiceMsgModel.MSG_TYPE_SERVER_TEXT)
						||TextUtils.equals(msgtype, ConsumerServiceMsgModel.MSG_TYPE_USER_TEXT))
					return ConsumerServiceMsgModel.MSG_SERVER_TYPE_TEXT;
				else if(TextUtils.equals(msgtype, ConsumerServiceMsgModel.MSG_TYPE_SERVER_PIC)
						||TextUtils.equals(msgtype, ConsumerServiceMsgModel.MSG_TYPE_USER_PIC))
					return ConsumerServiceMsgModel.MSG_SERVER_TYPE_IMG;
				else
					return ConsumerServiceMsgModel.MSG_SERVER_TYPE_TEXT;
			}
		}
