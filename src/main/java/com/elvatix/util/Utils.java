/*
 * Turns the extras of a battery-changed broadcast into display text: a whole-number percent, and a
 * localized status string chosen by the status extra and, while charging, by the plug extra.
 */
package com.elvatix.util;

import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.elvatix.glaryutilities.R;

/**
 * Battery figures read from an ACTION_BATTERY_CHANGED intent.
 */
public class Utils {

	/**
	 * The level as a percent of the scale, e.g. "57%".
	 */
	public static String getBatteryPercentage(Intent batteryChangedIntent) {
		int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer math truncates here, so level 57 of scale 100 gives "57%" and level 2 of scale 3
		// gives 200 / 3 = "66%". A missing level extra reads as 0 and a missing scale as 100.
		return (level * 100 / scale) + "%";
	}

	/**
	 * The charging status, naming AC or USB when the battery charges from one of them.
	 */
	public static String getBatteryStatus(Resources res, Intent batteryChangedIntent) {
		int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			// Only AC and USB plugs get their own text, and any other plug type while charging
			// falls through to the plain charging string.
			if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
				return res.getString(R.string.battery_info_status_charging_ac);
			} else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
				return res.getString(R.string.battery_info_status_charging_usb);
			}
			return res.getString(R.string.battery_info_status_charging);
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			return res.getString(R.string.battery_info_status_discharging);
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return res.getString(R.string.battery_info_status_not_charging);
		case BatteryManager.BATTERY_STATUS_FULL:
			return res.getString(R.string.battery_info_status_full);
		default:
			return res.getString(R.string.battery_info_status_unknown);
		}
	}

}
