/*
 * Lists call-log entries, each row showing a caller's name or number with an optional count, the
 * entry's time, and a checkbox. The checkbox writes its state back into the entry. The list is
 * held by reference and never edited here. Unlike the sibling adapters, the list is not replaced
 * when null, so it must be non-null before getCount or getView runs.
 */
package com.elvatix.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvatix.bean.CallLogInformation;
import com.elvatix.glaryutilities.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
@TargetApi(9)
public class CallLogListAdapter extends BaseAdapter {
	
	private ArrayList<CallLogInformation> appList;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * No empty-list fallback here: a null list makes getCount throw.
	 */
	public CallLogListAdapter(Context _context, ArrayList<CallLogInformation> _appList) {
		appList = _appList;
		context = _context;
		inflater = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		CallLogInformation callLogInfo = appList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.privacy_calllog_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.calllog_tv_name);
			viewHolder.tv_Content = (TextView) convertView.findViewById(R.id.calllog_tv_lsatdate);
			viewHolder.ck_State = (CheckBox) convertView.findViewById(R.id.calllog_chk_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The date string must be an epoch-millisecond number, or parseLong throws
		// NumberFormatException. The result is formatted in the device's default time zone.
		String sContent = callLogInfo.getDate();
		// A new formatter is built for every bound row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(Long.parseLong(sContent));
		// The formatted time is inserted into the "times" string resource.
		sContent = String.format(context.getString(R.string.times), sdf.format(d));
		viewHolder.tv_Content.setText(sContent);
		viewHolder.ck_State.setChecked(callLogInfo.isState());
		viewHolder.ck_State.setTag(callLogInfo);
		
		String sName = callLogInfo.getName();
        // An empty or null name falls back to the phone number.
        if (TextUtils.isEmpty(sName)) {
            sName = callLogInfo.getNumber();
        }
        // A positive count is appended in parentheses, so count 3 gives "name (3)". A count of 0
        // leaves the name bare.
        if (callLogInfo.getCount() > 0) {
        	sName = sName + " (" + callLogInfo.getCount() + ")";
        }
		viewHolder.tv_Name.setText(sName);
		
		// Replaces the previous handler. It reads the entry from the tag, so a recycled row
		// updates the entry it now shows.
		viewHolder.ck_State.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckBox box = (CheckBox)v;
				CallLogInformation callLog = (CallLogInformation) box.getTag();
				if (callLog != null) {
					callLog.setState(box.isChecked());
				}
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one row, stored on the row's tag.
	 */
	private static final class ViewHolder {
		TextView tv_Name;
		TextView tv_Content;
		CheckBox ck_State;
	}
}
