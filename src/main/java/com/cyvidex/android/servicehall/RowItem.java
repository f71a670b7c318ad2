package com.cyvidex.android.servicehall;

/**
 * One entry of the info list.
 */
public class RowItem {
	private String title;
	private int imageId;
	private String description;
	private String longitude;
	private String latitude;

	public RowItem(String title, int imageId, String description, String longitude, String latitude) {
		this.title = title;
		this.imageId = imageId;
		this.description = description;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
