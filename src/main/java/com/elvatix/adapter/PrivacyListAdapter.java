/*
 * Holds privacy entries for a ListView and lets the caller add entries, delete one matched by apk
 * name, or clear the list. Each row shows the entry's icon, name and dec text. The constructor
 * replaces a null list with an empty one; removeItem sets the list to null, after which getCount
 * reports 0 and addItem starts a new list. Each of these changes calls notifyDataSetChanged so the
 * list view refreshes.
 */
package com.elvatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.PrivacyInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

public class PrivacyListAdapter extends BaseAdapter {

	private ArrayList<PrivacyInformation> appList;
	private LayoutInflater inflater;


	public PrivacyListAdapter(Context context,
			ArrayList<PrivacyInformation> appList) {
		super();
		this.appList = appList;
		this.inflater = LayoutInflater.from(context);
		
		// 判断数据是否有效
		if(appList == null){
			this.appList = new ArrayList<PrivacyInformation>();
		}
	}

	// 功能:获取总数
	@Override
	public int getCount() {
		int count = 0;
		if(appList != null){
			count = appList.size();
		}

		return count;
	}
	
	// 功能: 将项目添加到清单内
	public void addItem(Object object) {
		// The cast throws ClassCastException for other types; a null argument is accepted and
		// ignored.
		PrivacyInformation privacyInformation = (PrivacyInformation) object;

		// 判断数据是否有效
		if(appList == null){
			appList = new ArrayList<PrivacyInformation>();
		}

		if (privacyInformation != null) {
			
			// 添加单项
			appList.add(privacyInformation);

			// 更新列表数据
			notifyDataSetChanged();
		}

	}


	// 功能: 清空清单
	public void removeItem() {
		// Afterwards getCount is 0, so no rows are requested until addItem creates a fresh list.
		appList = null;
		notifyDataSetChanged();
	}
	
	// 功能: 将选定项目从清单中删除
	public boolean deleteItem(Object object) {
		
		// Looks up the stored entry with the same apk name, so a different object carrying that
		// name still removes the stored one. With no match, null is removed, which leaves a list
		// without null entries unchanged and returns false.
		Object privacyHistoryInformation = getItem(object);

		boolean state = false;

		// 判断数据是否有效
		if(appList != null){
			
			// 从清单中删除单项
			state = appList.remove(privacyHistoryInformation);
		}

		// Notifies even when nothing was removed.
		notifyDataSetChanged();

		return state;
	}

	// 功能: 按应用包名查找清单中的项目
	public Object getItem(Object object) {
		// The probe's apk name, converted with toString, is compared by equals with each stored
		// name. The first match is returned; a null probe or no match gives null.
		PrivacyInformation privacyInformation = (PrivacyInformation) object;
		for (int i = 0; appList != null && i < appList.size(); i++) {
			PrivacyInformation temp = appList.get(i);

			if (privacyInformation != null && privacyInformation.getApkname().toString()
					.equals(temp.getApkname())) {
				return temp;
			}
		}

		return null;
	}

	// 功能:根据索引获取单项
	public Object getItem(int position) {

		return appList.get(position);
	}

	// 功能: 根据索引位置获取表项ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 功能:创建listview中的项目界面并显示信息
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取当前数据
		PrivacyInformation privacyInformation = appList
				.get(position);

		// 定义临时变量用于保存界面控件
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.privacy_cleaner_item_info,
					null);
			holder = new ViewHolder();
			holder.im_Icon = (ImageView) convertView
					.findViewById(R.id.image_icon);
			holder.tv_Name = (TextView) convertView
					.findViewById(R.id.tv_app_name);
			holder.tv_Dec = (TextView) convertView
					.findViewById(R.id.tv_data_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.im_Icon.setImageDrawable(privacyInformation.getIcon());
		
		holder.tv_Name.setText(privacyInformation.getName());
		holder.tv_Dec.setText(privacyInformation.getDec());

		
		return convertView;
	}

	// 考虑到效率问题，对这些矩形框的对象进行了抽象，创建一个类
	private static final class ViewHolder {
		public ImageView im_Icon;
		public TextView tv_Name;
		public TextView tv_Dec;
	}

	
	
}
