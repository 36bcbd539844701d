/*
 * Holds one batch of customer-service messages together with a timeline string; callers fill and
 * read it only through the plain getters and setters.
 */
package com.selvavik.hotel.model;

import cn.jiajixin.nuwa.Hack;

import java.util.List;

public class ConsumerServiceMsgList extends BaseModel{

		/**
		 * Starts as an empty string rather than null, while msgs stays null until setMsgs is
		 * called.
		 */
		private String timeline = "";
		private List<ConsumerServiceMsgModel> msgs;
		public ConsumerServiceMsgList() {
			Class<Hack> c = Hack.class;
		}
		public String getTimeline() {
			return timeline;
		}
		public void setTimeline(String timeline) {
			this.timeline = timeline;
		}
		public List<ConsumerServiceMsgModel> getMsgs() {
			return msgs;
		}
		public void setMsgs(List<ConsumerServiceMsgModel> msgs) {
			this.msgs = msgs;
		}
	}
