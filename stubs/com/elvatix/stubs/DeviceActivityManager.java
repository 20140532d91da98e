package com.elvatix.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Device stand-in: the host has no memory figures of its own, so this shadow answers the
 * ActivityManager memory calls (getMemoryInfo, getProcessMemoryInfo) from this machine's /proc,
 * and killBackgroundProcesses ends the package's processes, as a device does.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

	/** A value of /proc/meminfo, in bytes (the file gives kB), or 0 when it is missing. */
	static long meminfo(String key) {
		return kilobytes("/proc/meminfo", key) * 1024;
	}

	/** A "key: value kB" figure of a /proc file, in kB, or 0 when it is missing. */
	static long kilobytes(String path, String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key + ":")) {
					return Long.parseLong(line.split("\\s+")[1]);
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

	/** Drops the package's processes ("package" and "package:name") from the running list. */
	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcesses();
		if (processes != null) {
			processes.removeIf(process -> process.processName.split(":")[0].equals(packageName));
		}
	}

	/** Private dirty memory of each pid, from smaps_rollup, or the anonymous resident size in status. */
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			long kb = kilobytes("/proc/" + pids[i] + "/smaps_rollup", "Private_Dirty");
			if (kb == 0) {
				kb = kilobytes("/proc/" + pids[i] + "/status", "RssAnon");
			}
			infos[i] = new Debug.MemoryInfo();
			infos[i].otherPrivateDirty = (int) kb;
		}
		return infos;
	}
}
