/*
 * Exercises the storage explorer under Robolectric with a temporary folder mounted as external
 * storage. Files and folders are made there, the explorer is opened from the main menu or
 * directly, and its background list scan is awaited by watching the bottom button. The tests check
 * ordering, icons, sizes and header counts, and the keep flag read from the clutterapps table.
 * They also cover the screen without storage, deleting by checkbox and by popup, and stopping a
 * scan midway while the test holds the main message queue.
 */
package com.elvatix.glaryutilities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.bean.ExplorerFileInformation;
import com.elvatix.content.SettingsContent;
import com.elvatix.db.DatabaseManager;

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
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
	}

	/**
	 * Parent folders are created first, and the file holds the given number of zero bytes.
	 */
	private File make(String path, int bytes) throws Exception {
		File file = new File(sdcard.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	/** Builds the explorer and waits until its scan has finished. */
	private static ExplorerActivity open(Intent intent) throws Exception {
		ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
		Button button = explorer.findViewById(R.id.delete_btn);
		// Up to 400 rounds of idling and a 25 ms sleep, about ten seconds, wait for the label to
		// leave Stop. Nothing asserts that it did, so a caller checks the outcome itself.
		for (int i = 0; i < 400 && button.getText().equals(explorer.getString(R.string.btn_stop)); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(getMainLooper()).idle();
		return explorer;
	}

	private static View row(ExplorerActivity explorer, int position) {
		ListView list = explorer.findViewById(R.id.uninstall_data_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String header(ExplorerActivity explorer) {
		return text(explorer.getWindow().getDecorView(), R.id.header_name_tv);
	}

	@Test
	public void menuOpensListOfStorageRootFoldersFirstByName() throws Exception {
		make("WhatsApp/Media/a.jpg", 3);
		make("WhatsApp/b.txt", 3);
		new File(sdcard.getRoot(), "empty").mkdirs();
		File song = make("Song.MP3", 2048);
		make("apps.zip", 10);
		make("notes", 5);
		make("photo.png", 7);
		// A fixed modification time for Song.MP3, checked later against that row's formatted date.
		long time = 1700000000000L;
		song.setLastModified(time);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult licence = shadowOf(main).getNextStartedActivityForResult();
		Robolectric.buildActivity(LicenseActivity.class, licence.intent).setup().get()
				.findViewById(R.id.bt_accept).performClick();
		shadowOf(main).receiveResult(licence.intent, Activity.RESULT_OK, null);
		// The explorer is reached from the slide menu entry after the licence is accepted and
		// RESULT_OK is fed back to main.
		main.findViewById(R.id.slide_explorer_manager).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ExplorerActivity.class.getName(), started.getComponent().getClassName());
		ExplorerActivity explorer = open(started);

		assertEquals("Folders: 2, files: 4", header(explorer));
		assertEquals("Clean", ((Button) explorer.findViewById(R.id.delete_btn)).getText().toString());
		ListAdapter adapter = ((ListView) explorer.findViewById(R.id.uninstall_data_list)).getAdapter();
		assertEquals(6, adapter.getCount());
		// Folders come before files. Within each group "empty" precedes "WhatsApp" and "photo.png"
		// precedes "Song.MP3", so the name order ignores letter case.
		String[] names = { "empty", "WhatsApp", "apps.zip", "notes", "photo.png", "Song.MP3" };
		int[] icons = { R.drawable.big_file_folder, R.drawable.big_file_folder, R.drawable.big_file_archive,
				R.drawable.big_file_help, R.drawable.big_file_picture, R.drawable.big_file_audio };
		// A folder's size column shows its entry count in brackets, so WhatsApp, which holds Media
		// and b.txt, shows "(2)". A file shows its formatted byte size.
		String[] sizes = { "(0)", "(2)", Formatter.formatFileSize(explorer, 10), Formatter.formatFileSize(explorer, 5),
				Formatter.formatFileSize(explorer, 7), Formatter.formatFileSize(explorer, 2048) };
		for (int i = 0; i < names.length; i++) {
			View row = row(explorer, i);
			assertEquals(names[i], text(row, R.id.unapp_tv_name));
			assertEquals(sizes[i], text(row, R.id.unapp_tv_size));
			ImageView icon = row.findViewById(R.id.unapp_image_icon);
			// Icons follow the extension regardless of case: .zip gets the archive icon, .png the
			// picture icon, .MP3 the audio icon and a name without an extension the help icon. The
			// row name is the failure message.
			assertEquals(names[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Only the WhatsApp folder gets a location suffix.
			assertEquals(names[i].equals("WhatsApp") ? " | WhatsApp" : "", text(row, R.id.unapp_tv_location));
		}
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)),
				text(row(explorer, 5), R.id.unapp_tv_datetime));
	}

	@Test
	public void clutterAppRowsKeepTheirStoredKeepFlag() throws Exception {
		new File(sdcard.getRoot(), "Keep").mkdirs();
		new File(sdcard.getRoot(), "WhatsApp").mkdirs();
		// A clutterapps row for the Keep folder with wantToKeep 1 is written first, and all
		// databases are closed again before the explorer opens.
		DatabaseManager.initManager(RuntimeEnvironment.getApplication());
		DatabaseManager.getManager().getDatabase("gu.db")
				.execSQL("INSERT INTO clutterapps (packageName, name, path, wantToKeep) VALUES ('com.keep', 'Keeper', 'Keep', 1)");
		DatabaseManager.closeAllDatabase();
		ListAdapter adapter = ((ListView) open(null).findViewById(R.id.uninstall_data_list)).getAdapter();
		// Keep sorts before WhatsApp, so item 0 is the Keep folder carrying the stored name and
		// keep flag, while WhatsApp at item 1 is not kept.
		ExplorerFileInformation keep = (ExplorerFileInformation) adapter.getItem(0);
		assertEquals("Keeper", keep.getAppName());
		assertTrue(keep.isWantToKeep());
		assertFalse(((ExplorerFileInformation) adapter.getItem(1)).isWantToKeep());
	}

	@Test
	public void withoutStorageTheFinishViewSaysSoAndDoneCloses() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ExplorerActivity explorer = open(null);
		// With storage removed, only the finish panel shows, holding the invalid-storage text.
		assertEquals(View.VISIBLE, explorer.findViewById(R.id.cache_finish_linearlayout).getVisibility());
		assertEquals(View.GONE, explorer.findViewById(R.id.cache_data_linearlayout).getVisibility());
		assertEquals(explorer.getString(R.string.explorer_sd_invalid), text(explorer.getWindow().getDecorView(), R.id.show_result_tv));
		Button button = explorer.findViewById(R.id.delete_btn);
		assertEquals("Done", button.getText().toString());
		button.performClick();
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void cleanDeletesCheckedEntriesAndPopupCleanDeletesOne() throws Exception {
		// dir holds only sub/deep.bin of 4 bytes. The list sorts to dir, keep, a.txt and b.txt.
		File dir = make("dir/sub/deep.bin", 4).getParentFile().getParentFile();
		File a = make("a.txt", 300);
		File b = make("b.txt", 40);
		File keep = make("keep/x.txt", 1).getParentFile();
		SettingsContent settings = new SettingsContent(RuntimeEnvironment.getApplication());
		// initSettingsContent loads the stored total, and the same object is reloaded after the
		// clean to read the new value.
		settings.initSettingsContent();
		long total = settings.getTotalSize();

		ExplorerActivity explorer = open(null);
		assertEquals("Folders: 2, files: 2", header(explorer));
		for (int position : new int[] { 0, 2 }) { // dir, a.txt
			((CheckBox) row(explorer, position).findViewById(R.id.unapp_checkbox_state)).performClick();
		}
		explorer.findViewById(R.id.delete_btn).performClick();
		shadowOf(getMainLooper()).idle();
		// The checked entries are gone after a single idle. The header drops to one folder and one
		// file, and two rows remain, keep and b.txt.
		assertFalse(dir.exists());
		assertFalse(a.exists());
		assertTrue(b.exists() && new File(keep, "x.txt").exists());
		assertEquals("Folders: 1, files: 1", header(explorer));
		ListView list = explorer.findViewById(R.id.uninstall_data_list);
		assertEquals(2, list.getAdapter().getCount());
		settings.initSettingsContent();
		// A folder counts by the bytes of the files in it.
		assertEquals(total + 300 + 4, settings.getTotalSize());

		// Row 1 is now b.txt, and its popup's button1 deletes that file alone and closes the
		// popup.
		list.performItemClick(row(explorer, 1), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View dialog = popup.getContentView();
		assertEquals("Details", text(dialog, R.id.longclick_title));
		assertTrue(text(dialog, R.id.app_dialog).contains("Path: " + b.getAbsolutePath()));
		dialog.findViewById(R.id.button1).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertFalse(b.exists());
		assertTrue(keep.exists());
		assertEquals("Folders: 1, files: 0", header(explorer));
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Whether the explorer's scan thread waits for a lock, here the main queue that the test holds. */
	private static boolean scanWaits() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// BLOCKED means the thread is waiting to enter a monitor, here the queue lock taken by
			// the test.
			if (thread instanceof ExplorerActivity.InitListThread && thread.getState() == Thread.State.BLOCKED) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void stopEndsTheScanAndALaterCleanDeletes() throws Exception {
		for (int i = 0; i < 100; i++) {
			make("f" + i, 1);
		}
		ExplorerActivity explorer;
		// While the monitor is held, the scan thread stays blocked. The loop waits up to about a
		// minute for it to block, and Stop is pressed before the lock is released.
		synchronized (getMainLooper().getQueue()) { // the scan waits here to send its first entry
			explorer = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
			for (int i = 0; i < 60000 && !scanWaits(); i++) {
				Thread.sleep(1);
			}
			explorer.findViewById(R.id.delete_btn).performClick(); // Stop
		}
		// Once released, the thread delivers the one entry it was holding and the scan ends. The
		// loop runs the looper until the header switches to the "Folders" count.
		for (int i = 0; i < 400 && !header(explorer).startsWith("Folders"); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		ListView list = explorer.findViewById(R.id.uninstall_data_list);
		// Only that first entry of the hundred files reached the list.
		assertEquals(1, list.getAdapter().getCount());
		File first = new File(sdcard.getRoot(), text(row(explorer, 0), R.id.unapp_tv_name));
		((CheckBox) row(explorer, 0).findViewById(R.id.unapp_checkbox_state)).performClick();
		explorer.findViewById(R.id.delete_btn).performClick(); // Clean
		// No looper idle comes between the press and the checks, so the file and the row are gone
		// as soon as performClick returns.
		assertFalse(first.exists());
		assertEquals(0, list.getAdapter().getCount());
	}
}
