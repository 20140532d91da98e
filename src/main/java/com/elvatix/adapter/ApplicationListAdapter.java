/*
 * Backs a list view of application entries kept in a caller-supplied list, held by reference
 * rather than copied. Each row shows icon, name, date-time text, size text and a checkbox. Entries
 * are matched by package name: deleteItem removes the held entry that shares the argument's
 * package name, even when the argument is another object. Checkbox clicks write the checked state
 * back into the entry on that row. Callers that change entries in place call changeItemsInfo to
 * redraw.
 */
package com.elvatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.ApplicationInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class ApplicationListAdapter extends BaseAdapter {

	private ArrayList<ApplicationInformation> appList;
	private LayoutInflater inflater;

	public ApplicationListAdapter(Context _context, ArrayList<ApplicationInformation> _appList) {
		appList = _appList;
		inflater = LayoutInflater.from(_context);
		// A null list is replaced by an empty one so later calls need no null checks.
		if (appList == null) {
			appList = new ArrayList<ApplicationInformation>();
		}
	}

	@Override
	public int getCount() {
		return appList.size();
	}
	
	/**
	 * Returns the first held entry with the same package name, else the argument. Every list
	 * entry's package name must be non-null, since equals is called on it.
	 */
	public Object getItem(Object object) {
		ApplicationInformation applicationInfo = (ApplicationInformation)object;
		for (ApplicationInformation information : appList) {
			if (information.getPackageName().equals(applicationInfo.getPackageName())) {
				return information;
			}
		}
		return applicationInfo;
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
	 * The lookup lets a caller pass any object with the right package name and still remove the
	 * instance the list holds.
	 */
	public void deleteItem(ApplicationInformation applicationInfo) {
		if (appList != null) {
			appList.remove(getItem(applicationInfo));
			notifyDataSetChanged();
		}
	}

	public void addItem(ApplicationInformation applicationInfo) {
		if (appList != null) {
			appList.add(applicationInfo);
			notifyDataSetChanged();
		}
	}
	
	public void changeItemsInfo() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated with no parent and their child views cached in a holder on the
		// tag. Recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_uninstall_item_info, null);
			viewHolder = new ViewHolder();
			viewHolder.im_Icon = (ImageView) convertView.findViewById(R.id.unapp_image_icon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.unapp_tv_name);
			viewHolder.tv_Datetime = (TextView) convertView.findViewById(R.id.unapp_tv_datetime);
			viewHolder.tv_Size = (TextView) convertView.findViewById(R.id.unapp_tv_size);
			viewHolder.cb_State = (CheckBox) convertView.findViewById(R.id.unapp_checkbox_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			ApplicationInformation applicationInfo = (ApplicationInformation) getItem(position);
			// A null list entry is skipped, so the row keeps whatever a previous bind left in it.
			if (applicationInfo != null) {
				viewHolder.im_Icon.setImageDrawable(applicationInfo.getIcon());
				viewHolder.tv_Name.setText(applicationInfo.getName());
				viewHolder.tv_Datetime.setText(applicationInfo.getsDateTime());
				viewHolder.tv_Size.setText(applicationInfo.getsSize());
				viewHolder.cb_State.setChecked(applicationInfo.isCheckState());
				// Reset on each bind so the handler acts on the entry now shown, not on the row's
				// first entry.
				viewHolder.cb_State.setTag(applicationInfo);
				
				// Reads the entry from the tag at click time and copies the box's new checked
				// state into it.
				viewHolder.cb_State.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						CheckBox box = (CheckBox)v;
						ApplicationInformation app = (ApplicationInformation)box.getTag();
						if (app != null) {
							app.setCheckState(box.isChecked());
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views so each is looked up once per inflated row.
	 */
	private static final class ViewHolder {
		ImageView im_Icon;
		TextView tv_Name;
		TextView tv_Datetime;
		TextView tv_Size;
		CheckBox cb_State;
	}
}
