/*
 * Presents junk-file categories as one flat ListView. Positions run through each category's items
 * in list order, and the first position of each category is drawn as a header row while the rest
 * are drawn as checkable file rows. getCount, getItem, getCategoryItem and getItemViewType all
 * walk the category list the same way, moving an offset forward by each category's item count
 * until the position falls inside one. Ticking a row's checkbox writes the new state into that
 * file entry and reports it through the change callback. changeItemsInfo redraws the list after
 * the caller changes the data.
 */
package com.elvatix.adapter;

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

import com.elvatix.bean.JunkFileCategoryInformation;
import com.elvatix.bean.JunkFileInformation;
import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallItemChangeInterface;

import java.util.ArrayList;

public class JunkFileCategoryListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Categories in display order. The adapter keeps the caller's list object, so edits the caller
	 * makes to it appear once changeItemsInfo is called.
	 */
	private ArrayList<JunkFileCategoryInformation> appList;
	private LayoutInflater inflater;
	/**
	 * View type codes returned by getItemViewType; BaseAdapter requires them to lie in
	 * 0..getViewTypeCount()-1.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * May be null, in which case a checkbox click only updates the entry.
	 */
	private CallItemChangeInterface callItemChange;

	public JunkFileCategoryListAdapter(Context _context,
			ArrayList<JunkFileCategoryInformation> _appList,
			CallItemChangeInterface callItemChange) {
		super();
		this.context = _context;
		this.appList = _appList;
		this.inflater = LayoutInflater.from(this.context);
		this.callItemChange = callItemChange;
	}


	@Override
	public int getCount() {
		// Total rows is the sum of the category item counts. For example, categories of 3 and 2
		// items give 5 rows, and a null list gives 0.
		int count = 0;

		if (appList != null){
			// 累加各分类下的项目数
			for(JunkFileCategoryInformation junkFileCategoryInfo : appList){
				count += junkFileCategoryInfo.getItemCount();
			}
		}
		
		return count;
	}
	

	// 功能: 更新listview中项目的信息，并更新界面显示 
	public void changeItemsInfo() {
		notifyDataSetChanged();
	}

	// 功能:根据索引获取单项
	public Object getItem(int position) {
		Object result = null;

		// 判断数据是否有效
		if (appList == null || position < 0 || position > getCount()) {
			return result;
		}

		// Offset of the current category's first row. Example with counts 3 and 2 and position 4:
		// the first category gives index 4, which is not below 3, so the offset becomes 3; the
		// second gives index 1, which is below 2, so its item 1 is returned. If no category
		// matches, null is returned.
		int categroyFirstIndex = 0;
		for(JunkFileCategoryInformation junkFileCategoryInfo : appList){
			int size = junkFileCategoryInfo.getItemCount();
			// 获取分类下单项的索引
			int categoryIndex = position - categroyFirstIndex;
			// 检测单项索引取值是否正确
			if (categoryIndex < size){
				result = junkFileCategoryInfo.getItem(categoryIndex);
				return result;
			}else{
				categroyFirstIndex += size;
			}
		}
		
		return result;
	}

	// 功能:根据索引获取分类
	public Object getCategoryItem(int position) {
		Object result = null;

		// 判断数据是否有效
		if (appList == null || position < 0 || position > getCount()) {
			return result;
		}

		int categroyFirstIndex = 0;
		for(JunkFileCategoryInformation junkFileCategoryInfo : appList){
			int size = junkFileCategoryInfo.getItemCount();
			// 获取分类下单项的索引
			int categoryIndex = position - categroyFirstIndex;
			// 检测单项索引取值是否正确
			if (categoryIndex < size){
				// Same walk as getItem, but the category is asked for its category-level object at
				// that index; getView casts this to JunkFileCategoryInformation to get the header
				// icon.
				result = junkFileCategoryInfo.getCategoryItem(categoryIndex);
				return result;
			}else{
				categroyFirstIndex += size;
			}
		}
		
		return result;
	}	

	// 功能:获取每一项的布局类型
	@Override
	public int getItemViewType(int pos) {
		int infoType = TYPE_ITEM;
		
		// 判断数据是否有效
		if (appList == null || pos < 0 || pos > getCount()) {
			return TYPE_ITEM;
		}


		// With counts 3 and 2, positions 0 and 3 give index 0 and become headers. Every other
		// position runs through the loop without a match and ends as TYPE_ITEM.
		int categroyFirstIndex = 0;
		for(JunkFileCategoryInformation junkFileCategoryInfo : appList){
			int size = junkFileCategoryInfo.getItemCount();
			// 获取分类下单项的索引
			int categoryIndex = pos - categroyFirstIndex;
			// 分类的第一项显示为分类标题
			if (categoryIndex == 0){
				infoType = TYPE_CATEGORY_ITEM;
				return infoType;
			}else{
				categroyFirstIndex += size;
			}
		}
		return infoType;
	}

	// 功能:获取布局类型数量
	@Override
	public int getViewTypeCount() {

		// Two layouts, header and file row, so ListView keeps separate recycle pools and hands
		// back a convertView of the type being asked for; the ViewHolder cast below depends on
		// this.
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
		// 获取布局类型
		int type = getItemViewType(position);
		// 获取当前数据
		JunkFileInformation junkFileInfo = (JunkFileInformation)getItem(position);
		// A position with no entry yields a null view.
		if(junkFileInfo == null){
			return result;
		}
		
		switch (type) {
		case TYPE_CATEGORY_ITEM:{

			// Header rows keep no holder, so their widgets are looked up on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.junk_pinned_header, null);
			}
			
			TextView name_TextView = (TextView) convertView.findViewById(R.id.header_name);
			TextView number_TextView = (TextView) convertView.findViewById(R.id.header_count);
			ImageView icon_ImageView = (ImageView) convertView.findViewById(R.id.header_icon);
			
			name_TextView.setText(junkFileInfo.getName());
			// The header count shows the raw getSize() number as text, without size formatting.
			number_TextView.setText("" + junkFileInfo.getSize());

			JunkFileCategoryInformation junkFileCategoryInfo = (JunkFileCategoryInformation)getCategoryItem(position);
			icon_ImageView.setImageDrawable(junkFileCategoryInfo.getIcon());
		}break;
		case TYPE_ITEM:{

			// 定义临时变量用于保存界面控件
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sdcard_cleaner_item_info,null);
				holder = new ViewHolder();
				holder.im_Icon = (ImageView) convertView.findViewById(R.id.image_sdcard_icon);
				holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_app_sdcard_name);
				holder.tv_Size = (TextView) convertView.findViewById(R.id.tv_sdcard_file_size);
				holder.ck_State = (CheckBox) convertView.findViewById(R.id.image_sdcard_check);
				holder.tv_alert_info = (TextView) convertView.findViewById(R.id.tv_alert_info);
				
				// The holder stored in the tag lets a recycled file row skip findViewById on the
				// next bind.
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			
			// 设置项目名
			holder.tv_Name.setText(junkFileInfo.getName());

			// Formatter turns the byte count into a readable size, which is then placed into the
			// R.string.size format.
			String sSize = Formatter.formatFileSize(this.context, junkFileInfo.getSize());
			sSize = String.format(this.context.getString(R.string.size), sSize);
			
			holder.tv_Size.setText(sSize);
			
			// 类型为5的项目不显示大小
			if(junkFileInfo.getType() == 5){
				holder.tv_Size.setText("");
			}
			
			// 设置项目选择属性
			holder.ck_State.setChecked(junkFileInfo.isState());
			// The tag ties the checkbox to this row's entry. The listener reads it at click time,
			// so a recycled row always acts on the entry currently bound to it.
			holder.ck_State.setTag(junkFileInfo);
			// Sets the default icon first so a recycled row does not keep the previous entry's
			// icon when this entry has none.
			holder.im_Icon.setImageResource(R.drawable.big_file_folder);
			if (junkFileInfo.getIcon() != null) {
				holder.im_Icon.setImageDrawable(junkFileInfo.getIcon());
			}
			
			// 有描述时显示提示信息
			if(!TextUtils.isEmpty(junkFileInfo.getDes())){
				holder.tv_alert_info.setText(junkFileInfo.getDes());
				holder.tv_alert_info.setVisibility(View.VISIBLE);
			}else{
				// Clearing and hiding are needed because a recycled row may still show the
				// previous entry's description.
				holder.tv_alert_info.setText("");
				holder.tv_alert_info.setVisibility(View.GONE);
			}

			// 复选框的事件响应函数
			holder.ck_State.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							CheckBox checkBox = (CheckBox) view;
							JunkFileInformation junkFileInformation = (JunkFileInformation) checkBox.getTag();

							if (junkFileInformation != null) {

								junkFileInformation.setState(checkBox.isChecked());

								// 通知选择状态变化
								if (callItemChange != null) {
									// Called only after the new state has been written into the
									// entry, so the receiver sees the updated value.
									callItemChange.method(junkFileInformation,CallItemChangeInterface.ITEM_CHANGE_INFO);
								}
							}
						}
					});
			
		}break;
		default:{
			
		}break;
		}

		return convertView;
	}

	// 考虑到效率问题，对这些矩形框的对象进行了抽象，创建一个类
	private static final class ViewHolder {
		public ImageView im_Icon;
		public TextView tv_Name;
		public CheckBox ck_State;
		public TextView tv_Size;
		public TextView tv_alert_info;
	}

}
