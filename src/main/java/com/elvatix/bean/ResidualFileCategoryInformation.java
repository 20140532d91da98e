/*
 * Holds a residual-file category's name, icon and files, and totals their sizes. It also maps row
 * positions for an expandable list. Row 0 is the header, and rows 1..n are the files only while
 * isShow is true.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ResidualFileCategoryInformation {
	private String						categoryName;
	private boolean						isShow					= false;
	private Drawable					icon					= null;
	private ArrayList<ResidualFileInformation>	residualFileInfoList	= new ArrayList<ResidualFileInformation>();

	public ResidualFileCategoryInformation(String categroyName) {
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

	/**
	 * Total of getSize() over all files; 0 when there are none.
	 */
	public long getOccupied() {
		long occupied = 0;
		if (residualFileInfoList != null) {
			for (int i = 0; i < residualFileInfoList.size(); i++) {
				ResidualFileInformation residualFileInfo = residualFileInfoList.get(i);
				occupied += residualFileInfo.getSize();
			}
		} else {
			return occupied;
		}
		return occupied;
	}

	public long getCount() {
		long count = 0;
		if (residualFileInfoList != null) {
			count = residualFileInfoList.size();
		}
		return count;
	}

	public void addItem(ResidualFileInformation residualFileInfo) {
		residualFileInfoList.add(residualFileInfo);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<ResidualFileInformation> getRFInfoList() {
		return residualFileInfoList;
	}

	/**
	 * Only position 0 yields this category; any other position gives null.
	 */
	public ResidualFileCategoryInformation getCategoryItem(int position) {
		if (position == 0) {
			return this;
		}
		return null;
	}

	/**
	 * Position 0 builds a fresh header entry whose size is the file count; later positions index
	 * the list shifted by one and give null while collapsed.
	 */
	public ResidualFileInformation getItem(int position) {
		ResidualFileInformation residualFileInfo = null;
		if (position == 0) {
			residualFileInfo = new ResidualFileInformation();
			residualFileInfo.setName(categoryName);
			residualFileInfo.setSize(residualFileInfoList.size());
			residualFileInfo.setIcon(null);
		} else {
			if (isShow) {
				residualFileInfo = residualFileInfoList.get(position - 1);
			}
		}

		return residualFileInfo;

	}

	/**
	 * Returns 1 when collapsed and 1 plus the file count when expanded, matching the positions
	 * getItem accepts.
	 */
	public int getItemCount() {
		int itemCount = 1;
		if (isShow) {
			itemCount += residualFileInfoList.size();
		}
		return itemCount;
	}

}
