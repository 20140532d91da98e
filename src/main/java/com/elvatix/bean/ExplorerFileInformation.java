/*
 * A mutable holder with no logic: setters store values as given. The size and date are set
 * separately from their display strings sSize and sDateTime, and nothing here keeps them in step.
 * dateTime has a setter but no getter, so only the date's display string can be read back.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * One entry of the external storage root. Folder is 1 for a folder, whose size is then its
 * number of entries; the app fields come from a matching clutter-app record.
 */
public class ExplorerFileInformation {
	private String		name;
	private String		path;
	/**
	 * When folder is 1 this counts entries rather than bytes, so it reads as a byte size only for
	 * non-folders.
	 */
	private long		size;
	private String		sSize;
	private Date		dateTime;
	private String		sDateTime;
	/**
	 * An int, not a boolean; 0 by default, and only 1 marks a folder.
	 */
	private int			folder;
	/**
	 * state, icon and appIcon start false, null and null; appName, packageName and wantToKeep stay
	 * null or false until a matching record fills them.
	 */
	private boolean		state	= false;
	private Drawable	icon	= null;
	private Drawable	appIcon	= null;
	private String		appName;
	private String		packageName;
	private boolean		wantToKeep;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getsDateTime() {
		return sDateTime;
	}

	public void setsDateTime(String sDateTime) {
		this.sDateTime = sDateTime;
	}

	public int getFolder() {
		return folder;
	}

	public void setFolder(int folder) {
		this.folder = folder;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isWantToKeep() {
		return wantToKeep;
	}

	public void setWantToKeep(boolean wantToKeep) {
		this.wantToKeep = wantToKeep;
	}

}
