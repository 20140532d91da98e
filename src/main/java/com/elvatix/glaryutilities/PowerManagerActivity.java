/*
 * Lists per-app battery usage and shows the current battery level and status in the header. On the
 * first resume a background thread builds the battery content; its completion and item-change
 * callbacks post messages to a main-thread handler, which creates or updates the list adapter and
 * then calls initData to refresh the header. While the loading thread reference is non-null,
 * initData shows a frame animation driven by a Timer that posts to a second handler every 50 ms;
 * once the reference is cleared, the timer is cancelled and the item count is shown. A
 * battery-changed receiver lives from onCreate to onDestroy, and tapping a row opens the system
 * details page for that row's package.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.adapter.BatteryListAdapter;
import com.elvatix.bean.BatterySipper;
import com.elvatix.bean.HandlerMessage;
import com.elvatix.content.BatteryContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.ApplicationInfo;
import com.elvatix.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PowerManagerActivity extends Activity {

	/**
	 * Message codes for the handler below; CallItemChange translates the content's item-change
	 * states into these.
	 */
	private static final int HANDLER_FINISH = 0;
	private static final int HANDLER_ADD = 1;
	private static final int HANDLER_DELETE = 2;
	@SuppressWarnings("unused")
	private static final int HANDLER_DELETE_END = 3;
	private static final int HANDLER_INFO_CHANGE = 4;
	private static final int HANDLER_PROGRESS = 5;
	@SuppressWarnings("unused")
	private static final int HANDLER_SELECTALL = 6;

	private InitListThread initListThread;

	private BatteryContent batteryContent;

	private BatteryListAdapter batteryListAdapter;

	private TextView show_result_TextView;

	private ListView battery_ListView;
	private TextView header_name_TextView;
	private TextView header_count_TextView;
	private TextView header_progress_TextView;
	private TextView title_TextView;
	// loading animation state
	private int index;
	/**
	 * Exists only while loading is shown: created in initData, cancelled and cleared there or in
	 * onDestroy.
	 */
	private Timer mProgressTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power);
		initView();
		initLanguage();

		// Registered after initView because onReceive writes to the header view;
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the first update arrives right after
		// registering.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Created during field initialization on the main thread, so it runs on the main looper and
	 * may touch views even when messages come from the loading thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_FINISH:
				// Clearing the thread reference before initData makes initData stop the animation
				// and show the item count.
				initListThread = null;
				batteryListAdapter = new BatteryListAdapter(
						PowerManagerActivity.this,
						batteryContent.getBatterySipperList());
				battery_ListView.setAdapter(batteryListAdapter);
				initData();
				break;
			case HANDLER_ADD:
				// Add events can arrive before HANDLER_FINISH, so an empty adapter is created on
				// demand to receive them.
				if (batteryListAdapter == null) {
					batteryListAdapter = new BatteryListAdapter(
							PowerManagerActivity.this, null);
					battery_ListView.setAdapter(batteryListAdapter);
				}
				BatterySipper batterySipper = (BatterySipper) msg.obj;
				batteryListAdapter.addItem(batterySipper);
				initData();
				break;
			case HANDLER_DELETE:
				BatterySipper battery = (BatterySipper) msg.obj;
				batteryListAdapter.deleteItem(battery);
				initData();
				break;
			case HANDLER_INFO_CHANGE:
				if (batteryListAdapter != null) {
					batteryListAdapter.changeItemsInfo();
				}
				initData();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                final String batteryLevel = Utils.getBatteryPercentage(intent);
                final String batteryStatus = Utils.getBatteryStatus(
                        getResources(), intent);
                final String mBatterySummary = context.getResources().getString(
                        R.string.power_usage_level_and_status, batteryLevel,
                        batteryStatus);
                header_name_TextView.setText(mBatterySummary);
            }
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		
		if(batteryContent == null){
			initInfoList();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the timer is cancelled so no more frames are
		// posted after the activity is gone.
		unregisterReceiver(mBatteryInfoReceiver);
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		battery_ListView = (ListView) findViewById(R.id.uninstall_data_list);
		battery_ListView.setOnItemClickListener(new MyOnItemClickListener());
		// init header
		header_name_TextView = (TextView) findViewById(R.id.header_name_tv);
		header_count_TextView = (TextView) findViewById(R.id.header_count_tv);
		header_progress_TextView = (TextView) findViewById(R.id.header_progress_tv);
		title_TextView = (TextView) findViewById(R.id.junk_files_title_tv);
		title_TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customFinish();
			}
		});

		show_result_TextView = (TextView) findViewById(R.id.show_result_tv);
	}

	private void initLanguage() {
		title_TextView.setText(R.string.power_title);
		show_result_TextView.setText(getString(R.string.clean_success));
	}

	private void initData() {
		if (batteryListAdapter != null) {
			header_count_TextView.setText(String.valueOf(batteryListAdapter
					.getCount()));
		}
		// A non-null thread reference means loading is still in progress.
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
			// The null check keeps repeated initData calls during loading from stacking timers;
			// the first frame comes after 20 ms, then one every 50 ms.
			if (mProgressTimer == null) {
				mProgressTimer = new Timer();
				mProgressTimer.schedule(new MyProgressTimerTask(), 20, 50);
			}
		}
	}

	// timer task thread
	class MyProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts; the handler ignores the message code and
			// switches on index.
			timerhandler.obtainMessage(index).sendToTarget();
		}
	}

	// time handler
	@SuppressLint("HandlerLeak")
	private Handler timerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// display bitmap/animation
			switch (index) {
			// index steps through 1 to 8, each case showing its frame and advancing, e.g. index 3
			// shows frame 03 and becomes 4, and 8 shows frame 08 and wraps to 1; any other value,
			// such as the initial 0, shows frame 08 and restarts at 1, so a full cycle takes eight
			// ticks, about 400 ms.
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
	
	private void initInfoList(){
		// Guards against starting a second loader while one is running.
		if (initListThread == null) {
			initListThread = new InitListThread();
			initListThread.start();
		}
	}
	
	public class InitListThread extends Thread {
		@Override
		public void run() {
			// batteryContent is assigned before initBatteryContent runs, so a later onResume sees
			// it non-null and starts no new thread; HANDLER_FINISH is posted once initialization
			// returns.
			if(batteryContent == null){
				batteryContent = new BatteryContent(PowerManagerActivity.this, new CallProgress(),
						new CallItemChange());
				batteryContent.setMinPercentOfTotal(0.01);
				batteryContent.initBatteryContent();
				handler.obtainMessage(HANDLER_FINISH).sendToTarget();
			}
		}
	}

	private class CallItemChange implements CallItemChangeInterface {
		@Override
		public void method(Object object, int state) {
			// Add and delete events forward the changed item as the message object; init-end and
			// info events carry none.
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

	public class CallProgress implements CallProgressInterface {
		@Override
		public void method(String name, int total, int progress) {
			// Only the name reaches the handler, paired with a fixed 100; total and progress are
			// not passed on.
			HandlerMessage hm = new HandlerMessage(name, 100);
			handler.obtainMessage(HANDLER_PROGRESS, hm).sendToTarget();
		}
	}

	public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes the content's own list, the same list handed to the adapter
			// on HANDLER_FINISH; rows without a package name do nothing.
			if(batteryContent != null){
				ArrayList<BatterySipper> bList = batteryContent.getBatterySipperList();
				if(bList != null){
					BatterySipper batterySipper = bList.get(position);
					if(batterySipper != null){
						if(!TextUtils.isEmpty(batterySipper.getDefaultPackageName())){
							ApplicationInfo.showInstalledAppDetails(PowerManagerActivity.this, batterySipper.getDefaultPackageName());
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		customFinish();
		super.onBackPressed();
	}

	private void customFinish() {
		// Shared by the back key and a tap on the title.
		finish();
	}

}
