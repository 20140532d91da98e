/*
 * A mutable holder with no logic: setters store values as given. dataSize, codeSize and totalSize
 * have setters but no getters here, so of the sizes only cacheSize and the file count can be read
 * back.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

/**
 * One cache entry. Type -1 is the system cache total, 0 an app's system cache and 1 an app cache
 * folder on external storage.
 */
public class CacheInformation {
	private String		name;
	private String		packageName;
	private String		path;
	/**
	 * No enum or check limits it to -1, 0 or 1; any int is stored.
	 */
	private int			type;
	/**
	 * Sizes are longs that stay 0 until set; nothing here ties totalSize to the sum of the others.
	 */
	private long		cacheSize;
	private long		dataSize;
	private long		codeSize;
	private long		totalSize;
	private long		files;
	/**
	 * These explicit initializers equal Java's defaults: keep and state start false, and icon
	 * starts null.
	 */
	private boolean		keep	= false;
	private boolean		state	= false;
	private Drawable	icon	= null;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setCodeSize(long codeSize) {
		this.codeSize = codeSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFiles() {
		return files;
	}

	public void setFiles(long files) {
		this.files = files;
	}

	public boolean isKeep() {
		return keep;
	}

	public void setKeep(boolean keep) {
		this.keep = keep;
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

}
