/*
 * Shows the saved residual-file whitelist as rows with an icon, a name and a remove button, backed
 * by the caller's ArrayList. Removing a row takes the entry out of that shared list and refreshes
 * the view. Every remaining entry is then encoded as one string and the whole list is passed to
 * SettingsContent. After that, the click is passed on to the optional outer listener. The order of
 * these steps lets the outer listener observe the already updated and saved state.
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

import com.elvatix.bean.ResidualFileInformation;
import com.elvatix.content.SettingsContent;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

/**
 * Utilities manager white list
 */
public class WhiteListResidualFileAdapter extends BaseAdapter {
	/**
	 * Kept by reference from the constructor, so the caller's list is modified in place when a row
	 * is removed.
	 */
	private ArrayList<ResidualFileInformation>	appList;
	private Context								context;
	private LayoutInflater						inflater;
	/**
	 * Optional outer listener, called after each removal has been saved; may be null.
	 */
	private OnClickListener						onClickListener;

	public WhiteListResidualFileAdapter(Context _context, ArrayList<ResidualFileInformation> _appList, OnClickListener onClickListener) {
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
		// Returns null rather than throwing for a position outside the list.
		return position >= 0 && position < appList.size() ? appList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResidualFileInformation residualFileInfo = (ResidualFileInformation) getItem(position);
		ViewHolder viewHolder;
		// recycle list view
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.whitelist_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_Icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.textview_title);
			viewHolder.bt_Remove = (Button) convertView.findViewById(R.id.removeBtn);
			// Storing the holder as the row's tag lets recycled rows skip the child view lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (residualFileInfo == null) {
			return null;
		}

		viewHolder.iv_Icon.setImageDrawable(residualFileInfo.getIcon());
		viewHolder.tv_Name.setText(residualFileInfo.getName());

		// The tag is rebound on every call, so a recycled row's button removes the entry currently
		// displayed.
		viewHolder.bt_Remove.setTag(residualFileInfo);
		viewHolder.bt_Remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button buttonView = (Button) v;
				ResidualFileInformation residualFile = (ResidualFileInformation) buttonView.getTag();
				// Removes the first element equal to the tagged entry, via
				// ArrayList.remove(Object).
				appList.remove(residualFile);
				notifyDataSetChanged();

				// Save the white list to settings
				saveResidualFileWhitelist();
				// Forwarded last, after the list, the view and the settings have all been updated.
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
	private void saveResidualFileWhitelist() {
		ArrayList<String> residualFileLgnoreList = new ArrayList<String>();
		/*
		 * Entry format: name * path * file name * file path
		 */
		for (ResidualFileInformation residualFileInfo : appList) {
			// Each entry is joined with '*' in the order name, path, file name, file path; all
			// remaining entries are encoded, so the saved list matches appList after the removal.
			String residualFileLgnore = residualFileInfo.getName() + "*" + residualFileInfo.getPath() + "*" + residualFileInfo.getFileName() + "*"
					+ residualFileInfo.getFilePath();
			if (!TextUtils.isEmpty(residualFileLgnore)) {
				residualFileLgnoreList.add(residualFileLgnore);
			}
		}

		// Save to settings
		SettingsContent settingsContent = new SettingsContent(context);
		settingsContent.editResidualFileLgnoreList(residualFileLgnoreList);
	}

	static private final class ViewHolder {
		ImageView	iv_Icon;
		TextView	tv_Name;
		Button		bt_Remove;
	}
}
