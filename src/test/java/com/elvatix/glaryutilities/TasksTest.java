/*
 * Robolectric tests of the task screen that pair the shadow ActivityManager with real processes on
 * the host machine. start leaves a sleeping process whose pid, /proc stat and CPU ticks supply the
 * expected values, while install and process register the packages and running entries the screen
 * scans. Every process goes into the started list, which stopProcesses destroys after each test.
 * The scan runs on its own thread and posts to the main looper, so tests must call waitScan before
 * reading the list. The last test passes its list in through the processInfoList extra, so no scan
 * runs there.
 */
package com.elvatix.glaryutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.adapter.ProcessListAdapter;
import com.elvatix.bean.ProcessInformation;
import com.elvatix.content.MemoryContent;
import com.elvatix.content.SettingsContent;
import com.elvatix.ui.widget.FormatSizeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	/**
	 * A fresh folder for each test, mounted as external storage in setUp.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	/**
	 * Every process started in the current test; stopProcesses destroys them so their 60-second
	 * sleeps do not outlive it.
	 */
	private final List<Process> started = new ArrayList<>();
	private Context context;
	private ActivityManager am;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
		context = RuntimeEnvironment.getApplication();
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@After
	public void stopProcesses() {
		for (Process process : started) {
			process.destroy();
		}
	}

	/** A real process of this machine: it runs the shell command and then sleeps. */
	static int start(List<Process> started, String command) throws Exception {
		// exec replaces the shell with sleep, so the pid stays the same and the CPU time the
		// command spent stays with it. The loop polls /proc stat up to 600 times at 50 ms, about
		// 30 s, until the name reads (sleep), and returns the pid either way. This needs a Linux
		// /proc.
		Process process = new ProcessBuilder("sh", "-c", command + "; exec sleep 60").start();
		started.add(process);
		String stat = Paths.get("/proc", String.valueOf(process.pid()), "stat").toString();
		for (int i = 0; i < 600 && !new String(Files.readAllBytes(Paths.get(stat))).contains("(sleep)"); i++) {
			Thread.sleep(50);
		}
		return (int) process.pid();
	}

	static void install(String packageName, String label, int flags) {
		// Only the package name, label and flags are set. nonLocalizedLabel is the label the
		// package manager reports, and FLAG_SYSTEM marks a system app.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static RunningAppProcessInfo process(String name, int pid, int uid) {
		// The package list is left null and uid is set afterwards, because the constructor takes
		// only name, pid and packages.
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, null);
		info.uid = uid;
		return info;
	}

	/** utime + stime + cutime + cstime of the process, in clock ticks. */
	static long ticks(int pid) throws Exception {
		// Splits on single spaces and takes fields 14 to 17. This relies on the process name
		// containing no space, which holds for sleep.
		String[] stat = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/stat"))).split(" ");
		return Long.parseLong(stat[13]) + Long.parseLong(stat[14]) + Long.parseLong(stat[15]) + Long.parseLong(stat[16]);
	}

	/** The detail popup's CPU line for a CPU time in clock ticks. */
	private static String cpu(Activity tasks, long ticks) {
		// Counts one tick as 10 ms. Below 100 ticks the time shows in milliseconds, e.g. 42 ticks
		// as 420 ms; otherwise it shows in rounded seconds, e.g. 250 ticks is 2.5, rounded to 3 s.
		return html(tasks.getString(R.string.pm_task_detail_cpu_time), ticks < 100
				? ticks * 10 + tasks.getString(R.string.pm_task_time_millisecond)
				: Math.round(ticks / 100.0) + tasks.getString(R.string.pm_task_time_second));
	}

	private long memory(int pid) {
		// getTotalPrivateDirty is in kB, and multiplying by 1024L gives bytes as a long, the unit
		// passed to formatFileSize.
		return am.getProcessMemoryInfo(new int[] { pid })[0].getTotalPrivateDirty() * 1024L;
	}

	/** Waits for the screen's scan thread and the messages it posted. */
	static void waitScan() throws InterruptedException {
		// Joins every live scan thread for up to 20 s each, then idle runs the messages it posted,
		// so the list is filled on return.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TasksActivity.InitListThread) {
				thread.join(20000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ProcessListAdapter adapter(Activity tasks) {
		return (ProcessListAdapter) ((ListView) tasks.findViewById(R.id.tasks_data_list_lv)).getAdapter();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String html(String format, Object arg) {
		return Html.fromHtml(String.format(format, arg)).toString();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String popupText(int id) {
		return ((TextView) latestPopup().getContentView().findViewById(id)).getText().toString();
	}

	/** The live threads of java.util.Timer. */
	private static List<Thread> timers() {
		// Relies on java.util.Timer naming its threads Timer- followed by a number.
		List<Thread> timers = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	private View row(Activity tasks, int position) {
		ListView list = tasks.findViewById(R.id.tasks_data_list_lv);
		return adapter(tasks).getView(position, null, list);
	}

	private void assertHeader(Activity tasks) {
		// The expected header is used over total, where used is total memory minus the freeable
		// size the screen shows, so the header and the big number must agree.
		MemoryContent memory = new MemoryContent(tasks);
		memory.initMemorySize();
		long total = memory.getTotalMem();
		long avail = ((FormatSizeView) tasks.findViewById(R.id.memory_formatSize)).getSize();
		assertEquals(tasks.getString(R.string.pm_tasks_size, Formatter.formatFileSize(tasks, total - avail),
				Formatter.formatFileSize(tasks, total)), text(tasks, R.id.memory_size_tv));
	}

	@Test
	public void tileScansRunningAppsMergedPerPackage() throws Exception {
		install("com.example.alpha", "Alpha", 0);
		install("com.example.beta", "Beta", 0);
		install("com.android.systemui", "System UI", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.inputmethod.keys", "Keys", 0);
		// Both of Alpha's processes spend some CPU time counting before they sleep.
		String count = "i=0; while [ $i -lt 100000 ]; do i=$((i+1)); done";
		// Alpha gets two counting processes so that both have CPU ticks, while b and other only
		// run true. other stands behind the three entries that must not be listed.
		int a1 = start(started, count), a2 = start(started, count), b = start(started, "true"), other = start(started, "true");
		// Seven running entries. Alpha's two processes share uid 10001 and merge into one row.
		// This app, the system app, the input method package and the uninstalled package are left
		// out, leaving Alpha then Beta.
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.beta", b, 10002),
				process("com.example.alpha", a1, 10001), process("com.example.alpha:remote", a2, 10001),
				process(context.getPackageName(), android.os.Process.myPid(), 10000),
				process("com.android.systemui", other, 1000), process("com.example.inputmethod.keys", other, 10003),
				process("com.example.notinstalled", other, 10004)));
		new SettingsContent(context).editLicenseState(true);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_item_tasks).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TasksActivity.class.getName(), intent.getComponent().getClassName());
		// The tile starts the task screen with no extras, so the screen scans for itself instead
		// of taking a given list.
		assertNull(intent.getExtras());
		Activity tasks = Robolectric.buildActivity(TasksActivity.class, intent).setup().get();
		waitScan();

		ProcessListAdapter adapter = adapter(tasks);
		assertEquals(2, adapter.getCount());
		assertEquals("2", text(tasks, R.id.header_count_tv));
		// Expected memory per row, in row order; Alpha's is the sum over its two processes.
		long[] memories = { memory(a1) + memory(a2), memory(b) };
		String[] names = { "Alpha", "Beta" };
		for (int i = 0; i < 2; i++) {
			View row = row(tasks, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.iconIv)).getDrawable());
			assertTrue(memories[i] > 0);
			assertEquals(html(tasks.getString(R.string.pm_tasks_memory_info), Formatter.formatFileSize(tasks, memories[i])),
					((TextView) row.findViewById(R.id.subtitleTv)).getText().toString());
			// Every scanned row starts checked.
			assertTrue(((CheckBox) row.findViewById(R.id.rightCb)).isChecked());
		}
		assertHeader(tasks);
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.data_linearlayout).getVisibility());
		assertEquals(View.GONE, tasks.findViewById(R.id.finish_linearlayout).getVisibility());

		// The merged row's CPU time is the sum of its processes'.
		assertTrue(ticks(a1) > 0 && ticks(a2) > 0);
		((ListView) tasks.findViewById(R.id.tasks_data_list_lv)).performItemClick(row(tasks, 0), 0, 0);
		// The expected CPU text is computed from ticks read now; both processes are asleep, so
		// their counts no longer grow.
		assertEquals(cpu(tasks, ticks(a1) + ticks(a2)), popupText(R.id.task_cpu_time));
	}

	@Test
	public void cleanKillsCheckedRowsAndShowsReleasedMemory() throws Exception {
		install("com.example.alpha", "Alpha", 0);
		install("com.example.beta", "Beta", 0);
		install("com.example.gamma", "Gamma", 0);
		install("com.example.delta", "Delta", 0);
		int a = start(started, "true"), b = start(started, "true"), c = start(started, "true"), d = start(started, "true");
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.alpha", a, 10001),
				process("com.example.beta", b, 10002), process("com.example.gamma", c, 10003),
				process("com.example.delta", d, 10004)));
		Activity tasks;
		// While the queue's monitor is held, the scan cannot post, so the Clean click runs before
		// any list exists. The scan posts once the block ends.
		synchronized (Looper.getMainLooper().getQueue()) { // the scan waits here to post its list
			tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
			tasks.findViewById(R.id.delete_btn).performClick(); // a Clean before the list is in does nothing
		}
		waitScan();
		// getBackgroundPackage records the last package passed to killBackgroundProcesses, so null
		// shows the early Clean killed nothing.
		assertNull(shadowOf(am).getBackgroundPackage());
		assertEquals(4, adapter(tasks).getCount());
		FormatSizeView freeable = tasks.findViewById(R.id.memory_formatSize);
		// The freeable size before any kill, which is the base for the sums below.
		long free = freeable.getSize();

		// Ignoring Delta drops its row, but its memory stays used and it is not a closed task.
		ListView list = tasks.findViewById(R.id.tasks_data_list_lv);
		// Row 2 is Delta, and btn2 of the long-press menu ignores it.
		list.getOnItemLongClickListener().onItemLongClick(list, row(tasks, 2), 2, 2);
		assertEquals("Delta", popupText(R.id.longclick_title));
		latestPopup().getContentView().findViewById(R.id.longclick_btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, adapter(tasks).getCount());
		assertEquals("3", text(tasks, R.id.header_count_tv));
		assertEquals(free, freeable.getSize());
		assertHeader(tasks);

		// Unchecks Beta, so the Clean kills only Alpha and Gamma. The freeable size grows by their
		// memory, and no toast appears while rows remain.
		row(tasks, 1).findViewById(R.id.rightCb).performClick();
		tasks.findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adapter(tasks).getCount());
		assertEquals("Beta", ((ProcessInformation) adapter(tasks).getItem(0)).getName());
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
		assertEquals(free + memory(a) + memory(c), freeable.getSize());
		assertHeader(tasks);
		assertEquals("1", text(tasks, R.id.header_count_tv));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(View.GONE, tasks.findViewById(R.id.finish_linearlayout).getVisibility());

		// Checks Beta again. With the list emptied, the toast counts all 3 apps killed on this
		// screen and their total memory, and the same total is stored as the total size in
		// SettingsContent.
		row(tasks, 0).findViewById(R.id.rightCb).performClick();
		tasks.findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long all = memory(a) + memory(b) + memory(c);
		assertEquals("com.example.beta", shadowOf(am).getBackgroundPackage());
		assertEquals(0, adapter(tasks).getCount());
		assertEquals(free + all, freeable.getSize());
		assertEquals(tasks.getString(R.string.pm_tasks_clean_toast_content, 3, Formatter.formatFileSize(tasks, all)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tasks.findViewById(R.id.data_linearlayout).getVisibility());
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.finish_linearlayout).getVisibility());
		assertEquals(tasks.getString(R.string.pm_clean_result), text(tasks, R.id.show_result_tv));
		assertEquals(html(tasks.getString(R.string.pm_result_release_ram_r2), Formatter.formatFileSize(tasks, all)),
				text(tasks, R.id.release_ram_tv));
		SettingsContent settings = new SettingsContent(tasks);
		settings.initTotalSize();
		assertEquals(all, settings.getTotalSize());

		// Once the list is empty, the Clean button turns into Done, which finishes the screen.
		assertEquals(tasks.getString(R.string.btn_done), text(tasks, R.id.delete_btn));
		tasks.findViewById(R.id.delete_btn).performClick();
		assertTrue(tasks.isFinishing());
	}

	@Test
	public void detailPopupAndLongPressMenuActOnOneProcess() throws Exception {
		install("com.example.alpha", "Alpha", 0);
		// Beta is installed as a system app, and its ignore entry below ends in 1 for that reason.
		install("com.example.beta", "Beta", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.gamma", "Gamma", 0);
		// The shell spends some CPU time counting before it sleeps.
		int a = start(started, "i=0; while [ $i -lt 100000 ]; do i=$((i+1)); done");
		int b = start(started, "true"), c = start(started, "true");
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.alpha", a, 10001),
				process("com.example.beta", b, 10002), process("com.example.gamma", c, 10003)));
		Activity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
		waitScan();
		ListView list = tasks.findViewById(R.id.tasks_data_list_lv);

		// Row 0 is Alpha; the detail popup's button1 kills it and drops the row.
		list.performItemClick(row(tasks, 0), 0, 0);
		assertEquals("Alpha", popupText(R.id.task_name));
		assertEquals(html(tasks.getString(R.string.pm_task_detail_ram_size_r1), Formatter.formatFileSize(tasks, memory(a))),
				popupText(R.id.task_detail_ram));
		assertTrue(ticks(a) > 0);
		assertEquals(cpu(tasks, ticks(a)), popupText(R.id.task_cpu_time));
		latestPopup().getContentView().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(latestPopup().isShowing());
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
		assertEquals(2, adapter(tasks).getCount());

		// Rows are now Beta, Gamma: the menu closes Gamma and ignores Beta. The long press is
		// consumed, so the row's click does not follow it.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(tasks, 1), 1, 1));
		assertEquals("Gamma", popupText(R.id.longclick_title));
		assertEquals(tasks.getString(R.string.pm_longclick_clean), popupText(R.id.longclick_btn1));
		latestPopup().getContentView().findViewById(R.id.longclick_btn1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.gamma", shadowOf(am).getBackgroundPackage());
		list.getOnItemLongClickListener().onItemLongClick(list, row(tasks, 0), 0, 0);
		// On Beta's menu, btn2 reads as ignore. Using it empties the list without another kill, so
		// the last killed package stays Gamma.
		assertEquals(tasks.getString(R.string.pm_longclick_ignore), popupText(R.id.longclick_btn2));
		latestPopup().getContentView().findViewById(R.id.longclick_btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, adapter(tasks).getCount());
		assertEquals("com.example.gamma", shadowOf(am).getBackgroundPackage());
		SettingsContent settings = new SettingsContent(tasks);
		settings.initTasksLgnoreList();
		// The entry stores the label, the package and 1 for Beta's system flag, separated by '*'.
		assertEquals(Arrays.asList("Beta*com.example.beta*1"), settings.getTasksLgnoreList());

		// The killed apps' processes are gone and Beta is ignored: the next scan lists nothing.
		Activity again = Robolectric.buildActivity(TasksActivity.class).setup().get();
		// A second screen scans again and, with nothing left to list, shows the finish layout
		// straight away.
		waitScan();
		assertEquals(0, adapter(again).getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.finish_linearlayout).getVisibility());
	}

	@Test
	public void givenListIsShownAndKilledOnesReturned() throws Exception {
		install("com.example.alpha", "Alpha", 0);
		shadowOf(context.getPackageManager()).setApplicationIcon("com.example.alpha", new ColorDrawable(Color.RED));
		// CPU times in microseconds and how the detail popup shows them.
		long[] times = { 3725400000L, 0, 500, 12345, 999500, 59600000, 3605000000L };
		// Times are in microseconds. For example, 3725400000 µs is 3725.4 s, shown as 1h 2min 5s;
		// 999500 µs rounds up to 1s; and 59600000 µs, which is 59.6 s, rounds to 1min.
		String[] shown = { "1h 2min 5s", "0s", "500µs", "12ms", "1s", "1min", "1h 0min 5s" };
		ArrayList<ProcessInformation> given = new ArrayList<>();
		for (int i = 0; i < times.length; i++) {
			ProcessInformation info = new ProcessInformation();
			info.setName(i == 0 ? "Alpha" : "App " + i);
			info.setPackageName(i == 0 ? "com.example.alpha" : "com.example.app" + i);
			// Row i gets i+1 MiB of memory.
			info.setMemory(1048576L * (i + 1));
			info.setUserCpuTime(times[i]);
			given.add(info);
		}
		// The list comes in through the processInfoList extra, so no scan thread runs and only the
		// main looper needs idling.
		Intent intent = new Intent(context, TasksActivity.class).putParcelableArrayListExtra("processInfoList", given);
		// Timer threads that are alive before the screen exists, so that only the ones it starts
		// are checked below.
		List<Thread> timers = timers();
		Activity tasks = Robolectric.buildActivity(TasksActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The header's percent count ends on the freeable size, and neither view keeps a timer thread.
		for (int i = 0; i < 500 && tasks.findViewById(R.id.memory_percentNumber).getVisibility() == View.VISIBLE; i++) {
			// Polls up to 500 times at 10 ms, about 5 s, until the percent counter leaves the
			// screen, ending on the freeable size.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.memory_formatSize).getVisibility());
		// Each new timer thread must end within 1 s of the animation finishing.
		for (Thread timer : timers()) {
			if (!timers.contains(timer)) {
				timer.join(1000);
				assertFalse(timer.isAlive());
			}
		}
		ListView list = tasks.findViewById(R.id.tasks_data_list_lv);
		assertEquals(times.length, adapter(tasks).getCount());
		assertEquals(String.valueOf(times.length), text(tasks, R.id.header_count_tv));
		// Only Alpha is installed with an icon; the other packages are unknown, so their rows have
		// no drawable.
		assertNotNull(((ImageView) row(tasks, 0).findViewById(R.id.iconIv)).getDrawable());
		assertNull(((ImageView) row(tasks, 1).findViewById(R.id.iconIv)).getDrawable());
		// Rows are opened from last to first, so the popup left open is Alpha's.
		for (int i = times.length - 1; i >= 0; i--) {
			list.performItemClick(row(tasks, i), i, i);
			assertEquals(html(tasks.getString(R.string.pm_task_detail_cpu_time), shown[i]), popupText(R.id.task_cpu_time));
		}

		// button1 kills Alpha. On back, the screen returns RESULT_OK with the killed entries under
		// killProcessInfoList.
		latestPopup().getContentView().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(times.length - 1, adapter(tasks).getCount());
		tasks.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(tasks).getResultCode());
		ArrayList<ProcessInformation> killed = shadowOf(tasks).getResultIntent()
				.getParcelableArrayListExtra("killProcessInfoList");
		assertEquals(1, killed.size());
		assertEquals("com.example.alpha", killed.get(0).getPackageName());

		// The freeable size shows 5.43 MB as 5.43 also where the locale writes a decimal comma.
		FormatSizeView freeable = tasks.findViewById(R.id.memory_formatSize);
		// 5693767 bytes divided by 1048576 is about 5.43, which is drawn as the digit 5, a decimal
		// image, the digits 4 and 3, and an MB suffix.
		freeable.setSize(5693767);
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		Locale locale = Locale.getDefault();
		// The German locale writes a decimal comma. The default is restored in finally, so later
		// tests keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			freeable.draw(canvas);
		} finally {
			Locale.setDefault(locale);
		}
		// The shadow canvas describes each drawn bitmap with its resource name, and the regex
		// collects those names in drawing order.
		Matcher image = Pattern.compile("drawable/(\\w+)").matcher(shadowOf(canvas).getDescription());
		List<String> drawn = new ArrayList<>();
		while (image.find()) {
			drawn.add(image.group(1));
		}
		assertEquals(Arrays.asList("size_n_5", "size_decimal", "size_n_4", "size_n_3", "size_suffix_mb"), drawn);
	}
}
