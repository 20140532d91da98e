/*
 * Drives the app manager and the APK file screens through Robolectric. Fake packages are installed
 * in the shadow package manager with APK files of set sizes, and APK copies are placed on a
 * temporary folder mounted as external storage. Each screen is opened the way the app opens it and
 * run until its scan ends. The tests then read list rows, the header and the bottom button, and
 * press rows, checkboxes and popup buttons. They check the started intents, the files left on disk
 * and the cleaned total that SettingsContent stores.
 */
package com.elvatix.glaryutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.content.SettingsContent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Mounted as the external storage root in mountStorage, so the APK screen scans it.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();
	/**
	 * Holds the APKs of installed packages outside the storage root, so only files placed with put
	 * lie on the scanned storage.
	 */
	@Rule
	public TemporaryFolder apps = new TemporaryFolder();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
	}

	/**
	 * A fixed local time stamped on every installed APK, so the date column of the app list can be
	 * checked against the same value formatted.
	 */
	private static final long DAY = new Date(124, 2, 5, 12, 0).getTime();

	/** Installs a package whose APK is a file of the given size. */
	private File install(String pkg, String label, int code, int flags, int bytes) throws Exception {
		File apk = apps.newFile(pkg + ".apk");
		Files.write(apk.toPath(), new byte[bytes]);
		apk.setLastModified(DAY);
		// The version name is derived from the code, so code 1 reads "1.0". Both sourceDir and
		// publicSourceDir point at the written file, whose length is the size the list shows.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = code;
		info.versionName = code + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Flags pass through unchanged, and FLAG_SYSTEM makes the app manager leave the package
		// out of its list, as the first test shows.
		info.applicationInfo.flags = flags;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return apk;
	}

	/** Copies a test APK (or writes a broken one) onto storage. */
	private File put(String from, String to) throws Exception {
		File file = new File(sdcard.getRoot(), to);
		file.getParentFile().mkdirs();
		// A null source writes a few text bytes under an .apk name, which the screens list as a
		// broken APK.
		if (from == null) {
			Files.write(file.toPath(), "not an apk".getBytes());
		} else {
			Files.copy(getClass().getResourceAsStream("/apk/" + from), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Waits for the scan to end: the bottom button leaves "Stop". */
	private static <T extends Activity> T scanned(T activity) throws Exception {
		Button button = activity.findViewById(R.id.delete_btn);
		// Runs up to 200 rounds of idling the main looper and sleeping 20 ms, about four seconds
		// in all. This gives the background scan time to post its results and switch the label
		// away from Stop.
		for (int i = 0; i < 200 && button.getText().equals(activity.getString(R.string.btn_stop)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle delivers anything posted during the last sleep before the label is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.getText().equals(activity.getString(R.string.btn_stop)));
		return activity;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so each call reflects the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static View popup() {
		// The popup under test is the last PopupWindow the application created, and it must be
		// showing for its content to be used.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	private static long cleanedTotal(Activity activity) {
		SettingsContent settings = new SettingsContent(activity);
		// A new SettingsContent loads the stored total on each call, so calls before and after an
		// action give the bytes that action added.
		settings.initTotalSize();
		return settings.getTotalSize();
	}

	/** Opens the app manager from the main screen's tile, behind an accepted licence. */
	private AppUninstallActivity openAppManager() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the licence screen for a result on setup. The test accepts it there
		// and feeds RESULT_OK back to main before pressing the tile.
		ShadowActivity.IntentForResult license = shadowOf(main).getNextStartedActivityForResult();
		Robolectric.buildActivity(LicenseActivity.class, license.intent).setup().get().findViewById(R.id.bt_accept).performClick();
		shadowOf(main).receiveResult(license.intent, Activity.RESULT_OK, null);
		main.findViewById(R.id.main_item_app_manager).performClick();
		// The tile's intent must target AppUninstallActivity and is then used to build that
		// screen, so the screen sees the same extras as in the app.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AppUninstallActivity.class.getName(), intent.getComponent().getClassName());
		return scanned(Robolectric.buildActivity(AppUninstallActivity.class, intent).setup().get());
	}

	@Test
	public void appListShowsUserAppsWithSizeAndDate() throws Exception {
		// The system package is left out, so two rows remain, and row 0 is alpha although Beta was
		// installed first.
		install("org.example.beta", "Beta", 1, 0, 3000);
		install("org.example.alpha", "alpha", 1, 0, 1000);
		install("org.example.system", "System", 1, ApplicationInfo.FLAG_SYSTEM, 500);
		AppUninstallActivity screen = openAppManager();

		ListView list = screen.findViewById(R.id.uninstall_data_list);
		assertEquals(2, list.getAdapter().getCount());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(DAY));
		View first = row(list, 0);
		assertEquals("alpha", text(first, R.id.unapp_tv_name));
		assertEquals(Formatter.formatFileSize(screen, 1000), text(first, R.id.unapp_tv_size));
		assertEquals(day, text(first, R.id.unapp_tv_datetime));
		assertEquals("Beta", text(row(list, 1), R.id.unapp_tv_name));
		// The header counts the listed apps and sums their APK sizes, 1000 + 3000 = 4000 bytes,
		// without the 500-byte system app.
		assertEquals(screen.getString(R.string.app_scan_info, 2, Formatter.formatFileSize(screen, 4000)),
				text(screen.getWindow().getDecorView(), R.id.header_name_tv));
		assertEquals(screen.getString(R.string.btn_uninstall), text(screen.getWindow().getDecorView(), R.id.delete_btn));
	}

	@Test
	public void uninstallFromPopupAndCheckedRows() throws Exception {
		install("org.example.alpha", "alpha", 1, 0, 1000);
		install("org.example.beta", "Beta", 1, 0, 3000);
		install("org.example.gamma", "Gamma", 1, 0, 5000);
		AppUninstallActivity screen = openAppManager();
		ListView list = screen.findViewById(R.id.uninstall_data_list);

		// Clicking row 1 (Beta) opens the detail popup, and its button1 starts a system uninstall
		// of that one package.
		list.performItemClick(row(list, 1), 1, 1);
		View dialog = popup();
		assertTrue(text(dialog, R.id.app_dialog).contains("Beta"));
		dialog.findViewById(R.id.button1).performClick();
		Intent delete = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:org.example.beta", delete.getDataString());

		long before = cleanedTotal(screen);
		// The removal broadcast drives the list update. The Beta row goes and Gamma moves up to
		// row 1. The stored total grows by Beta's 3000 bytes, and the header now sums 1000 + 5000
		// = 6000.
		screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.beta")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Gamma", text(row(list, 1), R.id.unapp_tv_name));
		assertEquals(before + 3000, cleanedTotal(screen));
		assertEquals(screen.getString(R.string.app_scan_info, 2, Formatter.formatFileSize(screen, 6000)),
				text(screen.getWindow().getDecorView(), R.id.header_name_tv));

		// Both remaining rows are checked, so the bottom button starts one ACTION_DELETE per
		// checked package. The loop drains every started activity and keeps only the delete
		// targets, compared as a set so their order does not matter.
		row(list, 0).findViewById(R.id.unapp_checkbox_state).performClick();
		row(list, 1).findViewById(R.id.unapp_checkbox_state).performClick();
		screen.findViewById(R.id.delete_btn).performClick();
		Set<String> deleted = new HashSet<>();
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_DELETE.equals(next.getAction())) {
				deleted.add(next.getDataString());
			}
		}
		assertEquals(new HashSet<>(Arrays.asList("package:org.example.alpha", "package:org.example.gamma")), deleted);
	}

	private AppBackupActivity openApkFiles() throws Exception {
		// Opened without the main screen or licence, the app manager leads to the APK file screen
		// through its residual button.
		AppUninstallActivity manager = scanned(Robolectric.buildActivity(AppUninstallActivity.class).setup().get());
		manager.findViewById(R.id.residual_ibut).performClick();
		Intent intent = shadowOf(manager).getNextStartedActivity();
		assertEquals(AppBackupActivity.class.getName(), intent.getComponent().getClassName());
		return scanned(Robolectric.buildActivity(AppBackupActivity.class, intent).setup().get());
	}

	@Test
	public void apkFilesListedAsInstalledOrNotAndBroken() throws Exception {
		install("org.example.one", "One here", 1, 0, 10);
		// Four files are placed but only three rows appear. The Download copy matches the
		// installed org.example.one and goes to the installed list under the installed label,
		// while two.apk and its copy under .hidden give a single not-installed row beside the
		// broken file.
		put("one.apk", "Download/one.apk");
		put("two.apk", "two.apk");
		put(null, "a/b/bad.apk");
		put("two.apk", ".hidden/three.apk");
		AppBackupActivity screen = openApkFiles();

		ListView installed = screen.findViewById(R.id.installed_data_list);
		ListView notInstalled = screen.findViewById(R.id.not_installed_data_list);
		assertEquals(1, installed.getAdapter().getCount());
		assertEquals(2, notInstalled.getAdapter().getCount());
		View one = row(installed, 0);
		assertEquals("One here", text(one, R.id.apkfile_textview_title));
		long size = new File(sdcard.getRoot(), "two.apk").length();
		// The installed row shows the copy's size and version 2.0 marked Newer, against the
		// installed versionCode 1.
		assertEquals("Size: " + Formatter.formatFileSize(screen, new File(sdcard.getRoot(), "Download/one.apk").length()) + "  Version: 2.0  Newer", text(one, R.id.apkfile_textview_size));
		View bad = row(notInstalled, 0);
		assertEquals("APK", text(bad, R.id.apkfile_textview_title));
		// A broken file gets the title "APK" and the broken text in place of size and version.
		assertEquals(screen.getString(R.string.fm_list_apk_broken), text(bad, R.id.apkfile_textview_size));
		View two = row(notInstalled, 1);
		assertEquals("Two", text(two, R.id.apkfile_textview_title));
		assertEquals("Size: " + Formatter.formatFileSize(screen, size) + "  Version: 1.0", text(two, R.id.apkfile_textview_size));
		assertEquals("1", text(screen.getWindow().getDecorView(), R.id.install_count_tv));
		assertEquals("2", text(screen.getWindow().getDecorView(), R.id.not_install_count_tv));
	}

	@Test
	public void cleanAndPopupDeleteApkFiles() throws Exception {
		install("org.example.one", "One", 1, 0, 10);
		// a.apk and b.apk hold the same test APK, so both sit in the installed list and oneSize is
		// the size of either.
		File a = put("one.apk", "a.apk");
		File b = put("one.apk", "b.apk");
		File bad = put(null, "bad.apk");
		File two = put("two.apk", "two.apk");
		AppBackupActivity screen = openApkFiles();
		ListView installed = screen.findViewById(R.id.installed_data_list);
		ListView notInstalled = screen.findViewById(R.id.not_installed_data_list);
		long before = cleanedTotal(screen), oneSize = b.length(), twoSize = two.length();

		// Checking row 0 and pressing the bottom button deletes a.apk only. b.apk keeps its row,
		// and the stored total grows by one copy.
		row(installed, 0).findViewById(R.id.apkfile_checkbox_state).performClick();
		screen.findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(1, installed.getAdapter().getCount());
		assertEquals(before + oneSize, cleanedTotal(screen));

		// The popup deletes one file; a broken one stays listed beside it.
		notInstalled.performItemClick(row(notInstalled, 1), 1, 1);
		// Row 1 of the not-installed list is two.apk, behind the broken file at row 0, and popup
		// button1 deletes just that file.
		popup().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(two.exists());
		assertTrue(bad.exists());
		assertEquals(1, notInstalled.getAdapter().getCount());
		assertEquals("APK", text(row(notInstalled, 0), R.id.apkfile_textview_title));
		assertEquals(before + oneSize + twoSize, cleanedTotal(screen));
		// The header now counts b.apk and bad.apk, two files, and sums their sizes.
		assertEquals(screen.getString(R.string.apk_scan_info, 2, Formatter.formatFileSize(screen, oneSize + bad.length())),
				text(screen.getWindow().getDecorView(), R.id.header_name_tv));
	}

	@Test
	public void popupInstallsOrReplacesButNotBroken() throws Exception {
		install("org.example.one", "One", 1, 0, 10);
		put("one.apk", "one.apk");
		File two = put("two.apk", "two.apk");
		put(null, "zz.apk");
		AppBackupActivity screen = openApkFiles();
		ListView installed = screen.findViewById(R.id.installed_data_list);
		ListView notInstalled = screen.findViewById(R.id.not_installed_data_list);

		// Here row 0 is two.apk. Its popup's button2 reads Install and starts an ACTION_VIEW of
		// the file with the package-archive MIME type.
		notInstalled.performItemClick(row(notInstalled, 0), 0, 0);
		Button act = popup().findViewById(R.id.button2);
		assertEquals(screen.getString(R.string.btn_install), act.getText());
		act.performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(two), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());

		// On an installed row the same button reads Replace.
		installed.performItemClick(row(installed, 0), 0, 0);
		act = popup().findViewById(R.id.button2);
		assertEquals(screen.getString(R.string.btn_replace), act.getText());

		// On the broken zz.apk at row 1 it reads Cancel, and pressing it starts no activity.
		notInstalled.performItemClick(row(notInstalled, 1), 1, 1);
		act = popup().findViewById(R.id.button2);
		assertEquals(screen.getString(R.string.btn_cancel), act.getText());
		act.performClick();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
