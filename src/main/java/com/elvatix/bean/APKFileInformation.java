/*
 * A mutable record with no logic: each setter stores its argument as given and each getter returns
 * the stored value, with no checks or derived fields. Until set, the text, Date and Drawable
 * fields are null, the numbers 0 and the two flags false, so readers must allow for a half-filled
 * record.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * One APK file on storage: where it is, its size and date, what the archive says (label, package,
 * version, icon), the installed version code, and whether it is installed and checked.
 */
public class APKFileInformation {
	private String		path;
	private String		fileName;
	private String		filePath;
	private long		size;
	/**
	 * Stored by reference, so changing the Date that was passed to the setter later also changes
	 * what getDateTime returns.
	 */
	private Date		dateTime;
	private String		apkName;
	private String		packageName;
	private String		version;
	/**
	 * Kept apart from installversionCode; both stay 0 until set, and nothing here compares them.
	 */
	private int			versionCode;
	private int			installversionCode;
	/**
	 * installStates and checkState are independent flags; setting one never changes the other.
	 */
	private boolean		installStates;
	private boolean		checkState;
	private Drawable	icon;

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

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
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

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getInstallversionCode() {
		return installversionCode;
	}

	public void setInstallversionCode(int installversionCode) {
		this.installversionCode = installversionCode;
	}

	public boolean isInstallStates() {
		return installStates;
	}

	public void setInstallStates(boolean installStates) {
		this.installStates = installStates;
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
