/*
 * Opens the system settings page of one installed package through a details-settings intent with a
 * "package:" URI. A context that is not an Activity needs the new-task flag to start it.
 */
package com.elvatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class ApplicationInfo {

	public ApplicationInfo() {
	}

	/**
	 * Opens the system details screen of the given package.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
