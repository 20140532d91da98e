/*
 * Lists language names as plain strings and highlights the one that equals current: that row shows
 * its check icon and blue text, while the others are black with the icon hidden. The list and the
 * current name are fixed at construction. getCount and getItem read the list directly, so it must
 * not be null.
 */
package com.elvatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class LanguageInfoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> appList;
	private LayoutInflater inflater;
	/**
	 * Compared by equals with each row's toString; if no row matches, no row is marked.
	 */
	private String current;

	public LanguageInfoListAdapter(Context context,
			ArrayList<String> appList, String current) {
		super();
		this.appList = appList;
		this.inflater = LayoutInflater.from(context);
		this.current = current;
		this.context = context;
	}

	// 功能:获取总数
	@Override
	public int getCount() {

		return appList.size();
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
		Object object = getItem(position);

		// 定义临时变量用于保存界面控件
		ViewHolder holder = null;

		if (convertView == null) {
			// 从XML布局文件中获取表项的界面布局
			convertView = inflater
					.inflate(R.layout.set_language_item, null);
			holder = new ViewHolder();
			holder.tv_Name = (TextView) convertView
					.findViewById(R.id.language_name);
			holder.iv_State = (ImageView) convertView
					.findViewById(R.id.language_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_Name.setText(object.toString());
		// Each row is first reset to the unmarked look, because a recycled view may have been the
		// marked row.
		holder.iv_State.setVisibility(View.GONE);
		holder.tv_Name.setTextColor(context.getResources().getColor(R.color.black));
		if(object.toString().equals(current)){
			holder.iv_State.setVisibility(View.VISIBLE);
			holder.tv_Name.setTextColor(context.getResources().getColor(R.color.text_blue));
		}

		return convertView;
	}

	// 考虑到效率问题，对这些矩形框的对象进行了抽象，创建一个类
	private static final class ViewHolder {
		public TextView tv_Name;
		public ImageView iv_State;
	}

}
