/*
 * Backs a list view of APK file entries kept in a caller-supplied list, which the adapter holds by
 * reference rather than copying. Each row shows the entry's name, icon, size, version and an
 * install-state note. Callers change the list through addItem and deleteItem, which refresh the
 * view. Callers that edit entries in place call changeItemsInfo instead. Each row's checkbox
 * writes its checked state straight back into the entry it shows, so the entries themselves carry
 * the selection.
 */
package com.elvatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.APKFileInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class APKFileListAdapter extends BaseAdapter{
	private ArrayList<APKFileInformation> appList;
	private LayoutInflater inflater;
	/**
	 * Kept for string resources and for Formatter.formatFileSize while rows are built.
	 */
	private Context context;

	public APKFileListAdapter(Context _context, ArrayList<APKFileInformation> _appList) {
		context = _context;
		appList = _appList;
		inflater = LayoutInflater.from(_context);
		// A null list is swapped for an empty one so getCount and getView can use appList without
		// checks.
		if (appList == null) {
			appList = new ArrayList<APKFileInformation>();
		}
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	/**
	 * Removes the element that getItem(Object) resolves to through ArrayList.remove, which
	 * compares with equals. The view is notified even when nothing was removed.
	 */
	public void deleteItem(APKFileInformation apkFileInformation) {
		if (appList != null) {
			appList.remove(getItem(apkFileInformation));
			notifyDataSetChanged();
		}
	}

	public void addItem(APKFileInformation apkFileInformation) {
		if (appList != null) {
			appList.add(apkFileInformation);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * For callers that changed entries in place, such as check states, and need the rows redrawn
	 * without changing the list.
	 */
	public void changeItemsInfo() {
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the list entry that is the argument itself, else the argument. The argument must be
	 * an APKFileInformation or the cast throws.
	 */
	public Object getItem(Object object) {
		APKFileInformation apkFileInformation = (APKFileInformation)object;
		for (APKFileInformation information : appList) {
			if (information == apkFileInformation) {
				return information;
			}
		}
		return apkFileInformation;
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	/**
	 * The id is just the position, so an entry's id shifts when earlier entries are deleted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		APKFileInformation applicationInfo = (APKFileInformation) getItem(position);
		if (convertView == null) {
			// Inflated with no parent; the holder is built once per new row.
			convertView = inflater.inflate( R.layout.app_apk_file_item_info, null);
			viewHolder = new ViewHolder();
			viewHolder.im_Icon = (ImageView) convertView.findViewById(R.id.apkfile_image_icon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.apkfile_textview_title);
			viewHolder.tv_Version = (TextView) convertView.findViewById(R.id.apkfile_textview_version);
			viewHolder.tv_Size = (TextView) convertView.findViewById(R.id.apkfile_textview_size);
			viewHolder.cb_State = (CheckBox) convertView.findViewById(R.id.apkfile_checkbox_state);
			// The holder rides on the row's tag so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_Name.setText(applicationInfo.getApkName());
		
		// A null or empty name shows the fixed label "APK" instead.
		if (TextUtils.isEmpty(applicationInfo.getApkName())) {
			viewHolder.tv_Name.setText("APK");
		} 
		viewHolder.cb_State.setChecked(applicationInfo.isCheckState());
		// The tag is reset on every bind so the click handler of a recycled row updates the entry
		// it shows now, not the one it was first built for.
		viewHolder.cb_State.setTag(applicationInfo);
		
		// The version view is always hidden; version text is appended to the size line below.
		viewHolder.tv_Version.setVisibility(View.GONE);
		viewHolder.im_Icon.setImageDrawable(applicationInfo.getIcon());
		// With no icon the row gets the broken-file image, and the else branch below shows the
		// broken text in place of the details.
		if (applicationInfo.getIcon() == null) {
			viewHolder.im_Icon.setImageResource(R.drawable.broken_file_icon);
		}
		if (applicationInfo.getIcon() != null) {
			// The byte count is formatted for display and then placed into the size format string.
			String sSize = Formatter.formatFileSize(context, applicationInfo.getSize());
			sSize = String.format(context.getString(R.string.fm_list_apk_details_size), sSize);
			
			String sVersion = applicationInfo.getVersion();
			if (!TextUtils.isEmpty(sVersion)) {
				sVersion = String.format(context.getString(R.string.fm_list_apk_details_version), sVersion);
				
				// Parts of the detail line are joined with two spaces, giving size, then version,
				// then any state note.
				sSize = sSize + "  " + sVersion;
			}
			
			String sState = "";
			// "New" needs a nonzero installed code lower than the APK's: APK 12 over installed 10
			// gives the note, and installed 0 gives none.
			if (applicationInfo.getVersionCode() > applicationInfo.getInstallversionCode() && applicationInfo.getInstallversionCode() != 0) {
				sState = context.getString(R.string.fm_list_apk_item_summary_new);
			}
			// APK 8 under installed 10 gives "old". Equal codes leave sState empty, so nothing is
			// appended.
			if (applicationInfo.getVersionCode() < applicationInfo.getInstallversionCode()) {
				sState = context.getString(R.string.fm_list_apk_item_summary_old);
			}
			if (TextUtils.isEmpty(sState) == false) {
				sSize = sSize + "  " + sState;
			}
			viewHolder.tv_Size.setText(sSize);
		} else {
			viewHolder.tv_Size.setText(context.getString(R.string.fm_list_apk_broken));
		}
		
		// A new listener replaces the old one on each bind. It reads the entry from the tag rather
		// than capturing applicationInfo.
		viewHolder.cb_State.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckBox box = (CheckBox)v;
				APKFileInformation app = (APKFileInformation)box.getTag();
				if (app != null) {
					app.setCheckState(box.isChecked());
				}
			}
		});
		return convertView;
	}
	/**
	 * Caches the row's child views so they are found once per inflated row.
	 */
	private static final class ViewHolder {
		ImageView im_Icon;
		TextView tv_Name;
		TextView tv_Version;
		TextView tv_Size;
		CheckBox cb_State;
	}
}
