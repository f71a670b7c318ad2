package com.cyvidex.android.servicehall;

/**
 * One chat message: who wrote it, when, and its text.
 */
public class RowChat {
	private String name;
	private String date;
	private String message;

	public RowChat(String name, String date, String message) {
		this.name = name;
		this.date = date;
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}
}
