/*
 * Lists file entries from a caller-supplied list held by reference, one row per entry. Each row
 * shows icon, name, date text, an optional app name, size text or a folder count, and a checkbox.
 * Entries are matched by name: deleteItem removes the first held entry whose name equals the
 * argument's. Checkbox clicks write the state back into the entry. After changing entries in
 * place, callers use changeItemsInfo to redraw.
 */
package com.elvatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.ExplorerFileInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class ExplorerFileListAdapter extends BaseAdapter {

	private ArrayList<ExplorerFileInformation> appList;
	private LayoutInflater inflater;

	public ExplorerFileListAdapter(Context _context, ArrayList<ExplorerFileInformation> _appList) {
		appList = _appList;
		inflater = LayoutInflater.from(_context);
		// Null becomes an empty list so the other methods can use appList directly.
		if (appList == null) {
			appList = new ArrayList<ExplorerFileInformation>();
		}
	}

	@Override
	public int getCount() {
		return appList.size();
	}
	
	/**
	 * Returns the first held entry with an equal name, else the argument. With duplicate names,
	 * the earliest one is chosen. Held names must be non-null.
	 */
	public Object getItem(Object object) {
		ExplorerFileInformation explorerFileInfo = (ExplorerFileInformation)object;
		for (ExplorerFileInformation information : appList) {
			if (information.getName().equals(explorerFileInfo.getName())) {
				return information;
			}
		}
		return explorerFileInfo;
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void deleteItem(ExplorerFileInformation explorerFileInfo) {
		if (appList != null) {
			appList.remove(getItem(explorerFileInfo));
			notifyDataSetChanged();
		}
	}

	public void addItem(ExplorerFileInformation explorerFileInfo) {
		if (appList != null) {
			appList.add(explorerFileInfo);
			notifyDataSetChanged();
		}
	}
	
	public void changeItemsInfo() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated once and their views cached on the tag; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.explorer_file_item_info, null);
			viewHolder = new ViewHolder();
			viewHolder.im_Icon = (ImageView) convertView.findViewById(R.id.unapp_image_icon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.unapp_tv_name);
			viewHolder.tv_Location = (TextView) convertView.findViewById(R.id.unapp_tv_location);
			viewHolder.tv_Datetime = (TextView) convertView.findViewById(R.id.unapp_tv_datetime);
			viewHolder.tv_Size = (TextView) convertView.findViewById(R.id.unapp_tv_size);
			viewHolder.cb_State = (CheckBox) convertView.findViewById(R.id.unapp_checkbox_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			ExplorerFileInformation explorerFileInfo = (ExplorerFileInformation) getItem(position);
			// A null entry is skipped, so the row keeps the previous bind's contents.
			if (explorerFileInfo != null) {
				viewHolder.im_Icon.setImageDrawable(explorerFileInfo.getIcon());
				viewHolder.tv_Name.setText(explorerFileInfo.getName());
				viewHolder.tv_Datetime.setText(explorerFileInfo.getsDateTime());
				
				// A non-empty app name is shown after a " | " separator.
				if(!TextUtils.isEmpty(explorerFileInfo.getAppName())) {
					viewHolder.tv_Location.setText(" | " + explorerFileInfo.getAppName());
					
				} else {
					// Cleared explicitly because a recycled row may still hold another entry's app
					// name.
					viewHolder.tv_Location.setText("");
				}
				
				viewHolder.tv_Size.setText(explorerFileInfo.getsSize());
				// A folder (getFolder() == 1) replaces the size text with getSize() in
				// parentheses, so 5 shows "(5)". Any other value keeps getsSize().
				if(explorerFileInfo.getFolder() == 1){
					viewHolder.tv_Size.setText("("+explorerFileInfo.getSize()+")");
				}
                
				viewHolder.cb_State.setChecked(explorerFileInfo.isState());
				// The tag is reset per bind so the click handler always targets the entry now
				// shown.
				viewHolder.cb_State.setTag(explorerFileInfo);
				
				// Copies the checkbox's state into the tagged entry on each click.
				viewHolder.cb_State.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						CheckBox box = (CheckBox)v;
						ExplorerFileInformation app = (ExplorerFileInformation)box.getTag();
						if (app != null) {
							app.setState(box.isChecked());
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Caches the six child views of one row.
	 */
	private static final class ViewHolder {
		ImageView im_Icon;
		TextView tv_Name;
		TextView tv_Location;
		TextView tv_Datetime;
		TextView tv_Size;
		CheckBox cb_State;
	}
}
