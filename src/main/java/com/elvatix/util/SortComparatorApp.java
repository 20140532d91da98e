/*
 * Orders ApplicationInformation entries by name, ignoring case by lowercasing both names with the
 * default locale.
 */
package com.elvatix.util;

import android.annotation.SuppressLint;

import com.elvatix.bean.ApplicationInformation;

import java.util.Comparator;

@SuppressLint("DefaultLocale")
public class SortComparatorApp implements Comparator {
	@Override
	@SuppressLint("DefaultLocale")
	public int compare(Object lhs, Object rhs) {
		ApplicationInformation aApplicationInformation;
		ApplicationInformation bApplicationInformation;

		aApplicationInformation = (ApplicationInformation) lhs;
		bApplicationInformation = (ApplicationInformation) rhs;
		// For example, "camera" sorts before "Zip" because both are compared in lowercase.
		return aApplicationInformation.getName().toLowerCase()
				.compareTo(bApplicationInformation.getName().toLowerCase());
	}
}
