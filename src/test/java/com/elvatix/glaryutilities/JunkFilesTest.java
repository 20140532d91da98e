/*
 * Runs the junk files screen against a temporary storage folder and fake packages in the shadow
 * package manager. fillStorage places one item of each junk kind plus a Chrome entry, openFromMain
 * starts the screen from the main tile, and the helpers wait for the analysis thread and for the
 * button to leave Stop. Tests expand every category to read rows as text. They check the suggested
 * and total sizes, cleaning everything or one item, the empty case and stopping. They also cover
 * the ignore lists stored in SettingsContent and the system cache row built from app cache sizes.
 */
package com.elvatix.glaryutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.content.SettingsContent;
import com.elvatix.ui.widget.FormatSizeView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkFilesTest {

	private static final String CHROME = "com.android.chrome";

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
	}

	private File file(String path, int bytes) throws Exception {
		File f = new File(sdcard.getRoot(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
		return f;
	}

	/** An app with a launcher entry whose size query answers the given cache size. */
	private static void installApp(String packageName, String label, long cacheSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// addPackage with a PackageStats makes the size query for this package answer cacheSize.
		// The launcher ResolveInfo, registered for the MAIN/LAUNCHER intent, supplies the label
		// shown.
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		launcher.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/** Chrome installed (its size query answers), and one junk item of each kind on storage. */
	private void fillStorage() throws Exception {
		installApp(CHROME, "Chrome", 0);
		// Each size can be told apart in sums: 3000 cache, 2000 leftovers, 1000 advertising and
		// 500 thumbnails, which add up to 6500.
		file("Android/data/com.android.chrome/cache/c.bin", 3000);
		file("WhatsApp/.Shared/s.bin", 2000);
		file(".admob/ad.bin", 1000);
		file("DCIM/.thumbnails/t.bin", 500);
		new File(sdcard.getRoot(), "Notes/empty").mkdirs();
		// An empty folder and a file of 11 << 20 = 11534336 bytes, the length set without writing
		// data. Both are listed but stay outside the suggested sum.
		try (RandomAccessFile big = new RandomAccessFile(file("Movies/big.mp4", 0), "rw")) {
			big.setLength(11L << 20);
		}
	}

	/** Opens the screen from the main screen's tile, as the app does. */
	private JunkFilesActivity openFromMain() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The licence request is taken off the started queue without being answered, so the next
		// started activity read is the tile's.
		shadowOf(main).getNextStartedActivityForResult();
		main.findViewById(R.id.main_item_junk_files).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(JunkFilesActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(JunkFilesActivity.class, started).setup().get();
	}

	private static Thread analysisThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only a live thread counts, so null means the analysis thread has ended or never
			// started.
			if (t instanceof JunkFilesActivity.InitAnalysisThread && t.isAlive()) {
				return t;
			}
		}
		return null;
	}

	private static String button(Activity a) {
		return ((Button) a.findViewById(R.id.delete_btn)).getText().toString();
	}

	/** Runs the main looper until the button leaves "Stop" for Clean or Done. */
	private static void waitFor(Activity a, String... labels) throws Exception {
		// A 30-second deadline applies. On a match, one more 100 ms sleep and idle lets results
		// posted just after the label change arrive.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String label : labels) {
				if (label.equals(button(a))) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("still " + button(a));
	}

	private static JunkFilesActivity scan(JunkFilesActivity a) throws Exception {
		// Either label ends the wait, since a finished scan may show either.
		waitFor(a, a.getString(R.string.btn_clean), a.getString(R.string.btn_done));
		return a;
	}

	/**
	 * Once the scanning thread is through, the scan ends as soon as the app sizes are in, not at
	 * the 5-second cap.
	 */
	private static void scanBeforeCap(JunkFilesActivity a) throws Exception {
		while (analysisThread() != null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Timing starts only after the analysis thread is gone, so the three-second bound measures
		// the wait for the app sizes alone.
		long started = System.currentTimeMillis();
		scan(a);
		assertTrue("scan waited out the cap", System.currentTimeMillis() - started < 3000);
	}

	/** Expands every category and returns its rows as "category: name size". */
	private static List<String> rows(Activity a, List<View> views) {
		ListView list = a.findViewById(R.id.rf_data_list);
		ListAdapter adapter = list.getAdapter();
		// Headers are clicked from last to first, so rows inserted by expanding one header do not
		// shift the positions of headers still to be clicked. View type 0 marks a header.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			if (adapter.getItemViewType(i) == 0) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
			}
		}
		List<String> rows = new ArrayList<String>();
		String category = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			views.add(row);
			if (adapter.getItemViewType(i) == 0) {
				category = text(row, R.id.header_name);
			} else {
				// Each child row is prefixed with the last header seen above it, for example
				// "Cache: Chrome(Cache) " followed by its size text.
				rows.add(category + ": " + text(row, R.id.tv_app_sdcard_name) + " " + text(row, R.id.tv_sdcard_file_size));
			}
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String size(Activity a, long bytes) {
		// Matches the screen's own size line: the formatted byte count placed in the size string
		// resource.
		return a.getString(R.string.size, Formatter.formatFileSize(a, bytes));
	}

	private static long cleanedTotal() {
		SettingsContent settings = new SettingsContent(RuntimeEnvironment.getApplication());
		settings.initTotalSize();
		return settings.getTotalSize();
	}

	@Test
	public void scanShowsEachKindUnderItsCategoryWithSuggestedAndTotal() throws Exception {
		fillStorage();
		JunkFilesActivity a = openFromMain();
		scanBeforeCap(a);
		assertEquals(a.getString(R.string.btn_clean), button(a));

		List<String> rows = rows(a, new ArrayList<View>());
		String big = a.getString(R.string.RF_GroupItem_BigFiles) + ": big.mp4 " + size(a, 11L << 20);
		String[] expected = { "Cache: Chrome(Cache) " + size(a, 3000),
				"App Leftovers: WhatsApp " + size(a, 2000), "Advertising Folders: AdMob " + size(a, 1000),
				"Temporary Files: Image thumbnails (.thumbnails) " + size(a, 500), big, "Empty Folders: empty " };
		for (String row : expected) {
			assertTrue(row + " in " + rows, rows.contains(row));
		}
		// Exactly six rows, one for each item fillStorage placed.
		assertEquals(expected.length, rows.size());

		// Suggested: all that is not kept (big files and empty folders are kept); selected: the
		// preselected items, the same ones here.
		FormatSizeView header = a.findViewById(R.id.gradeProgressBar);
		assertEquals(a.getString(R.string.junk_tag_junk_suggest_size), header.getDec());
		// The suggested size is 3000 + 2000 + 1000 + 500 = 6500. The text line gives the total
		// with the big file, 6500 + 11534336 bytes, then the suggested 6500.
		assertEquals(6500, header.getSize());
		assertEquals(a.getString(R.string.junk_tag_junk_dec, Formatter.formatFileSize(a, 6500 + (11L << 20)),
				Formatter.formatFileSize(a, 6500)), text(a.getWindow().getDecorView(), R.id.already_cleaned_txt));
		// The count covers all six rows, including the ones kept out of the suggestion.
		assertEquals("6", text(a.getWindow().getDecorView(), R.id.header_count_tv));
	}

	@Test
	public void emptyStorageSaysNothingFoundAndShowsTotal() throws Exception {
		JunkFilesActivity a = scan(openFromMain());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cache_finish_linearlayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cache_data_linearlayout).getVisibility());
		assertEquals(a.getString(R.string.no_rubbish_tips), text(a.getWindow().getDecorView(), R.id.show_result_tv));
		FormatSizeView header = a.findViewById(R.id.gradeProgressBar);
		assertEquals(a.getString(R.string.junk_tag_junk_total_size), header.getDec());
		// With nothing found, the header shows the total label with 0 bytes, and the button closes
		// the screen.
		assertEquals(0, header.getSize());
		a.findViewById(R.id.delete_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cleanDeletesSelectedReportsFreedAndGrowsTotalsByIt() throws Exception {
		fillStorage();
		JunkFilesActivity a = scan(openFromMain());
		long before = cleanedTotal();
		a.findViewById(R.id.delete_btn).performClick();
		waitFor(a, a.getString(R.string.btn_done));

		// Whole junk folders are removed, not only their files. The big file and the empty folder,
		// left out of the suggestion, stay.
		for (String gone : new String[] { "Android/data/com.android.chrome/cache", "WhatsApp/.Shared", ".admob",
				"DCIM/.thumbnails" }) {
			assertFalse(gone, new File(sdcard.getRoot(), gone).exists());
		}
		assertTrue(new File(sdcard.getRoot(), "Movies/big.mp4").exists());
		assertTrue(new File(sdcard.getRoot(), "Notes/empty").exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cache_finish_linearlayout).getVisibility());
		assertEquals(a.getString(R.string.result_junk_bubble, Formatter.formatFileSize(a, 6500)),
				text(a.getWindow().getDecorView(), R.id.show_result_tv));
		// The stored total grows by exactly the 6500 bytes freed.
		assertEquals(6500, cleanedTotal() - before);
	}

	@Test
	public void cleanWithNothingSelectedToastsAndDeletesNothing() throws Exception {
		fillStorage();
		JunkFilesActivity a = scan(openFromMain());
		List<View> views = new ArrayList<View>();
		rows(a, views);
		// Every checked box among the expanded rows is clicked off, leaving no item selected.
		for (View row : views) {
			CheckBox box = row.findViewById(R.id.image_sdcard_check);
			if (box != null && box.isChecked()) {
				box.performClick();
			}
		}
		a.findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing selected, Clean only shows a toast. The label stays Clean, the files remain
		// and the stored total stays at 0.
		assertEquals(a.getString(R.string.junk_unlock_the_items_to_be_cleaned), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.btn_clean), button(a));
		assertTrue(new File(sdcard.getRoot(), ".admob/ad.bin").exists());
		assertTrue(new File(sdcard.getRoot(), "WhatsApp/.Shared/s.bin").exists());
		assertEquals(0, cleanedTotal());
	}

	@Test
	public void stopEndsScanAndLaterCleanStillDeletes() throws Exception {
		fillStorage();
		JunkFilesActivity a = openFromMain();
		// Without the main looper running, the app sizes never arrive and the scan can only end by
		// its 5-second cap, or by Stop once the scanning thread is through.
		if (analysisThread() != null) {
			// join waits up to 20 seconds for the analysis thread to end, so Stop is pressed only
			// after it is through.
			analysisThread().join(20000);
		}
		long stopped = System.currentTimeMillis();
		a.findViewById(R.id.delete_btn).performClick();
		scan(a);
		// Stop must end the scan in under three seconds, well before the cap.
		assertTrue(System.currentTimeMillis() - stopped < 3000);

		// A clean after Stop still frees the same 6500 bytes.
		a.findViewById(R.id.delete_btn).performClick();
		waitFor(a, a.getString(R.string.btn_done));
		assertFalse(new File(sdcard.getRoot(), ".admob").exists());
		assertEquals(a.getString(R.string.result_junk_bubble, Formatter.formatFileSize(a, 6500)),
				text(a.getWindow().getDecorView(), R.id.show_result_tv));
	}

	@Test
	public void detailPopupShowsItemAndItsCleanDeletesJustIt() throws Exception {
		fillStorage();
		JunkFilesActivity a = scan(openFromMain());
		ListView list = a.findViewById(R.id.rf_data_list);
		rows(a, new ArrayList<View>());
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			// Only child rows have the name view, so the null check skips headers.
			if (row.findViewById(R.id.tv_app_sdcard_name) != null && text(row, R.id.tv_app_sdcard_name).equals("WhatsApp")) {
				list.performItemClick(row, pos, pos);
				break;
			}
		}
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		File folder = new File(sdcard.getRoot(), "WhatsApp/.Shared");
		assertTrue(text(popup, R.id.name).endsWith("WhatsApp"));
		assertTrue(text(popup, R.id.size).endsWith(Formatter.formatFileSize(a, 2000)));
		// The popup lists the item's name, its size, the number of files it holds (one, s.bin) and
		// its folder path.
		assertTrue(text(popup, R.id.contains).contains("1"));
		assertTrue(text(popup, R.id.filePath).endsWith(folder.getAbsolutePath()));

		long before = cleanedTotal();
		// Popup button1 deletes that folder only. The other junk stays, the total grows by 2000
		// and the count drops from 6 to 5.
		popup.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(folder.exists());
		assertTrue(new File(sdcard.getRoot(), ".admob/ad.bin").exists());
		assertTrue(new File(sdcard.getRoot(), "Android/data/com.android.chrome/cache/c.bin").exists());
		assertEquals(2000, cleanedTotal() - before);
		assertFalse(rows(a, new ArrayList<View>()).contains("App Leftovers: WhatsApp " + size(a, 2000)));
		assertEquals("5", text(a.getWindow().getDecorView(), R.id.header_count_tv));
	}

	@Test
	public void ignoredItemsAreStoredAndLeftOutOfTheNextScan() throws Exception {
		fillStorage();
		JunkFilesActivity a = scan(openFromMain());
		ListView list = a.findViewById(R.id.rf_data_list);
		rows(a, new ArrayList<View>());
		for (String name : new String[] { "Chrome(Cache)", "AdMob" }) {
			for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
				View row = list.getAdapter().getView(pos, null, list);
				if (row.findViewById(R.id.tv_app_sdcard_name) != null && text(row, R.id.tv_app_sdcard_name).equals(name)) {
					// The long-click listener is called directly. The popup it opens is titled
					// with the item name, and its first button adds the item to an ignore list.
					list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
					PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
					assertEquals(name, text(window.getContentView(), R.id.longclick_title));
					window.getContentView().findViewById(R.id.longclick_btn1).performClick();
					shadowOf(Looper.getMainLooper()).idle();
					break;
				}
			}
		}
		// Two items are ignored, so the count drops from 6 to 4.
		assertEquals("4", text(a.getWindow().getDecorView(), R.id.header_count_tv));
		SettingsContent settings = new SettingsContent(a);
		settings.initSettingsContent();
		// A cache entry is stored as the package, "*", then the cache path. The AdMob folder goes
		// to the residual list as its absolute path.
		assertTrue(settings.getCacheLgnoreList().toString().contains(CHROME + "*/Android/data/com.android.chrome/cache"));
		assertTrue(settings.getResidualFileLgnoreList().toString().contains(new File(sdcard.getRoot(), ".admob").getAbsolutePath()));

		// An entry for the whole system cache group hides it, and the scan still ends before
		// the cap.
		installApp("com.google.android.youtube", "YouTube", 125000);
		ArrayList<String> ignored = settings.getCacheLgnoreList();
		// An entry whose first two fields both carry the system cache name, followed by the fields
		// null and -1 as written here, names the whole system cache group. It is stored before the
		// screen reopens.
		ignored.add(a.getString(R.string.system_cache) + "*" + a.getString(R.string.system_cache) + "*null*-1");
		settings.editCacheLgnoreList(ignored);
		a = openFromMain();
		// YouTube's 125000-byte cache would otherwise feed a system cache row, as the next test
		// shows, while the WhatsApp leftovers still appear.
		scanBeforeCap(a);
		List<String> rows = rows(a, new ArrayList<View>());
		assertFalse(rows.toString(), rows.toString().contains("Chrome(Cache)"));
		assertFalse(rows.toString(), rows.toString().contains("AdMob"));
		assertFalse(rows.toString(), rows.toString().contains(a.getString(R.string.system_cache)));
		assertTrue(rows.contains("App Leftovers: WhatsApp " + size(a, 2000)));
	}

	@Test
	public void systemCacheRowSumsTheAppCachesAndItsCleanFreesThem() throws Exception {
		// No storage files are made here, so the only junk is the two app caches.
		installApp(CHROME, "Chrome", 300000);
		installApp("com.google.android.youtube", "YouTube", 125000);
		// The size answers come while the scanning thread runs.
		JunkFilesActivity a = scan(openFromMain());
		// The two caches merge into one system cache row of 300000 + 125000 = 425000 bytes.
		String row = "Cache: " + a.getString(R.string.system_cache) + " " + size(a, 425000);
		assertEquals(Arrays.asList(row), rows(a, new ArrayList<View>()));

		// The size answers come after the scanning thread is through.
		a = openFromMain();
		// Joining the analysis thread before any looper idle holds the size answers back until
		// after the thread has ended.
		if (analysisThread() != null) {
			analysisThread().join(20000);
		}
		List<View> views = new ArrayList<View>();
		assertEquals(Arrays.asList(row), rows(scan(a), views));
		long before = cleanedTotal();
		// views holds the header and then the child, so index 1 is the system cache row. Its box
		// is clicked before Clean, and the result reports the full 425000 bytes freed.
		views.get(1).findViewById(R.id.image_sdcard_check).performClick();
		a.findViewById(R.id.delete_btn).performClick();
		waitFor(a, a.getString(R.string.btn_done));
		assertEquals(a.getString(R.string.result_junk_bubble, Formatter.formatFileSize(a, 425000)),
				text(a.getWindow().getDecorView(), R.id.show_result_tv));
		assertEquals(425000, cleanedTotal() - before);

		// The device freed the app caches: the next scan finds nothing.
		a = scan(openFromMain());
		assertEquals(a.getString(R.string.no_rubbish_tips), text(a.getWindow().getDecorView(), R.id.show_result_tv));
	}
}
