/*
 * A plain holder filled by the battery estimate; each setter stores its value as given, with no
 * range check on the percent.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

/**
 * An app's share of battery use, as a percent of all apps (0-100).
 */
public class BatterySipper {
	private String		name;
	private Drawable	icon;
	private String		defaultPackageName;
	/**
	 * BatteryContent computes it as the package's CPU time times 100 over the total; for example,
	 * 30 of 120 gives 25.0.
	 */
	private double		percentOfTotal;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getDefaultPackageName() {
		return defaultPackageName;
	}

	public void setDefaultPackageName(String defaultPackageName) {
		this.defaultPackageName = defaultPackageName;
	}

	public double getPercentOfTotal() {
		return percentOfTotal;
	}

	public void setPercentOfTotal(double percentOfTotal) {
		this.percentOfTotal = percentOfTotal;
	}

}
