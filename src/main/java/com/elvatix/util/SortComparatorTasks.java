/*
 * Orders ProcessInformation entries by lowercased name using String.compareTo; elements of any
 * other type fail at the cast.
 */
package com.elvatix.util;

import com.elvatix.bean.ProcessInformation;

import java.util.Comparator;

public class SortComparatorTasks implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		ProcessInformation aTaskInformation;
		ProcessInformation bTaskInformation;

		aTaskInformation = (ProcessInformation) lhs;
		bTaskInformation = (ProcessInformation) rhs;

		return aTaskInformation.getName().toLowerCase()
				.compareTo(bTaskInformation.getName().toLowerCase());
	}
}
