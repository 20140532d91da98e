/*
 * Lists running processes with memory figures, lets the user kill them all, kill one, or ignore
 * one, and hands back the processes it killed. The list comes from the launching intent's extras
 * or, when there are none, from InitListThread started in onResume. ProcessContent reports added,
 * deleted and changed items through CallItemChange, which posts them to the handler so the
 * adapter, count and memory readouts change only on the main thread. The clean button's label acts
 * as the screen's state, and customFinish sets the result only when the screen was started with
 * extras.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatix.adapter.ProcessListAdapter;
import com.elvatix.bean.ProcessInformation;
import com.elvatix.content.MemoryContent;
import com.elvatix.content.ProcessContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallPercentNumberInterface;
import com.elvatix.ui.LongclickWindow;
import com.elvatix.ui.widget.FormatSizeView;
import com.elvatix.ui.widget.PercentNumberView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 后台进程类
 * 
 */
@SuppressLint({"HandlerLeak", "NewApi"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TasksActivity extends Activity
{
	// Posted by InitListThread once the process list has been built off the main thread.
	private static final int HANDLER_FINISH = 0;

	private static final int HANDLER_ADD = 1;// 添加一条数据

	private static final int HANDLER_DELETE = 2;// 删除一条数据

	private static final int HANDLER_DELETE_END = 3;// 全部删除完成

	private static final int HANDLER_INFO_CHANGE = 4;// 信息栏改变

	private static final int HANDLER_PROGRESS = 5;// 进度条进度改变

	private TextView title_TextView = null;// 栏目标题

	private ListView tasks_data_ListView = null;// 任务内容显示listview控件

	private TextView memory_TextView = null;// 内存显示textview控件

	private FormatSizeView memory_FormatSizeView = null;// 可释放内存显示自定义控件

	private Button clean_Button = null;// 清理按钮

	private TextView tasks_data_count_TextView = null;// 任务数目显示textview控件

	private PercentNumberView memory_PercentNumberView = null;// 内存loading自定义控件

	// Non-null only when the launching intent carried extras; customFinish checks it before
	// setting a result.
	private Bundle bundle = null;// 界面传来的参数

	// Non-null while the background load runs; the handler clears it on HANDLER_FINISH, and the
	// clean button does nothing until then.
	private InitListThread initListThread = null;// 获取进程线程

	// Null until a list is built, either in onCreate from extras or by InitListThread; onResume
	// starts the thread only while it is null.
	private ProcessContent processContent = null;// 获取任务内容

	private ProcessListAdapter processListAdapter = null;// 适配器

	private LinearLayout data_LinearLayout = null;// 内容布局对象

	private LinearLayout finish_LinearLayout = null;// 结果布局对象

	private MemoryContent memoryContent = null;// 内存内容

	private TextView show_result_TextView = null;// 结果显示

	private TextView release_ram_TextView = null;// 内存释放结果

	private LinearLayout bottom_LinearLayout = null;// 底部栏


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasks);

		// Memory sizes are read once here; later kills adjust the used and available values in the
		// handler instead of reading them again.
		memoryContent = new MemoryContent(this);
		memoryContent.initMemorySize();

		initView();

		initLanguage();
		// When a list arrives in extras, processContent is set here, so onResume never starts the
		// background scan.
		bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			ArrayList<ProcessInformation> taskList = bundle
					.getParcelableArrayList("processInfoList");
			processContent = new ProcessContent(this, new CallItemChange());
			processContent.initProcessContent(taskList);
			processListAdapter = new ProcessListAdapter(this,
					processContent.getProcessList());
			tasks_data_ListView.setAdapter(processListAdapter);
			tasks_data_count_TextView
					.setText(String.valueOf(processListAdapter.getCount()));
		}

	}

	private void initView()
	{
		// 得到控件
		tasks_data_ListView = (ListView) findViewById(R.id.tasks_data_list_lv);
		memory_TextView = (TextView) findViewById(R.id.memory_size_tv);
		clean_Button = (Button) findViewById(R.id.delete_btn);
		tasks_data_count_TextView = (TextView) findViewById(R.id.header_count_tv);
		memory_PercentNumberView = (PercentNumberView) findViewById(R.id.memory_percentNumber);
		memory_FormatSizeView = (FormatSizeView) findViewById(R.id.memory_formatSize);
		data_LinearLayout = (LinearLayout) findViewById(R.id.data_linearlayout);
		finish_LinearLayout = (LinearLayout) findViewById(R.id.finish_linearlayout);
		show_result_TextView = (TextView) findViewById(R.id.show_result_tv);
		release_ram_TextView = (TextView) findViewById(R.id.release_ram_tv);
		bottom_LinearLayout = (LinearLayout) findViewById(R.id.data_bottom_bar_linear);
		// 设置清理按钮点击事件
		clean_Button.setOnClickListener(new CleanOnClickLinstener());

		// Opens a window offering clean or ignore for the pressed process; returning true consumes
		// the long press so the plain click listener does not fire as well.
		tasks_data_ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ProcessInformation processInformation = null;

				if (processListAdapter != null)
				{
					processInformation = (ProcessInformation) processListAdapter
							.getItem(position);
				}

				if (processInformation != null)
				{
					new LongclickWindow(TasksActivity.this,
							processInformation.getName(),
							getString(R.string.pm_longclick_clean),
							new CleanTaskOnClickLinstener(processInformation),
							getString(R.string.pm_longclick_ignore),
							new AddTaskLgnoreOnClickLinstener(
									processInformation));
				}
				return true;
			}
		});

		tasks_data_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ProcessInformation processInformation = null;

				if (processListAdapter != null)
				{
					processInformation = (ProcessInformation) processListAdapter
							.getItem(position);
				}

				if (processInformation != null)
				{
					showTasksDialog(processInformation);
				}
			}
		});

		// Tapping the title closes the screen the same way the back key does, so the kill list is
		// returned either way.
		title_TextView = (TextView) findViewById(R.id.back_main_textview);
		title_TextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				customFinish();
			}
		});

	}

	private void initLanguage()
	{

	}

	// Fills the used/total line, the freeable size and the percent ring from memoryContent and
	// starts the ring's animation; CallPercentNumber swaps the ring for the size view when it
	// ends. Runs on every resume.
	private void initData()
	{
		// 获取已用内存大小，总内存大小
		String memorString = getString(R.string.pm_tasks_size);
		memorString = String.format(
				memorString,
				Formatter.formatFileSize(this,
						memoryContent.getUsedMem()), Formatter.formatFileSize(
						this, memoryContent.getTotalMem()));
		memory_TextView.setText(memorString);

		// 显示可释放内存

		memory_FormatSizeView.setDec(getString(R.string.pm_title_freeable));
		memory_FormatSizeView.setSize(memoryContent.getAvailMem());
		// 显示loading圈
		memory_PercentNumberView
				.setCallPercentNumber(new CallPercentNumber());
		memory_PercentNumberView.setPercenNumber(memoryContent.getPercent());
		memory_PercentNumberView.startCartoom(20, memoryContent.getPercent());

		// 显示数目
		if (processListAdapter != null)
		{
			tasks_data_count_TextView.setText(String
					.valueOf(processListAdapter.getCount()));
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		initData();

		// processContent is null only when no list came in extras and no scan has yet assigned
		// one.
		if (processContent == null)
		{

			initListThread = new InitListThread();
			initListThread.start();
		}
	}

	// Runs on InitListThread; processContent is assigned before the scan, so any callback made
	// during it goes through CallItemChange to the handler.
	public void getRunningProcess()
	{
		processContent = new ProcessContent(this, new CallItemChange());
		processContent.initProcessContent();
	}

	// Redraws the readouts after a kill changed memoryContent; unlike initData it sets the ring
	// value without restarting the animation. It reads processListAdapter, which the
	// HANDLER_DELETE branch has already checked for null.
	private void memorChange()
	{
		String memorString = getString(R.string.pm_tasks_size);
		memorString = String.format(
				memorString,
				Formatter.formatFileSize(this,
						memoryContent.getUsedMem()), Formatter.formatFileSize(
						this, memoryContent.getTotalMem()));
		memory_TextView.setText(memorString);
		memory_FormatSizeView.setSize(memoryContent.getAvailMem());
		memory_PercentNumberView.setPercenNumber(memoryContent.getPercent());

		// 显示数目
		tasks_data_count_TextView.setText(String
				.valueOf(processListAdapter.getCount()));

	}

	// The result must be set before the default back handling finishes the activity.
	@Override
	public void onBackPressed()
	{
		customFinish();
		super.onBackPressed();
	}

	// With no extras or no list, the screen closes with no result data. The local bundle below
	// shadows the field of the same name.
	private void customFinish()
	{
		if (bundle != null && processContent != null)
		{
			Intent backIntent = new Intent();
			Bundle bundle = new Bundle();// 创建Bundle对象
			bundle.putParcelableArrayList("killProcessInfoList",
					processContent.getKillTaskList());
			backIntent.putExtras(bundle);
			TasksActivity.this.setResult(Activity.RESULT_OK, backIntent);
		}
		finish();
	}

	// Called by the percent ring when its animation ends; the flag is not read, and the ring is
	// always replaced by the freeable-size view.
	public class CallPercentNumber implements CallPercentNumberInterface
	{

		@Override
		public void method(boolean is_finished)
		{
			memory_PercentNumberView.setVisibility(View.GONE);
			memory_FormatSizeView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取进程列表线程
	 * 
	 */
	public class InitListThread extends Thread
	{
		@Override
		public void run()
		{
			getRunningProcess();

			handler.obtainMessage(HANDLER_FINISH).sendToTarget();

		}
	}

	// Turns each recognised flag into a handler message, carrying the item for add and delete, so
	// calls made from InitListThread reach the views on the main thread; unknown flags are
	// dropped.
	public class CallItemChange implements CallItemChangeInterface
	{
		@Override
		public void method(Object object, int flag)
		{
			switch (flag)
			{
			case ITEM_CHANGE_ADD:// 添加
				handler.obtainMessage(HANDLER_ADD, object).sendToTarget();
				break;
			case ITEM_CHANGE_DELETE:// 删除
				handler.obtainMessage(HANDLER_DELETE, object).sendToTarget();
				break;
			case ITEM_CHANGE_INFO:// 信息改变
				handler.obtainMessage(HANDLER_INFO_CHANGE).sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	// Created while the activity is constructed on the main thread, so handleMessage runs there
	// and may touch views.
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Replaces any adapter built from earlier add messages with one over the complete
			// list.
			case HANDLER_FINISH:

				initListThread = null;
				processListAdapter = new ProcessListAdapter(
						TasksActivity.this, processContent.getProcessList());
				tasks_data_ListView.setAdapter(processListAdapter);
				tasks_data_count_TextView.setText(String
						.valueOf(processListAdapter.getCount()));
				bottom_LinearLayout
				.setBackgroundResource(R.drawable.bottom_btn_fog);
				// An empty list after loading skips straight to the finished layout and turns the
				// clean button into the done button.
				if (processListAdapter.getCount() == 0)
				{
					clean_Button.setText(getString(R.string.btn_done));
					
					bottom_LinearLayout
							.setBackgroundResource(0);
					
					data_LinearLayout.setVisibility(View.GONE);
					finish_LinearLayout.setVisibility(View.VISIBLE);

					show_result_TextView
							.setText(getString(R.string.pm_clean_result));
					release_ram_TextView.setText("");
				}

				break;
			case HANDLER_ADD:
				// An item can arrive before any adapter exists; one is created here with a null
				// list.
				if (processListAdapter == null)
				{
					processListAdapter = new ProcessListAdapter(
							TasksActivity.this, null);
					tasks_data_ListView.setAdapter(processListAdapter);
				}
				ProcessInformation processInfo = (ProcessInformation) msg.obj;
				processListAdapter.addItem(processInfo);

				// 显示数目
				tasks_data_count_TextView.setText(String
						.valueOf(processListAdapter.getCount()));
				break;

			case HANDLER_DELETE:
				if (processListAdapter != null)
				{
					ProcessInformation pInfo = (ProcessInformation) msg.obj;
					processListAdapter.deleteItem(pInfo);
					// 显示数目
					tasks_data_count_TextView.setText(String
							.valueOf(processListAdapter.getCount()));
					// Only items in the kill list change the figures; e.g. killing a 30 MB process
					// with 700 MB used and 300 MB available gives 670 MB and 330 MB.
					if (memoryContent != null
							&& processContent.getKillTaskList().contains(pInfo))
					{
						// A killed task's memory moves from used to available, so the sum of the
						// two stays the same. An ignored task's memory stays used.
						long memory = pInfo.getMemory();

						memoryContent.setUsedMem(memoryContent.getUsedMem() - memory);
						memoryContent.setAvailMem(memoryContent.getAvailMem() + memory);
						memorChange();
					}
				}

				break;

			// Item details changed in place, so a redraw of the existing rows is enough.
			case HANDLER_INFO_CHANGE:
				if (processListAdapter != null)
				{
					processListAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 清理按钮点击事件
	 * 
	 */
	public class CleanOnClickLinstener implements View.OnClickListener
	{

		public CleanOnClickLinstener()
		{

		}

		@Override
		public void onClick(View v)
		{
			// The button label is the state: the done label closes with a result, the clean label
			// kills the listed processes once the list has loaded, and any other label does nothing.
			if (clean_Button.getText().equals(getString(R.string.btn_done)))
			{
				customFinish();
			} else if (initListThread == null && clean_Button.getText().equals(
					getString(R.string.btn_clean)))
			{
				// The button stays disabled only while killProcesses runs, which here is on the
				// main thread.
				clean_Button.setEnabled(false);
				processContent.killProcesses();
				clean_Button.setEnabled(true);
				bottom_LinearLayout
						.setBackgroundResource(R.drawable.bottom_btn_fog);
				
				// When the adapter is empty at this point, the totals go to a toast and to the
				// finished layout, and the button becomes the done button.
				if (processListAdapter.getCount() == 0)
				{
					clean_Button.setText(getString(R.string.btn_done));
					bottom_LinearLayout
							.setBackgroundResource(0);
					
					// 获取清理内存大小
					long kill_memort = processContent.getKillMemory();
					String killMemoryString = Formatter.formatFileSize(
							TasksActivity.this, kill_memort);

					// 提示信息
					String toastString = getString(R.string.pm_tasks_clean_toast_content);
					toastString = String.format(toastString,
							processContent.getKillCount(), killMemoryString);

					Toast.makeText(getApplicationContext(), toastString,
							Toast.LENGTH_SHORT).show();

					data_LinearLayout.setVisibility(View.GONE);
					finish_LinearLayout.setVisibility(View.VISIBLE);

					show_result_TextView
							.setText(getString(R.string.pm_clean_result));
					String releaseRamString = Formatter.formatFileSize(
							TasksActivity.this,
							processContent.getKillMemory());

					// The formatted size goes into a string resource that is parsed as HTML, so
					// the resource may carry markup.
					releaseRamString = String.format(
							getString(R.string.pm_result_release_ram_r2),
							releaseRamString);

					release_ram_TextView.setText(Html
							.fromHtml(releaseRamString));
				}
				

			}
		}
	}

	/**
	 * 忽略按钮点击事件
	 * 
	 */
	public class AddTaskLgnoreOnClickLinstener implements View.OnClickListener
	{
		/**
		 * Process captured when the window is built, so the action applies to that row even if the
		 * list changes before the tap.
		 */
		private ProcessInformation processInfo = null;

		public AddTaskLgnoreOnClickLinstener(ProcessInformation processInfo)
		{
			this.processInfo = processInfo;
		}

		@Override
		public void onClick(View v)
		{
			// Does nothing until processContent exists.
			if (processInfo != null && processContent != null)
			{
				processContent.addLgnoreItem(processInfo);
			}

		}
	}

	/**
	 * 清理单个进程点击事件
	 * 
	 */
	public class CleanTaskOnClickLinstener implements View.OnClickListener
	{
		private ProcessInformation processInfo = null;

		/**
		 * Used by both the long-click window and the detail popup, so a single kill runs the same
		 * way from either.
		 */
		public CleanTaskOnClickLinstener(ProcessInformation processInfo)
		{
			this.processInfo = processInfo;
		}

		@Override
		public void onClick(View v)
		{
			if (processInfo != null && processContent != null)
			{
				processContent.killProcesses(processInfo);
			}
		}
	}

	/**
	 * 格式化时间
	 * 
	 * @param timer 微秒数
	 * @return 格式化后的时间字符串
	 */
	private String formatTimer(long timer)
	{
		// The input is in microseconds, going by the unit strings; each range picks a different
		// unit.
		long mMicrosecond;// 微秒
		long baseValue = 1000;// 基数
		int mMillisecond;// 毫秒
		int mSecond;// 秒
		int mMinute;// 分
		int mHour;// 时
		String timertString;

		// Zero or negative input prints as zero seconds.
		if (timer <= 0)
		{
			timertString = "0" + getString(R.string.pm_task_time_second);
		} else if (timer < baseValue)
		{
			// Below 1,000 the value prints as is, e.g. 750 gives 750 microseconds.
			mMicrosecond = timer;
			timertString = mMicrosecond
					+ getString(R.string.pm_task_time_microseconds);
		} else if (timer < baseValue * baseValue)
		{
			// Rounds half up to whole milliseconds: 1,500 gives 2, and 999,600 gives 1000, which
			// prints as one second instead.
			double temp = (double) timer / (double) baseValue;
			BigDecimal bigDecimal = new BigDecimal(temp);
			mMillisecond = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
					.intValue();
			if (mMillisecond == baseValue)
			{
				timertString = "1" + getString(R.string.pm_task_time_second);
			} else
			{
				timertString = mMillisecond
						+ getString(R.string.pm_task_time_millisecond);
			}
		} else
		{
			// From one second up, the value is rounded half up to whole seconds and split; the
			// later branches recompute and overwrite the earlier ones, e.g. 3,725,400,000 becomes
			// 3725 s, then 62 min 5 s, then 1 h 2 min 5 s.
			mSecond = 0;
			mMinute = 0;
			mHour = 0;

			if (timer < baseValue * baseValue * 60)
			{
				double temp = (double) timer / (double) baseValue / (double) baseValue;
				BigDecimal bigDecimal = new BigDecimal(temp);
				mSecond = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
						.intValue();
			}

			if (timer < baseValue * baseValue * 3600)
			{
				double temp = (double) timer / (double) baseValue / (double) baseValue;
				BigDecimal bigDecimal = new BigDecimal(temp);
				mSecond = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
						.intValue();
				mMinute = mSecond / 60;
				mSecond = mSecond % 60;
			}

			if (timer >= baseValue * baseValue * 3600)
			{
				double temp = (double) timer / (double) baseValue / (double) baseValue;
				BigDecimal bigDecimal = new BigDecimal(temp);
				mSecond = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
						.intValue();
				mMinute = mSecond / 60;
				mSecond = mSecond % 60;
				mHour = mMinute / 60;
				mMinute = mMinute % 60;
			}
			if (mSecond == 60)
			{
				mMinute = mMinute + 1;
				mSecond = 0;
			}
			if (mMinute == 60)
			{
				mHour = mHour + 1;
				mMinute = 0;
			}

			StringBuilder timerBuilder = new StringBuilder();
			if (mHour > 0)
			{
				timerBuilder
						.append(mHour + getString(R.string.pm_task_time_hour)
								+ " ");
			}
			// Minutes print when nonzero, or as zero between an hour and nonzero seconds: 3,605 s
			// gives 1 h 0 min 5 s, while 3,600 s gives just 1 h.
			if (mMinute > 0
					|| (timerBuilder.toString().length() > 0 && mSecond > 0))
			{
				timerBuilder.append(mMinute
						+ getString(R.string.pm_task_time_minute) + " ");
			}
			if (mSecond > 0)
			{
				timerBuilder.append(mSecond
						+ getString(R.string.pm_task_time_second) + " ");
			}

			// trim drops the space left after the last unit.
			timertString = timerBuilder.toString().trim();
		}

		return timertString;
	}

	// Shows a full-screen popup with the process's icon, name, memory and user CPU time, plus
	// clean and cancel buttons; cancel, back or a touch on the layout itself closes it.
	private void showTasksDialog(final ProcessInformation processInformation)
	{
		if (processInformation != null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View longclickLayoutView = layoutInflater.inflate(R.layout.tasks_dialog, null);
			final PopupWindow popupWindow = new PopupWindow(longclickLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Focus lets the popup's content receive key events, which the back-key listener below
			// depends on.
			popupWindow.setFocusable(true);
			longclickLayoutView.setFocusableInTouchMode(true);
			// Fires for touches that reach the layout itself, not the buttons that consume their
			// own; returning false leaves the event unconsumed.
			longclickLayoutView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{

					if (popupWindow != null)
					{
						popupWindow.dismiss();
					}
					return false;
				}

			});

			longclickLayoutView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean back = false;
					// Back closes only the popup and is consumed, so the activity does not also
					// handle it.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if(popupWindow != null)
						{
							popupWindow.dismiss();
						}
						back = true;
					}
					return back;
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow.setFocusable(false);
				}
			});


			ImageView iconiImageView = (ImageView) longclickLayoutView.findViewById(R.id.image_icon);
			TextView titleTextView = (TextView) longclickLayoutView.findViewById(R.id.longclick_title);
			TextView nametTextView = (TextView) longclickLayoutView.findViewById(R.id.task_name);
			TextView ramTextView = (TextView) longclickLayoutView.findViewById(R.id.task_detail_ram);
			TextView cputTextView = (TextView) longclickLayoutView.findViewById(R.id.task_cpu_time);
			Button button1 = (Button) longclickLayoutView
					.findViewById(R.id.button1);
			Button button2 = (Button) longclickLayoutView
					.findViewById(R.id.button2);

			iconiImageView.setImageDrawable(processInformation.getIcon());
			titleTextView.setText(getString(R.string.pm_task_detail_title));
			nametTextView.setText(processInformation.getName());

			String sRAM = Formatter.formatFileSize(this, processInformation.getMemory());
			ramTextView.setText(Html.fromHtml(String.format(getString(R.string.pm_task_detail_ram_size_r1), sRAM)));

			// formatTimer reads this value as microseconds.
			String sCPU = formatTimer(processInformation.getUserCpuTime());
			cputTextView.setText(Html.fromHtml(String.format(
					getString(R.string.pm_task_detail_cpu_time), sCPU)));

			button1.setText(getString(R.string.btn_clean));
			button2.setText(getString(R.string.btn_cancel));

			// Reuses CleanTaskOnClickLinstener so the popup kills the process exactly as the
			// long-click window does, then closes the popup.
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					CleanTaskOnClickLinstener cleanTaskOnClick = new CleanTaskOnClickLinstener(processInformation);
					cleanTaskOnClick.onClick(view);
					if(popupWindow != null)
					{

						popupWindow.dismiss();
					}
				}
			});

			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					if(popupWindow != null)
					{

						popupWindow.dismiss();
					}
				}
			});

			// Centred over the inflated layout; with MATCH_PARENT sizes it covers the whole
			// screen.
			popupWindow.showAtLocation(longclickLayoutView, Gravity.CENTER, 0, 0);
		}
	}
}
