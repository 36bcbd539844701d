/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage: one pushed message, with its id, title,
 * description, content, extra key/value pairs, and whether it was shown as a notification.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageId;
	private String title;
	private String description;
	private String content;
	private HashMap<String, String> extra;
	private boolean notified;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = extra == null ? null : new HashMap<String, String>(extra);
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}
}
