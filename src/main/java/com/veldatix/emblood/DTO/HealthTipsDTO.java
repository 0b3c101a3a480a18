package com.veldatix.emblood.DTO;

/**
 * Holds one health tip's title and the id its content is fetched by.
 */
public class HealthTipsDTO {

	/**
	 * Fields are package-private, so classes in this package can reach them without the setters.
	 */
	String title;
	String titleId;

	public String getTitle() {
		return title;
	}

	/**
	 * Like every setter in this class, returns the value it just stored.
	 */
	public String setTitle(String title) {
		this.title = title;
		return title;
	}

	public String getTitleId() {
		return titleId;
	}

	public String setTitleId(String titleId) {
		this.titleId = titleId;
		return titleId;
	}
}
