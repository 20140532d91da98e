/*
 * Shows the saved cache whitelist as rows, each with an icon, a name and a remove button, backed
 * by the ArrayList the caller passes in. Pressing remove takes that entry out of the same list and
 * refreshes the list view. It then encodes every remaining entry as a string and hands the whole
 * set to SettingsContent. Only after that is the click forwarded to the optional outer listener.
 * The list is held by reference, so the caller's list shrinks along with the adapter's.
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

import com.elvatix.bean.CacheInformation;
import com.elvatix.content.SettingsContent;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

/**
 * Utilities manager white list
 */
public class WhiteListCacheAdapter extends BaseAdapter {
	/**
	 * Assigned directly from the constructor argument rather than copied, so removals made here
	 * also change the caller's list.
	 */
	private ArrayList<CacheInformation> appList;
	private Context						context;
	private LayoutInflater				inflater;
	/**
	 * Optional outer listener, run after a removal has been applied and saved; null is allowed.
	 */
	private OnClickListener				onClickListener;

	public WhiteListCacheAdapter(Context _context, ArrayList<CacheInformation> _appList, OnClickListener onClickListener) {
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
		// Positions outside 0..size-1 return null instead of throwing.
		return position >= 0 && position < appList.size() ? appList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheInformation cacheInfo = (CacheInformation) getItem(position);
		ViewHolder viewHolder;
		// recycle list view
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.whitelist_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_Icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.textview_title);
			viewHolder.bt_Remove = (Button) convertView.findViewById(R.id.removeBtn);
			// The holder rides on the row view, so a recycled row reuses its looked-up children
			// instead of calling findViewById again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (cacheInfo == null) {
			return null;
		}

		viewHolder.iv_Icon.setImageDrawable(cacheInfo.getIcon());
		viewHolder.tv_Name.setText(cacheInfo.getName());

		// The tag is reset on every bind, so a recycled row's button always points at the entry
		// now shown, not the one the row was first built for.
		viewHolder.bt_Remove.setTag(cacheInfo);
		viewHolder.bt_Remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button buttonView = (Button) v;
				CacheInformation cache = (CacheInformation) buttonView.getTag();
				// ArrayList.remove(Object) drops the first element equal to the tagged entry.
				appList.remove(cache);
				notifyDataSetChanged();

				// Save the white list to settings
				saveCacheWhitelist();
				// The outer listener runs last, so it already sees the shortened list and the
				// saved settings.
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
	private void saveCacheWhitelist() {
		ArrayList<String> cacheLgnoreList = new ArrayList<String>();
		/*
		 * Entry format: name * package name * path * type
		 */
		for (CacheInformation cacheInfo : appList) {
			// Fields are joined with '*' in the order name, package name, path, type, giving one
			// string per entry; the full remaining list is encoded, not just the removed item.
			String cacheLgnore = cacheInfo.getName() + "*" + cacheInfo.getPackageName() + "*" + cacheInfo.getPath() + "*"
					+ cacheInfo.getType();
			if (!TextUtils.isEmpty(cacheLgnore)) {
				cacheLgnoreList.add(cacheLgnore);
			}
		}

		// Save to settings
		SettingsContent settingsContent = new SettingsContent(context);
		settingsContent.editCacheLgnoreList(cacheLgnoreList);
	}

	static private final class ViewHolder {
		ImageView	iv_Icon;
		TextView	tv_Name;
		Button		bt_Remove;
	}
}
