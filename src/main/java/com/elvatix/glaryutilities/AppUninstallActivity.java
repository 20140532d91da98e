/*
 * Lists installed applications, shows one application's details in a popup, and uninstalls it on
 * request, keeping the list in step with package-removal broadcasts. onResume starts a background
 * thread that builds an ApplicationContent. That object reports scan progress and item changes
 * through the CallProgress and CallItemChange callbacks, which post messages to a handler created
 * on the main thread, so the views are only touched there. While initListThread is non-null a scan
 * is running: item clicks are ignored and a Timer animates a loading frame. The bottom button's
 * label doubles as its state: stop, uninstall or done.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.elvatix.adapter.ApplicationListAdapter;
import com.elvatix.bean.ApplicationInformation;
import com.elvatix.bean.HandlerMessage;
import com.elvatix.content.ApplicationContent;
import com.elvatix.content.SettingsContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AppUninstallActivity extends Activity {
	private UninstallReceiver uninstallReceiver;
	private ListView uninstall_ListView;
	private ApplicationListAdapter applicationListAdapter;
	private TextView header_name_TextView;
	private TextView header_count_TextView;
	private TextView header_progress_TextView;
	private TextView title_TextView;

	private LinearLayout bottom_LinearLayout;

	private Button uninstall_Button;

	private ImageButton apk_ImageButton;
	private LinearLayout finish_layout;
	private LinearLayout data_layout;
	private ApplicationContent applicationContent;
	private TextView show_result_TextView;

	/**
	 * Non-null only while a scan is running; HANDLER_FINISH resets it to null, and initData and
	 * item clicks check it to decide between scanning and idle behaviour.
	 */
	private InitListThread initListThread;
	private Timer mProgressTimer;
	/**
	 * Current loading frame, cycling 1 to 8. The timer task sends it as the message code, but
	 * timerhandler switches on this field rather than on msg.what.
	 */
	private int index;

	/**
	 * Message codes for handler; HANDLER_DELETE_END and HANDLER_SELECTALL reach cases that do
	 * nothing.
	 */
	private static final int HANDLER_FINISH = 0;
	private static final int HANDLER_ADD = 1;
	private static final int HANDLER_DELETE = 2;
	private static final int HANDLER_DELETE_END = 3;
	private static final int HANDLER_INFO_CHANGE = 4;
	private static final int HANDLER_PROGRESS = 5;
	private static final int HANDLER_SELECTALL = 6;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DELETE:
				ApplicationInformation applicationInfo = (ApplicationInformation) msg.obj;
				applicationListAdapter.deleteItem(applicationInfo);
				// initData re-reads the adapter count, so the header number drops by one after
				// each removal.
				initData();
				break;
			case HANDLER_FINISH:
				// Cleared before initData runs, so initData shows the summary and stops the
				// loading timer. FINISH can arrive twice, from the thread's end and from the
				// init-end callback, and each time the adapter is rebuilt from the full list.
				initListThread = null;
				applicationListAdapter = new ApplicationListAdapter(AppUninstallActivity.this, applicationContent.getApplicationList());
				uninstall_ListView.setAdapter(applicationListAdapter);
				uninstall_Button.setText(getString(R.string.btn_uninstall));
				initData();
				break;
			case HANDLER_ADD:
				// The first item added during a scan creates an adapter with a null list, which
				// then fills item by item.
				if (applicationListAdapter == null) {
					applicationListAdapter = new ApplicationListAdapter(AppUninstallActivity.this, null);
					uninstall_ListView.setAdapter(applicationListAdapter);
				}
				ApplicationInformation applicationInformation = (ApplicationInformation) msg.obj;
				applicationListAdapter.addItem(applicationInformation);
				initData();
				break;
			case HANDLER_PROGRESS:
				HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
				// A progress message without a payload leaves the header text unchanged.
				if (handlerMessage != null) {
					String sName = getString(R.string.is_scanning);
					sName = String.format(sName, handlerMessage.getName());
					header_name_TextView.setText(sName);
				}
				break;
			case HANDLER_INFO_CHANGE:
				// The count comes from the content's size here, not from the adapter's count as in
				// initData.
				header_count_TextView.setText(String.valueOf(applicationContent.getSize()));
				if (applicationListAdapter != null) {
					applicationListAdapter.changeItemsInfo();
				}
				initData();
				break;
			case HANDLER_DELETE_END:
				break;
			case HANDLER_SELECTALL:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Steps through the loading animation frames, one per timer tick.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timerhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Index starts at 0, so the first tick hits default, shows frame 08 and sets index to
			// 1; then 1 shows frame 01 and moves to 2, and so on until 8 shows frame 08 and wraps
			// back to 1.
			switch (index) {
			case 1:
				index = 2;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_01_image_white);
				break;
			case 2:
				index = 3;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_02_image_white);
				break;
			case 3:
				index = 4;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_03_image_white);
				break;
			case 4:
				index = 5;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_04_image_white);
				break;
			case 5:
				index = 6;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_05_image_white);
				break;
			case 6:
				index = 7;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_06_image_white);
				break;
			case 7:
				index = 8;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_07_image_white);
				break;
			case 8:
				index = 1;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_08_image_white);
				break;
			default:
				index = 1;
				header_progress_TextView.setBackgroundResource(R.drawable.loading_08_image_white);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_uninstall);

		initView();

		initLanguage();

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package-removed broadcasts carry a package: URI, so the filter must name that scheme or
		// it matches nothing.
		filter.addDataScheme("package");
		uninstallReceiver = new UninstallReceiver();
		this.registerReceiver(uninstallReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// applicationContent is only set inside the scan thread, so it stays null until the first
		// scan begins; initInfoList's own null check stops a second thread if the activity resumes
		// before that.
		if (applicationContent == null) {
			initInfoList();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; cancelling the timer stops further ticks
		// posting to timerhandler after destruction.
		this.unregisterReceiver(uninstallReceiver);
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		uninstall_ListView = (ListView) findViewById(R.id.uninstall_data_list);
		uninstall_ListView.setOnItemClickListener(new AppOnItemClickListener());

		header_name_TextView = (TextView) findViewById(R.id.header_name_tv);
		header_count_TextView = (TextView) findViewById(R.id.header_count_tv);
		header_progress_TextView = (TextView) findViewById(R.id.header_progress_tv);

		title_TextView = (TextView) findViewById(R.id.app_manager_title_tv);
		title_TextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customFinish();
			}
		});

		uninstall_Button = (Button) findViewById(R.id.delete_btn);
		uninstall_Button.setOnClickListener(new MyButtonOnClickListener());

		finish_layout = (LinearLayout) findViewById(R.id.cache_finish_linearlayout);
		data_layout = (LinearLayout) findViewById(R.id.cache_data_linearlayout);
		show_result_TextView = (TextView) findViewById(R.id.show_result_tv);
		apk_ImageButton = (ImageButton) findViewById(R.id.residual_ibut);
		// Opens AppBackupActivity from the image button.
		apk_ImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppUninstallActivity.this, AppBackupActivity.class);
				startActivity(intent);
			}
		});
		bottom_LinearLayout = (LinearLayout) findViewById(R.id.app_un_bottom_bar_linear);
	}

	private void initLanguage() {
		title_TextView.setText(R.string.app_manager);
		show_result_TextView.setText(getString(R.string.clean_success));
	}

	/**
	 * Refreshes the header count, the summary line and the loading indicator from the current
	 * state. When no scan is running it reads applicationContent, so that field must already be
	 * set whenever the thread is null.
	 */
	private void initData() {
		if (applicationListAdapter != null) {
			header_count_TextView.setText(String.valueOf(applicationListAdapter.getCount()));
		}
		if (initListThread == null) {
			String sScanInfo = getString(R.string.app_scan_info);
			String sOccupied = Formatter.formatFileSize(this, applicationContent.getOccupied());
			sScanInfo = String.format(sScanInfo, applicationContent.getSize(), sOccupied);
			header_name_TextView.setText(sScanInfo);

			bottom_LinearLayout.setBackgroundResource(R.drawable.bottom_btn_fog);

			// With no applications the finished layout replaces the list and the button becomes
			// done, so the next press finishes the activity.
			if (applicationContent.getSize() == 0) {
				String sResult = getString(R.string.no_rubbish_tips);
				sResult = String.format(sResult, getString(R.string.cache));
				show_result_TextView.setText(sResult);
				finish_layout.setVisibility(View.VISIBLE);
				data_layout.setVisibility(View.GONE);
				bottom_LinearLayout.setBackgroundResource(0);
				uninstall_Button.setText(getString(R.string.btn_done));
			}
		}

		if (initListThread == null) {
			if (mProgressTimer != null) {
				mProgressTimer.cancel();
				mProgressTimer = null;
			}
			header_count_TextView.setVisibility(View.VISIBLE);
			header_progress_TextView.setVisibility(View.GONE);
		} else {
			header_count_TextView.setVisibility(View.GONE);
			header_progress_TextView.setText("0");
			header_progress_TextView.setVisibility(View.VISIBLE);
			// The null check keeps a single timer, since initData runs once per added item during
			// a scan. It first fires after 20 ms and then every 50 ms, so one eight-frame cycle
			// takes about 400 ms.
			if (mProgressTimer == null) {
				mProgressTimer = new Timer();
				mProgressTimer.schedule(new MyProgressTimerTask(), 20, 50);
			}
		}
	}

	private void initInfoList() {
		if (initListThread == null) {
			// The label is set to stop before the thread starts, so a press during the scan takes
			// the stop branch of MyButtonOnClickListener.
			uninstall_Button.setText(getString(R.string.btn_stop));
			initListThread = new InitListThread();
			initListThread.start();
		}
	}

	private class AppOnItemClickListener implements OnItemClickListener {
		public AppOnItemClickListener() {
			super();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Clicks during a scan do nothing. The position is looked up in the content's list,
			// which is the list the adapter is rebuilt from on finish.
			if (initListThread == null) {
				ApplicationInformation applicationInfo = null;
				if (applicationContent != null) {
					applicationInfo = applicationContent.getApplicationList().get(position);
				}
				showAppDialog(applicationInfo);
			}
		}
	}

	@Override
	public void onBackPressed() {
		customFinish();
		super.onBackPressed();
	}

	private void customFinish() {
		finish();
	}

	/**
	 * back button will dismiss the popupwindow
	 * 
	 * @param applicationInfo
	 */
	@SuppressLint("SimpleDateFormat")
	private void showAppDialog(ApplicationInformation applicationInfo) {
		if (applicationInfo != null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.app_dialog, null);
			// A full-screen popup; any touch on its content view dismisses it and returns false so
			// the touch still reaches child views, and the key listener closes it on back because
			// the view is focusable in touch mode.
			final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			v.setFocusableInTouchMode(true);

			v.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					return false;
				}
			});

			v.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						result = true;
					}
					return result;
				}
			});

			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow.setFocusable(false);
				}
			});

			TextView titleTextView = (TextView) v.findViewById(R.id.longclick_title);
			TextView dialogTextView = (TextView) v.findViewById(R.id.app_dialog);
			Button uninstallButton = (Button) v.findViewById(R.id.button1);
			Button cancelButton = (Button) v.findViewById(R.id.button2);

			titleTextView.setText(getString(R.string.fm_opr_detail));
			String dialogFormat = getString(R.string.uninstall_app_details_r1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = applicationInfo.getDateTime();
			String sDateTime = sdf.format(date);
			String sName = "";
			// Each getter is appended inside its own try, so an exception leaves that field empty,
			// while a null result becomes the text "null" through string concatenation.
			try {
				sName += applicationInfo.getName();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			String sVersion = "";
			try {
				sVersion += applicationInfo.getVersion();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			String sSize = "";
			try {
				sSize += applicationInfo.getsSize();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			// The format receives name, version, install date as yyyy-MM-dd and size, in that
			// order, and the result is rendered as HTML.
			dialogTextView.setText(Html.fromHtml(String.format(dialogFormat, sName, sVersion, sDateTime, sSize)));

			uninstallButton.setText(this.getString(R.string.btn_uninstall));
			cancelButton.setText(this.getString(R.string.btn_cancel));

			// The tag carries the application into the click listener, which reads it back from
			// the clicked view.
			uninstallButton.setTag(applicationInfo);
			uninstallButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					ApplicationInformation applicationInfo = (ApplicationInformation) v.getTag();
					if (applicationInfo != null) {
						if (applicationContent != null) {
							// The list entry is not removed here; that happens when a
							// HANDLER_DELETE message arrives from UninstallReceiver or from the
							// delete callback.
							applicationContent.uninstallApplication(applicationInfo);
						}
					}
				}
			});
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});

			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	public class InitListThread extends Thread {
		@Override
		public void run() {
			// Runs on the background thread and assigns applicationContent there; HANDLER_FINISH
			// is posted only after initApplicationContent returns.
			applicationContent = new ApplicationContent(AppUninstallActivity.this, new CallProgress(), new CallItemChange());
			applicationContent.initApplicationContent();
			handler.obtainMessage(HANDLER_FINISH).sendToTarget();
		}
	}

	/**
	 * The button acts as stop, uninstall or done depending on its current text.
	 */
	public class MyButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Compares the label with the string resources, so the label is the button's state.
			// Stop asks the content to halt and relabels the button to uninstall; uninstall calls
			// the no-argument uninstallApplication; done closes the activity.
			if (uninstall_Button.getText().equals(getString(R.string.btn_stop))) {
				uninstall_Button.setText(getString(R.string.btn_uninstall));
				if (applicationContent != null) {
					applicationContent.setStop(true);
				}
			} else if (uninstall_Button.getText().equals(getString(R.string.btn_uninstall))) {
					if (applicationContent != null) {
						applicationContent.uninstallApplication();
					}
			} else if (uninstall_Button.getText().equals(getString(R.string.btn_done))) {
				customFinish();
			}
		}
	}

	/**
	 * Matches the broadcast's data string against "package:" plus each entry's package name;
	 * removing a.b.c gives "package:a.b.c". The first match posts HANDLER_DELETE, adds the
	 * application's size through SettingsContent.editCleanSize and returns, so later entries are
	 * not checked.
	 */
	private class UninstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<ApplicationInformation> applicationList = null;
			if (applicationContent != null) {
				applicationList = applicationContent.getApplicationList();
			}
			if (applicationList != null) {
				for (ApplicationInformation applicationInfo : applicationList) {
					if (applicationInfo != null) {
						if (("package:" + applicationInfo.getPackageName()).equals(intent.getDataString())) {
							handler.obtainMessage(HANDLER_DELETE, applicationInfo).sendToTarget();

							SettingsContent settingsContent = new SettingsContent(AppUninstallActivity.this);
							settingsContent.initSettingsContent();
							settingsContent.editCleanSize(applicationInfo.getSize());
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Ignores both indices and always sends 100 as the HandlerMessage's second value; the handler
	 * reads only the name.
	 */
	public class CallProgress implements CallProgressInterface {
		public CallProgress() {
			super();
		}

		@Override
		public void method(String name, int totalIndex, int currentIndex) {
			HandlerMessage handlerMessage = new HandlerMessage(name, 100);
			handler.obtainMessage(HANDLER_PROGRESS, handlerMessage).sendToTarget();
		}
	}

	/**
	 * Maps the content's item-change states to handler codes, passing the object along for add and
	 * delete; other states are dropped.
	 */
	private class CallItemChange implements CallItemChangeInterface {
		@Override
		public void method(Object object, int state) {
			switch (state) {
			case ITEM_CHANGE_INIT_END:
				handler.obtainMessage(HANDLER_FINISH).sendToTarget();
				break;
			case ITEM_CHANGE_ADD:
				handler.obtainMessage(HANDLER_ADD, object).sendToTarget();
				break;
			case ITEM_CHANGE_DELETE:
				handler.obtainMessage(HANDLER_DELETE, object).sendToTarget();
				break;
			case ITEM_CHANGE_INFO:
				handler.obtainMessage(HANDLER_INFO_CHANGE).sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts to timerhandler, which changes the
	 * background on the main thread.
	 */
	class MyProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			timerhandler.obtainMessage(index).sendToTarget();
		}
	}
}
