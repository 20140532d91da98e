/*
 * Shows the saved task whitelist as rows with an icon, a name, a user or system label, an ignore
 * note and a remove button, backed by the caller's ArrayList. A nonzero flags value switches a row
 * to the system label and shows the note. Removing a row takes the entry out of the shared list
 * and refreshes the view. The remaining entries are then encoded and saved through
 * SettingsContent, and only then is the outer listener called.
 */
package com.elvatix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.ProcessInformation;
import com.elvatix.content.SettingsContent;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

/**
 * Utilities manager white list
 */
public class WhiteListTaskAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so removals here shorten the caller's list too.
	 */
	private ArrayList<ProcessInformation>	appList;
	private Context							context;
	private LayoutInflater					inflater;
	/**
	 * Optional outer listener, called after the removal is saved; null is allowed.
	 */
	private OnClickListener					onClickListener;

	public WhiteListTaskAdapter(Context _context, ArrayList<ProcessInformation> _appList, OnClickListener onClickListener) {
		appList = _appList;
		inflater = LayoutInflater.from(_context);
		context = _context;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list give null instead of an exception.
		return position >= 0 && position < appList.size() ? appList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProcessInformation appInfo = (ProcessInformation) getItem(position);
		ViewHolder viewHolder;
		// recycle list view
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.whitelist_task_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_Icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.textview_title);
			viewHolder.tv_Kind = (TextView) convertView.findViewById(R.id.tv_task_kind);
			viewHolder.tv_Ignore = (TextView) convertView.findViewById(R.id.tv_advice_ignore);
			viewHolder.bt_Remove = (Button) convertView.findViewById(R.id.removeBtn);
			// The holder keeps all five child views so a recycled row needs no further
			// findViewById calls.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (appInfo == null) {
			return null;
		}

		viewHolder.iv_Icon.setImageDrawable(appInfo.getIcon());
		viewHolder.tv_Name.setText(appInfo.getName());

		// A flags value of 0 is labelled user with the ignore note hidden, and any other value is
		// labelled system with the note shown. Both branches set the note's visibility, so a
		// recycled row never keeps the previous row's state.
		if (appInfo.getFlags() == 0) {
			viewHolder.tv_Kind.setText(context.getString(R.string.pm_task_user));
			viewHolder.tv_Ignore.setVisibility(View.GONE);
		} else {
			viewHolder.tv_Kind.setText(context.getString(R.string.pm_task_system));
			viewHolder.tv_Ignore.setVisibility(View.VISIBLE);
		}

		// Reset on every bind so the button of a recycled row refers to the task now shown.
		viewHolder.bt_Remove.setTag(appInfo);
		viewHolder.bt_Remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button buttonView = (Button) v;
				ProcessInformation task = (ProcessInformation) buttonView.getTag();
				// ArrayList.remove(Object) takes out the first element equal to the tagged task.
				appList.remove(task);
				notifyDataSetChanged();

				// Save the white list to settings
				saveTaskswhitelist();
				// Runs after the list, the view and the settings are updated, so the outer
				// listener sees the final state.
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		return convertView;
	}

	/**
	 * Save the white list to settings
	 */
	private void saveTaskswhitelist() {
		ArrayList<String> tasksLgnoreList = new ArrayList<String>();
		/*
		 * Entry format: name * package name * flags
		 */
		for (ProcessInformation appInfo : appList) {
			// Encoded as name, package name and flags joined by '*'; for example, a user task with
			// flags 0 ends in "*0".
			String tasksLgnore = appInfo.getName() + "*" + appInfo.getPackageName() + "*" + appInfo.getFlags();
			if (!TextUtils.isEmpty(tasksLgnore)) {
				tasksLgnoreList.add(tasksLgnore);
			}
		}

		// Save to settings
		SettingsContent settingsContent = new SettingsContent(context);
		settingsContent.editTasksLgnoreList(tasksLgnoreList);
	}

	static private final class ViewHolder {
		ImageView	iv_Icon;
		TextView	tv_Name;
		TextView	tv_Kind;
		TextView	tv_Ignore;
		Button		bt_Remove;
	}
}
