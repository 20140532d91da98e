/*
 * Backs a checkable list of processes: each row shows the icon, name and formatted memory text,
 * and its checkbox writes the selection back into the entry. The constructor replaces a null list
 * with an empty one, so getCount and getList can use it without a null check. getList returns the
 * same list object, so the caller can read the selections made in the rows. addItem and deleteItem
 * change the list and notify the view; deleteItem finds its target by package name through
 * getItem(Object).
 */
package com.elvatix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.ProcessInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

public final class ProcessListAdapter extends BaseAdapter {

	private ArrayList<ProcessInformation> lists;
	private LayoutInflater inflater;

	private Context context;

	
	public ProcessListAdapter(Context _context,
			ArrayList<ProcessInformation> _lists) {
		super();
		this.inflater = LayoutInflater.from(_context);
		this.context = _context;
		this.lists = _lists;

		// 判断数据是否有效
		if (this.lists == null) {
			this.lists = new ArrayList<ProcessInformation>();
		}

	}

	// 功能:获取总数
	@Override
	public int getCount() {

		return lists.size();
	}

	// 功能:获取数据源
	public ArrayList<ProcessInformation> getList() {

		return lists;
	}

	// 功能: 将项目添加到清单内
	public void addItem(Object object) {

		// The cast throws ClassCastException for a non-ProcessInformation argument.
		ProcessInformation processInformation = (ProcessInformation) object;

		// 判断数据是否有效
		if (lists == null) {
			lists = new ArrayList<ProcessInformation>();
		}

		// 添加单项
		lists.add(processInformation);

		// 更新列表数据
		notifyDataSetChanged();

	}

	// 功能: 将选定项目从清单中删除
	public boolean deleteItem(Object object) {

		// Removes the stored entry whose package name matches, not necessarily the object passed
		// in. Without a match, false is returned, but the view is still notified.
		Object processInformation = getItem(object);

		boolean state = false;

		// 判断数据是否有效
		if (lists != null) {

			// 从清单中删除单项
			state = lists.remove(processInformation);
		}

		notifyDataSetChanged();

		return state;
	}

	// 功能: 按包名查找清单中的项目
	public Object getItem(Object object) {
		ProcessInformation processInformation = (ProcessInformation) object;
		for (int i = 0; i < lists.size(); i++) {
			ProcessInformation temp = lists.get(i);

			// The probe's package name, converted with toString, is compared by equals with each
			// stored one; the first match wins, and a null probe never matches.
			if (processInformation != null && processInformation.getPackageName().toString()
					.equals(temp.getPackageName())) {
				return temp;
			}
		}

		return null;
	}

	// 功能:根据索引获取单项
	public Object getItem(int position) {

		// 判断数据是否有效
		if (position >= lists.size() || position < 0) {
			return null;
		}

		return lists.get(position);
	}

	// 功能: 根据索引位置获取表项ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 功能:创建listview中的项目界面并显示信息
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// 从XML布局文件中获取表项的界面布局
			convertView = inflater.inflate(R.layout.boost_list_item_layout,null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.tv_name = (TextView) convertView.findViewById(R.id.titleTv);
			holder.tv_size = (TextView) convertView.findViewById(R.id.subtitleTv);
			holder.ck_State = (CheckBox) convertView.findViewById(R.id.rightCb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProcessInformation processInformation = (ProcessInformation) getItem(position);
		
		// For a position with no entry, a null view is returned instead of the recycled one.
		if (processInformation == null) {
			
			convertView = null;
			
		} else {
			
			// 内存占用信息
			String sMemory = Formatter.formatFileSize(this.context, processInformation.getMemory());
			sMemory = String.format(this.context.getString(R.string.pm_tasks_memory_info), sMemory);
			String sServiceCount = this.context.getString(R.string.pm_tasks_service_count);
			sServiceCount = String.format(sServiceCount,processInformation.getServiceCount());
			
			holder.iv_icon.setImageDrawable(processInformation.getIcon());
			holder.tv_name.setText(processInformation.getName());
			holder.tv_size.setText(Html.fromHtml(sMemory));
			holder.ck_State.setChecked(processInformation.isState());
			// The listener reads this tag at click time, so a recycled row updates the process
			// currently bound to it.
			holder.ck_State.setTag(processInformation);
			
			// 复选框的事件响应函数
			holder.ck_State.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							CheckBox checkBox = (CheckBox) view;
							ProcessInformation process = (ProcessInformation) checkBox.getTag();

							if (process != null) {
								process.setState(checkBox.isChecked());
							}

						}
					});

		}

		return convertView;
	}

	// 考虑到效率问题，对这些矩形框的对象进行了抽象，创建一个类
	public static final class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_size;
		public CheckBox ck_State;
	}
	
}
