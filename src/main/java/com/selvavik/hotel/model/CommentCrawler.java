/*
 * Holds one review entry as eight String fields, each behind a getter and setter that only read or
 * write it. Nothing is parsed or validated, so scores, counts and times stay raw text.
 */
package com.selvavik.hotel.model;

public class CommentCrawler implements InnModel {
	private String content; //评论内容
	private String nickname;
	private String side;
	/**
	 * The average score is a string; callers must parse it before comparing or summing.
	 */
	private String aver_score;
	private String src;//来源
	private String voted;
	/**
	 * An identifier from the source named in src; this class does not check that the two match.
	 */
	private String out_id;
	/**
	 * Raw time text with no format enforced.
	 */
	private String created_time;

	public String getVoted() {
		return voted;
	}

	public void setVoted(String voted) {
		this.voted = voted;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getAver_score() {
		return aver_score;
	}

	public void setAver_score(String aver_score) {
		this.aver_score = aver_score;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getOut_id() {
		return out_id;
	}

	public void setOut_id(String out_id) {
		this.out_id = out_id;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

}
