/*
 * Holds one message's fields behind plain getters and setters with no checks. A field never set
 * stays null, and isShowDate stays false.
 */
package com.solnotec.texas.chat;

/**
 * One row of the chat lists: who wrote it, what, and when. Only the feedback chat fills the time
 * and date, and isShowDate tells whether the row heads its day.
 */
public class ChatEntity {
	private String userName;
	private String content;
	/**
	 * time and date are kept as the strings received, with no parsing.
	 */
	private String time;
	private String date;
	private boolean isShowDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isShowDate() {
		return isShowDate;
	}

	public void setIsShowDate(boolean isShowDate) {
		this.isShowDate = isShowDate;
	}
}
