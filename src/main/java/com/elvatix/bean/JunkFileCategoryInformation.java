/*
 * Groups junk files under one category name and totals their sizes. It also maps flat row
 * positions onto the category for an expandable list. Row 0 is always the category header, and
 * rows 1..n map to the files in insertion order, but only while isShow is true. For that reason,
 * getItemCount and getItem must be read under the same isShow value.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class JunkFileCategoryInformation {
	private String							categoryName;
	private boolean							isShow			= false;
	private Drawable						icon			= null;
	private int								type			= 3;

	private ArrayList<JunkFileInformation>	junkFileInfoList	= new ArrayList<JunkFileInformation>();

	public JunkFileCategoryInformation(String categroyName) {
		this.categoryName = categroyName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sums getSize() over every file, whether selected or not; an empty category gives 0.
	 */
	public long getOccupied() {
		long occupied = 0;
		if (junkFileInfoList != null) {
			for (int i = 0; i < junkFileInfoList.size(); i++) {
				JunkFileInformation junkFileInfo = junkFileInfoList.get(i);
				occupied += junkFileInfo.getSize();
			}
		} else {
			return occupied;
		}
		return occupied;
	}

	/**
	 * Adds only files whose isState() is true; for example, sizes 100 and 50 with only the first
	 * marked give 100.
	 */
	public long getSelected() {
		long occupied = 0;
		if (junkFileInfoList != null) {
			for (int i = 0; i < junkFileInfoList.size(); i++) {
				JunkFileInformation junkFileInfo = junkFileInfoList.get(i);
				if (junkFileInfo.isState()) {
					occupied += junkFileInfo.getSize();
				}
			}
		} else {
			return occupied;
		}
		return occupied;
	}

	public long getKeep() {
		long keep = 0;
		if (junkFileInfoList != null) {
			for (int i = 0; i < junkFileInfoList.size(); i++) {
				JunkFileInformation junkFileInfo = junkFileInfoList.get(i);
				if (!junkFileInfo.isKeep()) {
					keep += junkFileInfo.getSize();
				}
			}
		} else {
			return keep;
		}
		return keep;
	}

	public long getCount() {
		long count = 0;
		if (junkFileInfoList != null) {
			count = junkFileInfoList.size();
		}
		return count;
	}

	public void addItem(JunkFileInformation junkFileInfo) {
		junkFileInfoList.add(junkFileInfo);
	}

	/**
	 * Returns the live list, so changes made through it change this category's totals and rows.
	 */
	public ArrayList<JunkFileInformation> getJunkFileInfoList() {
		return junkFileInfoList;
	}

	/**
	 * Only position 0 yields the category itself; any other position gives null.
	 */
	public JunkFileCategoryInformation getCategoryItem(int position) {
		if (position == 0) {
			return this;
		}
		return null;
	}

	public Object getItem(int position) {
		Object object = null;
		if (position == 0) {
			// The header row is a new object on each call, and its size field carries the number
			// of files, not bytes; for example, three files give size 3.
			object = new JunkFileInformation();
			JunkFileInformation junkFileInfo = (JunkFileInformation) object;
			junkFileInfo.setName(categoryName);
			junkFileInfo.setSize(junkFileInfoList.size());
			junkFileInfo.setIcon(null);
		} else {
			// While collapsed, positions above 0 give null; while expanded, position 1 maps to the
			// first file.
			if (isShow) {
				object = junkFileInfoList.get(position - 1);
			}
		}

		return object;

	}

	/**
	 * One header row plus one row per file when expanded; for example, 4 files give 1 collapsed
	 * and 5 expanded.
	 */
	public int getItemCount() {
		int itemCount = 1;
		if (isShow) {
			itemCount += junkFileInfoList.size();
		}
		return itemCount;
	}

}
