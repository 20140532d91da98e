/*
 * Orders explorer entries by their getFolder values, the larger value first, and then by name
 * ignoring case.
 */
package com.elvatix.util;

import com.elvatix.bean.ExplorerFileInformation;

import java.util.Comparator;

public class SortComparatorExplorer implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		int compare;
		ExplorerFileInformation aExplorerFileInformation;
		ExplorerFileInformation bExplorerFileInformation;

		aExplorerFileInformation = (ExplorerFileInformation) lhs;
		bExplorerFileInformation = (ExplorerFileInformation) rhs;
		
		// The name result is kept only when both getFolder values are equal.
		compare = aExplorerFileInformation.getName().toLowerCase()
				.compareTo(bExplorerFileInformation.getName().toLowerCase());
		// folders are ordered before files
		if (bExplorerFileInformation.getFolder() != aExplorerFileInformation.getFolder()) {
			// b minus a puts the larger value first: with a = 1 and b = 0 the result is -1, so a
			// sorts ahead.
			compare = bExplorerFileInformation.getFolder()
					- aExplorerFileInformation.getFolder();
		}

		return compare;
	}
}
