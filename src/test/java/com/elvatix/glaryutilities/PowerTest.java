/*
 * Tests the power screen that the main screen's power tile opens. Battery state arrives as sticky
 * ACTION_BATTERY_CHANGED broadcasts. The app list comes from processes registered on the shadow
 * ActivityManager whose pids belong to real host processes started through TasksTest, so that
 * their CPU time can be measured. Every process a test starts goes into the started list, and the
 * @After hook destroys them. The screen fills its list on an InitListThread, so open joins that
 * thread and drains the main looper before any assertion.
 */
package com.elvatix.glaryutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvatix.content.SettingsContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerTest {

	/**
	 * Host processes started by the current test, kept here so stopProcesses can destroy them even
	 * when an assertion fails.
	 */
	private final List<Process> started = new ArrayList<>();
	private Context context;
	private ActivityManager am;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The test fills this shadow's process list, and that list is the input the power screen
		// ranks.
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@After
	public void stopProcesses() {
		for (Process process : started) {
			process.destroy();
		}
	}

	/** A real process of this machine that counts to n in the shell (CPU time) and then sleeps. */
	private int start(int n) throws Exception {
		// The loop only increments a counter, so a larger n uses more CPU time; n of 0 gives a
		// process with no ticks, as the list test asserts.
		return TasksTest.start(started, "i=0; while [ $i -lt " + n + " ]; do i=$((i+1)); done");
	}

	private static void sendBattery(int level, int scale, int status, int plugged) {
		// The broadcast is sticky, so a screen built afterwards still sees the last state; sending
		// it again while the screen is up updates the header, so the test covers both paths.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		// Broadcast delivery is posted to the main looper, and idling it runs the receivers before
		// the caller reads the header.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen and waits for its list. */
	private static Activity open(Intent intent) throws InterruptedException {
		Activity power = Robolectric.buildActivity(PowerManagerActivity.class, intent).setup().get();
		// The list thread is found by its type among all live threads and joined for up to 20
		// seconds; idling afterwards runs whatever it posted back to the UI thread.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PowerManagerActivity.InitListThread) {
				thread.join(20000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return power;
	}

	private static String header(Activity power) {
		return ((TextView) power.findViewById(R.id.header_name_tv)).getText().toString();
	}

	@Test
	public void tileOpensScreenWithBatteryLevelAndStatus() throws Exception {
		sendBattery(57, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		// Marks the licence as accepted so MainActivity shows its tiles without starting the
		// licence screen first.
		new SettingsContent(context).editLicenseState(true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_item_power).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PowerManagerActivity.class.getName(), intent.getComponent().getClassName());
		Activity power = open(intent);
		// The level is a share of the scale: 57 of 100 shows as 57%, and charging over USB has its
		// own label.
		assertEquals(power.getString(R.string.power_usage_level_and_status, "57%",
				power.getString(R.string.battery_info_status_charging_usb)), header(power));

		// Each pair of status and plugged source matches the label at the same index below;
		// charging over wireless uses the plain charging label.
		int[][] cases = { { BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC },
				{ BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS },
				{ BatteryManager.BATTERY_STATUS_DISCHARGING, 0 }, { BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0 },
				{ BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC },
				{ BatteryManager.BATTERY_STATUS_UNKNOWN, 0 } };
		int[] labels = { R.string.battery_info_status_charging_ac, R.string.battery_info_status_charging,
				R.string.battery_info_status_discharging, R.string.battery_info_status_not_charging,
				R.string.battery_info_status_full, R.string.battery_info_status_unknown };
		for (int i = 0; i < cases.length; i++) {
			// Level 45 of scale 200 is 22.5 percent, which the header shows as 22%.
			sendBattery(45, 200, cases[i][0], cases[i][1]);
			assertEquals(power.getString(R.string.power_usage_level_and_status, "22%", power.getString(labels[i])),
					header(power));
		}
	}

	@Test
	public void listShowsRunningAppsByShareOfCpuTime() throws Exception {
		// Three packages are installed; idle gets a process too, but one that uses no CPU.
		TasksTest.install("com.example.alpha", "Alpha", 0);
		TasksTest.install("com.example.beta", "Beta", 0);
		TasksTest.install("com.example.idle", "Idle", 0);
		int a1 = start(150000), a2 = start(150000), b = start(50000), idle = start(0);
		// The processes are listed out of order and include the app's own pid; the list ends with
		// two rows, so the idle app and the app itself are dropped, and alpha's main and :remote
		// processes, which share uid 10001, count as one app.
		shadowOf(am).setProcesses(Arrays.asList(TasksTest.process("com.example.beta", b, 10002),
				TasksTest.process("com.example.idle", idle, 10003), TasksTest.process("com.example.alpha", a1, 10001),
				TasksTest.process("com.example.alpha:remote", a2, 10001),
				TasksTest.process(context.getPackageName(), android.os.Process.myPid(), 10000)));
		// Shares are taken over the listed apps alone: alpha 30 ticks, beta 10 and idle 0 give 75%
		// and 25%.
		double alpha = TasksTest.ticks(a1) + TasksTest.ticks(a2), beta = TasksTest.ticks(b), total = alpha + beta + TasksTest.ticks(idle);
		assertEquals(0, TasksTest.ticks(idle));
		Activity power = open(new Intent(context, PowerManagerActivity.class));

		ListView list = power.findViewById(R.id.uninstall_data_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, power.findViewById(R.id.header_count_tv).getVisibility());
		assertEquals("2", ((TextView) power.findViewById(R.id.header_count_tv)).getText().toString());
		// Which app leads depends on measured ticks, so the expected order is chosen from the same
		// readings, largest share first.
		String[] names = alpha >= beta ? new String[] { "Alpha", "Beta" } : new String[] { "Beta", "Alpha" };
		double[] shares = alpha >= beta ? new double[] { alpha * 100 / total, beta * 100 / total }
				: new double[] { beta * 100 / total, alpha * 100 / total };
		for (int i = 0; i < 2; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.appName)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
			// The text shows the share with two decimals, so 0.75 becomes 75.00%, while the
			// progress bar takes the integer part of the percentage, 75.
			assertEquals(new DecimalFormat("0.00%").format(shares[i] / 100),
					((TextView) row.findViewById(R.id.txtProgress)).getText().toString());
			assertEquals((int) shares[i], ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
		}
	}

	@Test
	public void tappingAnAppOpensItsDetails() throws Exception {
		TasksTest.install("com.example.alpha", "Alpha", 0);
		shadowOf(am).setProcesses(Arrays.asList(TasksTest.process("com.example.alpha", start(50000), 10001)));
		Activity power = open(new Intent(context, PowerManagerActivity.class));
		ListView list = power.findViewById(R.id.uninstall_data_list);
		// Clicking row 0 fires the list's item listener, which opens the system app-details
		// settings for that row's package.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(power).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.example.alpha"), details.getData());
	}
}
