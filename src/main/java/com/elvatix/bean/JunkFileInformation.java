/*
 * A mutable holder with no logic: setters store values as given and getters return them. It
 * carries the fields of both a cache entry and a residual file, and type says which kind a row is,
 * so which fields are filled depends on type.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the junk-file list: a cache entry (type -1 to 2) or a residual file (type 3 to 7).
 */
public class JunkFileInformation {
	private String		name;
	private String		packageName;
	private String		path;
	private String		fileName;
	private String		filePath;
	private String		des;
	/**
	 * Nothing here checks the range -1 to 7; any int is stored.
	 */
	private int			type;
	private long		size;
	/**
	 * files and folders are counts that stay 0 until set, independent of size.
	 */
	private long		files;
	private long		folders;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getFiles() {
		return files;
	}

	public void setFiles(long files) {
		this.files = files;
	}

	public long getFolders() {
		return folders;
	}

	public void setFolders(long folders) {
		this.folders = folders;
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
