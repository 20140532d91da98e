package com.elvatix.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the privacy list: an app with its privacy tip, or the SMS or call-log row with its
 * counts.
 */
public class PrivacyInformation {
	private Drawable	icon;
	private String	name;
	private String	dec;
	private String	apkname;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}
}
