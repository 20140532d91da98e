/*
 * Shows junk file entries as a display-only list, where each row has a name, a formatted size and
 * an icon, with no checkbox. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag. changeItemsInfo redraws the list after the caller changes the list it passed in, which the
 * adapter shares.
 */
package com.elvatix.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatix.bean.JunkFileInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

public class JunkFileListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JunkFileInformation> appList;
	private LayoutInflater inflater;


	public JunkFileListAdapter(Context _context,
			ArrayList<JunkFileInformation> _appList) {
		super();
		this.context = _context;
		this.appList = _appList;
		this.inflater = LayoutInflater.from(this.context);
	}


	@Override
	public int getCount() {
		int count = 0;

		if (appList != null){
			// A null list gives 0 rows.
			count = appList.size();
		}
		
		return count;
	}
	

	// 功能: 更新listview中项目的信息，并更新界面显示 
	public void changeItemsInfo() {
		notifyDataSetChanged();
	}

	// 功能:根据索引获取单项
	public Object getItem(int position) {

		// 判断数据是否有效
		if (appList == null || position < 0 || position > getCount()) {
			// A null list or a negative position yields null, and getView then returns a null
			// view.
			return null;
		}

		return appList.get(position);
	}

	// 功能:获取布局类型数量
	@Override
	public int getViewTypeCount() {

		return 2;
	}

	// 功能: 根据索引位置获取表项ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 功能:创建listview中的项目界面并显示信息 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View result = null;

		// 获取当前数据
		JunkFileInformation junkFileInfo = (JunkFileInformation)getItem(position);
		if(junkFileInfo == null){
			return result;
		}


		// 定义临时变量用于保存界面控件
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.junk_file_delete_item_info,null);
			holder = new ViewHolder();
			holder.im_Icon = (ImageView) convertView.findViewById(R.id.image_sdcard_icon);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_app_sdcard_name);
			holder.tv_Size = (TextView) convertView.findViewById(R.id.tv_sdcard_file_size);


			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		// 设置项目名
		holder.tv_Name.setText(junkFileInfo.getName());

		// The byte count is formatted as a readable size and placed into the R.string.size format
		// string.
		String sSize = Formatter.formatFileSize(this.context, junkFileInfo.getSize());
		sSize = String.format(this.context.getString(R.string.size), sSize);
		
		// 文件大小信息
		holder.tv_Size.setText(sSize);
		
		// 设置项目图标
		holder.im_Icon.setImageResource(R.drawable.big_file_folder);
		if (junkFileInfo.getIcon() != null) {
			holder.im_Icon.setImageDrawable(junkFileInfo.getIcon());
		}

		return convertView;
	}

	// 考虑到效率问题，对这些矩形框的对象进行了抽象，创建一个类
	private static final class ViewHolder {
		public ImageView im_Icon;
		public TextView tv_Name;
		public TextView tv_Size;
	}

}
