/*
 * A mutable holder with no logic: setters store values as given and getters return them. The
 * numeric size and the Date sit beside their display strings sSize and sDateTime, and nothing here
 * keeps each pair in step, so whoever sets one must also set the other.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * One installed application: label, package, version, APK size and date, each also as display
 * text, and whether it is checked for uninstall.
 */
public class ApplicationInformation {
	private String		name;
	private String		packageName;
	private String		version;
	private long		size;
	private String		sSize;
	/**
	 * Stored by reference, so later changes to the caller's Date show through getDateTime.
	 */
	private Date		dateTime;
	private String		sDateTime;
	/**
	 * false for a new record until setCheckState is called.
	 */
	private boolean		checkState;
	private Drawable	icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getsSize() {
		return sSize;
	}

	public void setsSize(String sSize) {
		this.sSize = sSize;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getsDateTime() {
		return sDateTime;
	}

	public void setsDateTime(String sDateTime) {
		this.sDateTime = sDateTime;
	}

	public boolean isCheckState() {
		return checkState;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
