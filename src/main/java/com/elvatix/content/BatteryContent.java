/*
 * Builds the battery list in one call: initBatteryContent fetches the running processes, sums user
 * CPU time per package, turns each sum into a percent of the grand total, filters by
 * minPercentOfTotal, sorts the list largest first and then reports each kept app to the two
 * callbacks in that order. The list belongs to this object and is cleared and refilled on every
 * call, so getBatterySipperList returns the same instance that later calls change.
 */
package com.elvatix.content;

import android.app.Activity;

import com.elvatix.bean.BatterySipper;
import com.elvatix.bean.ProcessInformation;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Estimates each running app's share of battery use from the CPU time of its processes.
 */
public class BatteryContent {

	private Activity activity;
	private CallProgressInterface callProgress;
	private CallItemChangeInterface callItemChange;
	/**
	 * 0 by default, so with non-negative CPU times every package passes the filter until a higher
	 * minimum is set.
	 */
	private double minPercentOfTotal;
	private ArrayList<BatterySipper> batterySipperList;

	public BatteryContent(Activity activity, CallProgressInterface callProgress, CallItemChangeInterface callItemChange) {
		this.activity = activity;
		this.callProgress = callProgress;
		this.callItemChange = callItemChange;
		this.batterySipperList = new ArrayList<BatterySipper>();
	}

	public void setMinPercentOfTotal(double minPercentOfTotal) {
		this.minPercentOfTotal = minPercentOfTotal;
	}

	public ArrayList<BatterySipper> getBatterySipperList() {
		return batterySipperList;
	}

	/**
	 * Sums the CPU time per package, keeps the apps at or above the minimum percent, largest
	 * share first, and reports each one as added.
	 */
	public void initBatteryContent() {
		ArrayList<ProcessInformation> processList = new ProcessContent(activity, null).getRunningProcessList();
		// Linked maps keep first-seen order, and the stable sort keeps that order for equal
		// shares.
		LinkedHashMap<String, BatterySipper> sippers = new LinkedHashMap<String, BatterySipper>();
		LinkedHashMap<String, Long> times = new LinkedHashMap<String, Long>();
		long total = 0;
		for (ProcessInformation processInfo : processList) {
			String packageName = processInfo.getPackageName();
			// The first process of a package supplies its name and icon; later processes of the
			// same package only add their CPU time.
			if (!sippers.containsKey(packageName)) {
				BatterySipper sipper = new BatterySipper();
				sipper.setName(processInfo.getName());
				sipper.setIcon(processInfo.getIcon());
				sipper.setDefaultPackageName(packageName);
				sippers.put(packageName, sipper);
				times.put(packageName, 0L);
			}
			times.put(packageName, times.get(packageName) + processInfo.getUserCpuTime());
			total += processInfo.getUserCpuTime();
		}

		batterySipperList.clear();
		for (BatterySipper sipper : sippers.values()) {
			// When no process has CPU time, every share is 0 rather than a division by zero.
			// Example: times 30 and 90 give a total of 120, so the shares are 25.0 and 75.0.
			double percent = total > 0 ? times.get(sipper.getDefaultPackageName()) * 100.0 / total : 0;
			if (percent >= minPercentOfTotal) {
				sipper.setPercentOfTotal(percent);
				batterySipperList.add(sipper);
			}
		}
		Collections.sort(batterySipperList, new Comparator<BatterySipper>() {
			@Override
			public int compare(BatterySipper lhs, BatterySipper rhs) {
				// Putting rhs before lhs sorts the largest share first.
				return Double.compare(rhs.getPercentOfTotal(), lhs.getPercentOfTotal());
			}
		});

		for (int i = 0; i < batterySipperList.size(); i++) {
			BatterySipper sipper = batterySipperList.get(i);
			if (callProgress != null) {
				// Reports the name, the list size and the 1-based position.
				callProgress.method(sipper.getName(), batterySipperList.size(), i + 1);
			}
			if (callItemChange != null) {
				callItemChange.method(sipper, CallItemChangeInterface.ITEM_CHANGE_ADD);
			}
		}
	}

}
