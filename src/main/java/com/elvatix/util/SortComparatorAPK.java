/*
 * Orders APK entries alphabetically by file name, ignoring case by lowercasing both names. It is a
 * raw Comparator, so any element that is not an APKFileInformation fails the cast with
 * ClassCastException.
 */
package com.elvatix.util;

import com.elvatix.bean.APKFileInformation;

import java.util.Comparator;

public class SortComparatorAPK implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		APKFileInformation aAPKFileInformation;
		APKFileInformation bAPKFileInformation;

		aAPKFileInformation = (APKFileInformation) lhs;
		bAPKFileInformation = (APKFileInformation) rhs;
		return aAPKFileInformation.getFileName().toLowerCase()
				.compareTo(bAPKFileInformation.getFileName().toLowerCase());
	}
}
