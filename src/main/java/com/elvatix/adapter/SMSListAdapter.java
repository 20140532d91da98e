/*
 * Lists SMS entries, each row showing a display name, the message body and a checkbox; ticking the
 * box writes the checked state into the entry. getCount, getItem and getView read the list passed
 * to the constructor directly, so it must not be null. getView reuses recycled rows through a
 * ViewHolder stored in the view's tag.
 */
package com.elvatix.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvatix.bean.SMSInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

@TargetApi(9)
public class SMSListAdapter extends BaseAdapter {

	private ArrayList<SMSInformation> appList;
	private LayoutInflater inflater;


	public SMSListAdapter(Context context,ArrayList<SMSInformation> appList) {
		super();
		this.appList = appList;
		this.inflater = LayoutInflater.from(context);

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
	public long getItemId(int position) {
		return position;
	}

	// 功能:创建listview中的项目界面并显示信息
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取当前数据
		SMSInformation smsInfo = appList.get(position);

		// 定义临时变量用于保存界面控件
		ViewHolder holder = null;

		if (convertView == null) {
			// 从XML布局文件中获取表项的界面布局
			convertView = inflater.inflate(R.layout.privacy_sms_item, null);
			holder = new ViewHolder();
			holder.tv_Name = (TextView) convertView.findViewById(R.id.sms_tv_name);
			holder.tv_Content = (TextView) convertView.findViewById(R.id.sms_tv_content);
			holder.ck_State = (CheckBox) convertView.findViewById(R.id.sms_check_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The body is shown through its toString, so getSmsbody must not return null.
		String sContent = smsInfo.getSmsbody().toString();
		holder.tv_Content.setText(sContent);

		// The checkbox is set from the entry on every bind, because a recycled row may carry
		// another entry's state.
		holder.ck_State.setChecked(smsInfo.isState());
		holder.ck_State.setTag(smsInfo);

		String sName = smsInfo.getDisplayName();
		
		// 名称后附加短信条数
		if (smsInfo.getCount() > 0) {
			sName += " (" + smsInfo.getCount() + ")";
		}
		holder.tv_Name.setText(sName);

		// 复选框的事件响应函数
		holder.ck_State.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						CheckBox checkBox = (CheckBox) view;
						SMSInformation smsInformation = (SMSInformation) checkBox.getTag();

						if (smsInformation != null) {
							smsInformation.setState(checkBox.isChecked());
						}

					}
				});

		return convertView;
	}

	// 考虑到效率问题，对这些矩形框的对象进行了抽象，创建一个类
	private static final class ViewHolder {
		public TextView tv_Content;
		public CheckBox ck_State;
		public TextView tv_Name;
	}
	
}
