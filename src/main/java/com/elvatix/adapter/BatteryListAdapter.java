/*
 * Shows one row per power-usage entry, with an icon, a name, a percentage label and a progress
 * bar, from a caller-supplied list held by reference. Entries are matched by name: deleteItem
 * removes the held entry whose name equals the argument's. addItem appends and refreshes. Rows
 * have no checkbox, so the adapter only reads entries.
 */
package com.elvatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvatix.bean.BatterySipper;
import com.elvatix.glaryutilities.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BatteryListAdapter extends BaseAdapter {
	private ArrayList<BatterySipper> appList;
	private LayoutInflater inflater;
	private Context context;

	public BatteryListAdapter(Context _context, ArrayList<BatterySipper> _appList) {
		context = _context;
		appList = _appList;
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
		if (appList == null) {
			appList = new ArrayList<BatterySipper>();
		}
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	public void deleteItem(BatterySipper batterySipper) {
		if (appList != null) {
			appList.remove(getItem(batterySipper));
			notifyDataSetChanged();
		}
	}

	public void addItem(BatterySipper batterySipper) {
		if (appList != null) {
			appList.add(batterySipper);
			notifyDataSetChanged();
		}
	}
	
	public void changeItemsInfo() {
		notifyDataSetChanged();
	}
	
	/**
	 * First held entry whose name equals the argument's, else the argument. Held names must be
	 * non-null.
	 */
	public Object getItem(Object object) {
		BatterySipper batterySipper = (BatterySipper)object;
		for (BatterySipper information : appList) {
			if (information.getName().equals(batterySipper.getName())) {
				return information;
			}
		}
		return batterySipper;
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The pattern "0.00%" multiplies by 100 itself, so a 0–100 value is divided first. For
	 * example, 12.5 becomes 0.125 and then "12.50%".
	 */
	private String format(double value) {
		DecimalFormat mFormat = new DecimalFormat("0.00%");
		return mFormat.format(value / 100);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Read before the row is bound; the index must be within the list.
		BatterySipper sipper = (BatterySipper) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.power_item_info, null);
			viewHolder = new ViewHolder();
			viewHolder.im_Icon = (ImageView) convertView.findViewById(R.id.appIcon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.appName);
			viewHolder.tv_Progress = (TextView) convertView.findViewById(R.id.txtProgress);
			viewHolder.pb_Progress = (ProgressBar) convertView.findViewById(R.id.progress);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.im_Icon.setImageDrawable(sipper.getIcon());
		viewHolder.tv_Name.setText(sipper.getName());
		// The label keeps two decimals, while the int cast truncates for the bar, so 12.5 sets
		// progress 12.
		double progress = sipper.getPercentOfTotal();
		viewHolder.tv_Progress.setText(format(progress));
		viewHolder.pb_Progress.setProgress((int)progress);
		
		return convertView;
	}
	private static final class ViewHolder {
		ImageView im_Icon;
		TextView tv_Name;
		TextView tv_Progress;
		ProgressBar pb_Progress;
	}
}
