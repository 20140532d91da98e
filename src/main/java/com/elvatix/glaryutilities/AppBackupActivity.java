/*
 * Scans for APK files on a background thread and shows them in two lists, one for installed and
 * one for not-installed packages. APKFileContent does the scan and reports through CallProgress
 * and CallItemChange, which post messages to the main-thread handler. The handler fills the
 * adapters and calls initData to refresh counts, the header and the spinner. While initListThread
 * is non-null the scan counts as running: a Timer drives the frame animation in timerhandler, and
 * HANDLER_FINISH clears the thread and shows the summary. The bottom button's label switches
 * between Stop, Clean and Done. Tapping an item opens a detail popup with delete and install
 * actions.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.adapter.APKFileListAdapter;
import com.elvatix.bean.APKFileInformation;
import com.elvatix.bean.HandlerMessage;
import com.elvatix.content.APKFileContent;
import com.elvatix.content.SettingsContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every UI change from the scan goes through handler, because the callbacks are invoked off the
 * main thread by the scan.
 */
public class AppBackupActivity extends Activity{

	/**
	 * Values of msg.what that handler switches on; CallItemChange translates callback states into
	 * these codes.
	 */
	private static final int HANDLER_FINISH = 0; // 初始化刷新主列表
	private static final int HANDLER_ADD = 1; // 增加一条数据
	private static final int HANDLER_DELETE = 2; // 删除一个item
	private static final int HANDLER_DELETE_END = 3; // 删除结束
	private static final int HANDLER_PROGRESS = 5; // 进度条
	private static final int HANDLER_INFO_CHANGE = 4;
	private static final int HANDLER_SELECTALL = 6;


	/**
	 * Stay null until the first HANDLER_ADD or HANDLER_FINISH; initData and the category toggles
	 * check for null before using them.
	 */
	private APKFileListAdapter installAPKFileListAdapter,notInstallAPKFileListAdapter;
	/**
	 * Assigned on the scan thread in InitListThread.run; onResume treats null as "no scan done
	 * yet".
	 */
	private APKFileContent apkFileContent;
	/**
	 * Non-null means a scan is running; only HANDLER_FINISH sets it back to null, and initData,
	 * item clicks and initInfoList all test it.
	 */
	private InitListThread initListThread;
	private ListView apkInstallFile_ListView, apkNoInstallFile_ListView;
	private TextView install_count_TextView, notInstall_count_TextView;
	private RelativeLayout installLayout, notinstallLayout;

	private TextView header_name_TextView,
			header_progress_TextView, header_count_TextView ,title_TextView,
			show_result_TextView;
	private LinearLayout finish_layout,data_layout;
	private Button clean_Button;// 顶部的删除

	private ImageButton app_ImageButton;
	private LinearLayout bottom_LinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_backup);
		initView();
		initLanguage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Going back to the screen does not start a new scan once content exists; initInfoList
		// also refuses to start a second thread.
		if (null == apkFileContent) {
			initInfoList();
		}
	}


	@Override
	protected void onDestroy() {
		// Cancelling stops MyProgressTimerTask from posting frames to timerhandler after the views
		// are gone.
		if (null != mProgressTimer) {
			mProgressTimer.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		apkInstallFile_ListView = (ListView) findViewById(R.id.installed_data_list);
		apkNoInstallFile_ListView = (ListView) findViewById(R.id.not_installed_data_list);
		// Index 0 selects the installed list and 1 the not-installed list; the click listener uses
		// it to pick the matching list from apkFileContent.
		apkInstallFile_ListView.setOnItemClickListener(new APKFileOnItemClickListener(0));
		apkNoInstallFile_ListView.setOnItemClickListener(new APKFileOnItemClickListener(1));

		install_count_TextView = (TextView) findViewById(R.id.install_count_tv);
		notInstall_count_TextView = (TextView)findViewById(R.id.not_install_count_tv);

		installLayout = (RelativeLayout)findViewById(R.id.install_RelativeLayout);
		notinstallLayout = (RelativeLayout)findViewById(R.id.not_install_RelativeLayout);
		// The same 0/1 indices choose which category header toggles which ListView.
		installLayout.setOnClickListener(new APKCategoryOnClickListener(0));
		notinstallLayout.setOnClickListener(new APKCategoryOnClickListener(1));

		header_name_TextView = (TextView) findViewById(R.id.header_name_tv);
		header_count_TextView = (TextView) findViewById(R.id.header_count_tv);
		header_progress_TextView = (TextView) findViewById(R.id.header_progress_tv);
		title_TextView = (TextView)findViewById(R.id.app_manager_title_tv);
		title_TextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customFinish();
			}
		});
		clean_Button = (Button) findViewById(R.id.delete_btn);
		clean_Button.setOnClickListener(new MyButtonOnClickListener());
		//完成布局
		finish_layout = (LinearLayout)findViewById(R.id.cache_finish_linearlayout);
		data_layout = (LinearLayout)findViewById(R.id.cache_data_linearlayout);
		show_result_TextView = (TextView)findViewById(R.id.show_result_tv);

		app_ImageButton = (ImageButton)findViewById(R.id.residual_ibut);
		app_ImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customFinish();
			}
		});
		bottom_LinearLayout = (LinearLayout)findViewById(R.id.data_bottom_bar_linear);
	}
	
	private void initLanguage(){
		title_TextView.setText(R.string.app_manager);
		show_result_TextView.setText(getString(R.string.clean_success));
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 接受消息
			switch (msg.what) {
			case HANDLER_FINISH:
				// Clearing the thread first makes the initData call below take its "finished"
				// branches, which set the summary text and stop the timer.
				initListThread = null;
				// 初始化列表完成
				installAPKFileListAdapter = new APKFileListAdapter(AppBackupActivity.this,apkFileContent.getInstallList());
				apkInstallFile_ListView.setAdapter(installAPKFileListAdapter);

				notInstallAPKFileListAdapter = new APKFileListAdapter(AppBackupActivity.this,apkFileContent.getNotInstallList());
				apkNoInstallFile_ListView.setAdapter(notInstallAPKFileListAdapter);

				// The label changes from Stop to Clean, so the next button tap deletes files
				// instead of stopping the scan.
				clean_Button.setText(getString(R.string.btn_clean));

				initData();
				break;
			case HANDLER_ADD:
				// The adapters are created on the first streamed item, so results appear while the
				// scan is still running.
				if (null == installAPKFileListAdapter) {
					installAPKFileListAdapter = new APKFileListAdapter(AppBackupActivity.this, null);
					apkInstallFile_ListView.setAdapter(installAPKFileListAdapter);
				}
				if (null == notInstallAPKFileListAdapter) {
					notInstallAPKFileListAdapter = new APKFileListAdapter(AppBackupActivity.this, null);
					apkNoInstallFile_ListView.setAdapter(notInstallAPKFileListAdapter);
				}

				APKFileInformation apkFileInformation = (APKFileInformation) msg.obj;
				// The installed flag decides which list receives the item.
				if (apkFileInformation.isInstallStates()) {
					installAPKFileListAdapter.addItem(apkFileInformation);
				}else {
					notInstallAPKFileListAdapter.addItem(apkFileInformation);
				} 

				initData();
				break;
			case HANDLER_INFO_CHANGE:
				header_count_TextView.setText(String.valueOf(apkFileContent.getSize()));
				if (null != installAPKFileListAdapter) {
					// Only the installed adapter is told to refresh its item info here.
					installAPKFileListAdapter.changeItemsInfo();
				}

				initData();
				break;
			case HANDLER_DELETE:
				APKFileInformation apkFileInfo = (APKFileInformation) msg.obj;
				// The message does not say which list held the file, so removal is asked of both
				// adapters.
				installAPKFileListAdapter.deleteItem(apkFileInfo);
				notInstallAPKFileListAdapter.deleteItem(apkFileInfo);

				initData();
				break;
			case HANDLER_PROGRESS:
				HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
				// Counts are refreshed first; the current path is then put into the is_scanning
				// format string for the header.
				initData();
				if (null != handlerMessage) {
					String sName = getString(R.string.is_scanning);
					sName = String.format(sName, handlerMessage.getName());
					header_name_TextView.setText(sName);
				}
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler timerhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// The message content is ignored; the shared index field picks the frame. Indices 1 to
			// 8 show frames 01 to 08 and move on, with 8 wrapping to 1. For example, the initial
			// value 0 falls into default, which shows frame 08 and sets 1; the next tick shows 01
			// and sets 2.
			switch (index) {
			case 1:
				index = 2;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_01_image_white);
				break;
			case 2:
				index = 3;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_02_image_white);
				break;
			case 3:
				index = 4;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_03_image_white);
				break;
			case 4:
				index = 5;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_04_image_white);
				break;
			case 5:
				index = 6;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_05_image_white);
				break;
			case 6:
				index = 7;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_06_image_white);
				break;
			case 7:
				index = 8;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_07_image_white);
				break;
			case 8:
				index = 1;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_08_image_white);
				break;
			default:
				index = 1;
				header_progress_TextView
						.setBackgroundResource(R.drawable.loading_08_image_white);
				break;
			}
		}

	};


	/**
	 * Recomputes the per-category counts and the header total from the adapters, then updates the
	 * header for the current scan state. Example: 3 installed and 2 not installed gives a header
	 * count of 5.
	 */
	private void initData(){
		int count = 0;
		if (null != installAPKFileListAdapter) {
			install_count_TextView.setText(String.valueOf(installAPKFileListAdapter.getCount()));
			count = count + installAPKFileListAdapter.getCount();
		}

		if (null != notInstallAPKFileListAdapter) {
			notInstall_count_TextView.setText(String.valueOf(notInstallAPKFileListAdapter.getCount()));
			count = count + notInstallAPKFileListAdapter.getCount();
		}

		header_count_TextView.setText(String.valueOf(count));

		
		// 在这个监听在列表结束 末有线程回收 所以在这里设置完成隐藏按钮
		if (null == initListThread) {
			
			// The summary fills apk_scan_info with the number of APK files and the occupied bytes,
			// formatted for display by Formatter.
			String sScanInfo = getString(R.string.apk_scan_info);
            String sOccupied = Formatter.formatFileSize(this, apkFileContent.getOccupied());
            sScanInfo = String.format(sScanInfo, Integer.valueOf(apkFileContent.getSize()), sOccupied);
           
            
			header_name_TextView.setText(sScanInfo);
			
			bottom_LinearLayout.setBackgroundResource(R.drawable.bottom_btn_fog);
			// When no APK is left, the data lists are replaced by the finish layout and the button
			// becomes Done, so the next tap closes the activity.
			if (0 == apkFileContent.getSize()) {
				// 没有APK文件的时候 提示消息框完成
				String sResult = getString(R.string.clean_success);
				show_result_TextView.setText(sResult);
				finish_layout.setVisibility(View.VISIBLE);
				data_layout.setVisibility(View.GONE);
				bottom_LinearLayout.setBackgroundResource(0);
				clean_Button.setText(getString(R.string.btn_done));
			}

		}

		// When the scan has ended, the timer is stopped and the count replaces the spinner. While
		// it runs, the spinner shows and the timer is started once, because later calls find
		// mProgressTimer already set.
		if (null == initListThread) {
			if (null != mProgressTimer) {
				mProgressTimer.cancel();
				mProgressTimer = null;
			}
			header_count_TextView.setVisibility(View.VISIBLE);
			header_progress_TextView.setVisibility(View.GONE);

		}else{
			header_count_TextView.setVisibility(View.GONE);
			header_progress_TextView.setText(0 + "");
			header_progress_TextView.setVisibility(View.VISIBLE);

			if (null == mProgressTimer) {

				mProgressTimer = new Timer();
				// A 20 ms delay and a 50 ms period give about 20 frames a second, so the
				// eight-frame loop repeats every 400 ms.
				mProgressTimer.schedule(new MyProgressTimerTask(), 20, 50);
			}

		}
	}

	private void initInfoList() {
		// This guard keeps a second scan thread from starting while one is running.
		if (null == initListThread) {
			clean_Button.setText(getString(R.string.btn_stop));
			initListThread = new InitListThread();
			initListThread.start();
		}
	}


	/**
	 * 点击listItem 显示该APK文件的详情窗口
	 */
	private class APKFileOnItemClickListener implements OnItemClickListener{

		private int index;
		public APKFileOnItemClickListener(int index){
			this.index = index;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Taps are ignored during the scan. After it, position is used directly as an index
			// into the content list of the tapped category.
			if (null == initListThread) {
				APKFileInformation apkFileInfo = null;
				if (null != apkFileContent) {
					switch (index) {
					case 0:
						apkFileInfo = apkFileContent.getInstallList().get(position);
						break;
					case 1:
						apkFileInfo = apkFileContent.getNotInstallList().get(position);
						break;
					default:
						break;
					}
				}
				showApkFileDialog(apkFileInfo);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// finish() runs before the default back handling.
		customFinish();
		super.onBackPressed();
	};

	private void customFinish(){
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	private void showApkFileDialog(final APKFileInformation apkFileInfo){
		if (null != apkFileInfo) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.apk_file_dialog, null);
			final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchable(true);
			// Setting a background drawable is what lets PopupWindow close on outside touches and
			// handle back as a dismiss.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			v.setFocusableInTouchMode(true);
			// Any touch that reaches the root view closes the popup; returning false leaves the
			// event unconsumed.
			v.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (null != popupWindow) {
						popupWindow.dismiss();
					}
					return false;
				}
			});

			// The key listener works only while the root view has focus, which
			// setFocusableInTouchMode above allows.
			v.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// Consuming the back key closes only the popup, not the
					// activity.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						result = true;
						if (null != popupWindow) {
							popupWindow.dismiss();
						}
					}
					return result;
				}
			});
			popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow.setFocusable(false);
				}
			});

			TextView titleTextView = (TextView)v.findViewById(R.id.longclick_title);
			TextView nameTextView = (TextView)v.findViewById(R.id.name);
			TextView sizeTextView = (TextView)v.findViewById(R.id.size);
			TextView versionTextView = (TextView)v.findViewById(R.id.version);
			TextView pathTextView = (TextView)v.findViewById(R.id.filePath);
			TextView dateTextView = (TextView)v.findViewById(R.id.date);
			Button deleteBtn = (Button)v.findViewById(R.id.button1);
			Button actBtn = (Button)v.findViewById(R.id.button2);



			titleTextView.setText(getString(R.string.fm_opr_detail));

			// 设置包名
			String name = getString(R.string.fm_list_apk_details_name);
			name = String.format(name, apkFileInfo.getApkName());
			nameTextView.setText(Html.fromHtml(name));

			// A package name that is empty hides the name line.
			if (TextUtils.isEmpty(apkFileInfo.getApkName())) {
				String.format(name, "APK");
				nameTextView.setVisibility(View.GONE);
			}else {
				versionTextView.setVisibility(View.VISIBLE);
			}

			// 设置文件大小
			String sSize = Formatter.formatFileSize(this, apkFileInfo.getSize());
			String size = getString(R.string.fm_list_apk_details_size);
			sizeTextView.setText(Html.fromHtml(String.format(size, sSize)));

			// 设置apk版本号
			String version = getString(R.string.fm_list_apk_details_version);
			versionTextView.setText(Html.fromHtml(String.format(version, apkFileInfo.getVersion())));
			// The version line is shown only when a version string exists.
			if (TextUtils.isEmpty(apkFileInfo.getVersion())) {
				versionTextView.setVisibility(View.GONE);
			}else {
				versionTextView.setVisibility(View.VISIBLE);
			}


			String path = getString(R.string.fm_list_apk_details_location_name);
			pathTextView.setText(Html.fromHtml(String.format(path, apkFileInfo.getPath())));

			// The modification date is shown as year-month-day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = apkFileInfo.getDateTime();
			String sDateTime = sdf.format(date);
			String modifyDateFormat = getString(R.string.fm_list_apk_details_modify_date);
			dateTextView.setText(Html.fromHtml(String.format(modifyDateFormat, sDateTime)));

			deleteBtn.setText(getString(R.string.btn_clean));
			actBtn.setText(getString(R.string.btn_cancel));

			// Both buttons carry the item as a tag, so their listeners read it from the clicked
			// view.
			deleteBtn.setTag(apkFileInfo);
			actBtn.setTag(apkFileInfo);

			// Both conditions need an icon. Installed files get Replace and not-installed files
			// get Install; otherwise the label stays Cancel, which the action listener checks to
			// decide whether to launch anything.
			if (apkFileInfo.isInstallStates() && (apkFileInfo.getIcon() != null)) {
				actBtn.setText(getString(R.string.btn_replace));
			}
			if (!apkFileInfo.isInstallStates() && (apkFileInfo.getIcon() != null)) {
				actBtn.setText(getString(R.string.btn_install));
			}

			deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (popupWindow != null) {
						popupWindow.dismiss();
					}

					APKFileInformation apkFileInfo = (APKFileInformation) v.getTag();

					if (apkFileInfo != null) {
						File file = new File(apkFileInfo.getPath());
						// Everything below runs only if the file was actually removed from
						// storage: the UI delete message, removal from both content lists, and
						// recording the freed size in the settings.
						if (file.delete()) {
							if (apkFileContent != null) {

								ArrayList<APKFileInformation> apkFileInfoList = apkFileContent
										.getInstallList();
								// The delete message is queued to handler, so the adapters update
								// later on the main thread, after the list removals below have
								// run.
								new CallItemChange().method(apkFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
								if (apkFileInfoList != null) {
									apkFileInfoList.remove(apkFileInfo);
								}



								apkFileInfoList = apkFileContent
										.getNotInstallList();
								if (apkFileInfoList != null) {
									apkFileInfoList.remove(apkFileInfo);
								}
							}
							SettingsContent settingsContent = new SettingsContent(
									AppBackupActivity.this);
							settingsContent.initSettingsContent();
							settingsContent.editCleanSize(apkFileInfo.getSize());
						}
					}
				}
			});
			actBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Button actBtn = (Button) v;
					APKFileInformation apkFileInfo = (APKFileInformation) actBtn.getTag();

					// Any label other than Cancel means Install or Replace, so the file is handed
					// to the package installer as a file URI with the APK MIME type.
					if (!actBtn.getText().equals(
							AppBackupActivity.this.getString(R.string.btn_cancel)) && (apkFileInfo != null)) {

						File file = new File(apkFileInfo.getPath());
						Intent intent = new Intent();
						// NEW_TASK is added because the installer is launched from inside a popup
						// listener.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						AppBackupActivity.this.startActivity(intent);

					}

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			// 显示窗口
			/* 显示在屏幕正中 */
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);     //设置layout在PopupWindow中显示的位置

		}
	}
	// 安装分类点击事件
	public class APKCategoryOnClickListener implements OnClickListener{

		private int index;
		public APKCategoryOnClickListener(int index){
			this.index = index;
		}
		/**
		 * 1.判断显示还是 不显示   如果不显示那么就显示 
		 * 2.判断不和该是否显示  如果显示那么就隐藏
		 */
		@Override
		public void onClick(View v) {
			
			// Opening one category hides the other, and tapping an open category hides it, so at
			// most one list is visible at a time.
			switch (index) {
			case 0:  //安装
			
			{
				if (View.GONE == apkInstallFile_ListView.getVisibility()) {
					
					apkInstallFile_ListView.setVisibility(View.VISIBLE);
					apkNoInstallFile_ListView.setVisibility(View.GONE);
					
					if (null != installAPKFileListAdapter) {
						installAPKFileListAdapter.notifyDataSetChanged();
					}
					
				}else {
					
					apkInstallFile_ListView.setVisibility(View.GONE);
					
				}
					
			}
				break;
			case 1:		//未安装
			
			{
				if (View.GONE == apkNoInstallFile_ListView.getVisibility()) {
					
					apkNoInstallFile_ListView.setVisibility(View.VISIBLE);
					apkInstallFile_ListView.setVisibility(View.GONE);
					
					if (null != notInstallAPKFileListAdapter) {
						notInstallAPKFileListAdapter.notifyDataSetChanged();
					}
					
				}else {
				
					apkNoInstallFile_ListView.setVisibility(View.GONE);
	
					
				}
				
			}
				break;
			default:
				break;
			}
		}
		
	}

	public class MyButtonOnClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			
			// The button label is the state. Stop sets the content's stop flag, Clean deletes APK
			// files and recounts, and Done closes the activity. Labels are set in initInfoList,
			// HANDLER_FINISH and initData.
			if (clean_Button.getText().equals(getString(R.string.btn_stop))) {
				
				// Only the label is switched here; the scan thread still finishes and posts
				// HANDLER_FINISH, which sets Clean again.
				clean_Button.setText(getString(R.string.btn_clean));
				if (null != apkFileContent) {
					apkFileContent.setStop(true);
				}
				
			}else if (clean_Button.getText().equals(getString(R.string.btn_clean))) {
				
					if (null != apkFileContent) {
						// After the content deletes its APK files, initData recounts the adapters
						// and may switch to the Done state if the size is zero.
						apkFileContent.deleteAPKFile();
						initData();
					}
				
			}else if (clean_Button.getText().equals(getString(R.string.btn_done))) {
				customFinish();
			}
		}
		
	}

	public class InitListThread extends Thread{

		@Override
		public void run() {
			// The content object is built and filled on this background thread, and
			// initAPKFileConent blocks until the scan returns; only then is HANDLER_FINISH posted.
			apkFileContent = new APKFileContent(AppBackupActivity.this, new CallProgress(), new CallItemChange());
			apkFileContent.initAPKFileConent();
			handler.obtainMessage(HANDLER_FINISH).sendToTarget();
		}

	}
	
	private class CallItemChange implements CallItemChangeInterface {

		@Override
		public void method(Object object,int state) {
			// Each callback state is turned into a handler message, so adapter and view updates
			// run on the main thread whichever thread calls method.
			switch (state) {
			case ITEM_CHANGE_INIT_END:   // HANDLER_FINISH
				handler.obtainMessage(HANDLER_FINISH).sendToTarget();
				break;
			case ITEM_CHANGE_ADD:   // HANDLER_ADD
				handler.obtainMessage(HANDLER_ADD, object).sendToTarget();
				break;
			case ITEM_CHANGE_DELETE:   // HANDLER_DELETE
				handler.obtainMessage(HANDLER_DELETE, object).sendToTarget();
				break;
			case ITEM_CHANGE_INFO:   // HANDLER_INFO_CHANGE
				handler.obtainMessage( HANDLER_INFO_CHANGE).sendToTarget();
				break;
			default:
				break;
			}
		}
	}
	public class CallProgress implements CallProgressInterface{

		@Override
		public void method(String path, int max, int progress) {
			// Only the path reaches the UI, wrapped in a HandlerMessage whose name the
			// HANDLER_PROGRESS branch shows.
			HandlerMessage handlerMessage = new HandlerMessage(path, 100);
			handler.obtainMessage(HANDLER_PROGRESS, handlerMessage).sendToTarget();
		}
	}

	class MyProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread; it only posts, and timerhandler advances the frame on the
			// main thread.
			timerhandler.obtainMessage(index).sendToTarget();
		}
	}


	/**
	 * Non-null only while the spinner animates; initData creates and cancels it, and onDestroy
	 * cancels it.
	 */
	private Timer mProgressTimer;
	/**
	 * Animation frame counter shared by MyProgressTimerTask and timerhandler; it starts at 0,
	 * which timerhandler's default case resets to 1.
	 */
	private int index;
}
