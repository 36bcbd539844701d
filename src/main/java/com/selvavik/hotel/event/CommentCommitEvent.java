/*
 * Empty marker object with no fields, so only its type carries meaning.
 */
package com.selvavik.hotel.event;

public class CommentCommitEvent {
	public CommentCommitEvent() {
	}
}
