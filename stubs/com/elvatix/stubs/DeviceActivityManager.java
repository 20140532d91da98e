package com.elvatix.stubs;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device stand-in: the host has no memory figures of its own, so this shadow answers the
 * ActivityManager memory calls from this machine's /proc.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

	/** A value of /proc/meminfo, in bytes (the file gives kB), or 0 when it is missing. */
	static long meminfo(String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key + ":")) {
					return Long.parseLong(line.split("\\s+")[1]) * 1024;
				}
			}
		} catch (IOException e) {
		}
		return 0;
	}

	@Implementation
	protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
		outInfo.totalMem = meminfo("MemTotal");
		outInfo.availMem = meminfo("MemAvailable");
		outInfo.threshold = outInfo.totalMem / 10;
		outInfo.lowMemory = outInfo.availMem < outInfo.threshold;
	}
}
