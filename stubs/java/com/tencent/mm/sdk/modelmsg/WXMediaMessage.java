/*
 * Stand-in for the WeChat SDK's WXMediaMessage: a message to share, with its title, description,
 * thumbnail bytes and content object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/**
	 * The content of a message: a web page, a text or an image.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
