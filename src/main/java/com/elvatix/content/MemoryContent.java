/*
 * Reports device RAM as total, available and used bytes. initMemorySize() reads the total from the
 * first line of /proc/meminfo and the available amount from ActivityManager, then sets used to
 * their absolute difference; the three-value overload sets them directly. getPercent derives used
 * share in whole percent.
 */
package com.elvatix.content;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryContent {
	private Activity activity;
	private long totalMem = 0;
	private long availMem = 0;
	private long usedMem = 0;

	public MemoryContent(Activity activity) {
		this.activity = activity;
	}

	private long getSystemTotalMemorySize() {
		long res = 0;
		String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path), 8192);
			// first line is "MemTotal: <kB> kB"
			content = br.readLine();
			String[] m = content.split("\\s+");
			// The second token is in kB, so e.g. 3,906,250 kB becomes 4,000,000,000 bytes; on an
			// IOException the total stays 0.
			res = Long.parseLong(m[1]) * 1024;
			br.close();
		} catch (IOException e) {}
		return res;
	}

	private long getSystemAvaialbeMemorySize() {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	public void initMemorySize() {
		totalMem = getSystemTotalMemorySize();
		availMem = getSystemAvaialbeMemorySize();
		// Math.abs keeps used non-negative even if the two sources disagree.
		usedMem = Math.abs(totalMem - availMem);
	}

	public void initMemorySize(long totalMem, long availMem, long usedMem) {
		this.totalMem = totalMem;
		this.availMem = availMem;
		this.usedMem = usedMem;
	}

	public int getPercent() {
		// Integer arithmetic truncates, e.g. 2.9e9 used of 4e9 total gives 72.
		return (int) (usedMem * 100 / totalMem);
	}

	public long getTotalMem() {
		return totalMem;
	}

	public void setTotalMem(long totalMem) {
		this.totalMem = totalMem;
	}

	public long getAvailMem() {
		return availMem;
	}

	public void setAvailMem(long availMem) {
		this.availMem = availMem;
	}

	public long getUsedMem() {
		return usedMem;
	}

	public void setUsedMem(long usedMem) {
		this.usedMem = usedMem;
	}
}
