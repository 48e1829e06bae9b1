/*
 * Holds the plain settings of one calendar: a date, labels, description, footer, name, count and
 * enabled flag. Each is written by its setter and read back unchanged by its getter, with no
 * checks.
 */
package com.prisavan.calendar;

/**
 * Description: Basic Info of a calendar.
 */

public class CalendarInfo {
	/**
	 * Stored as {year, month, day} by setDate and null until then; getDate hands out this same
	 * array, so a caller's edits change it here.
	 */
	private int[] date;
	private String[] labels;
	private String description;
	private String footer;
	private String name;
	private int count;
	private boolean enabled;

	public void setDate(int year, int month, int day) {
		this.date = new int[]{ year, month, day };
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later edits to that array change these
	 * labels.
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int[] getDate() {
		return date;
	}

	public String[] getLabels() {
		return labels;
	}

	public String getDescription() {
		return description;
	}

	public String getFooter() {
		return footer;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
