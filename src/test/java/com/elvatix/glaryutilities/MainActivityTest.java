/*
 * Tests the launcher flow under Robolectric: the licence screen shown on first start, the main
 * screen's storage gauge, tiles and slide menu, and the agreement pages. Each activity is built on
 * its own controller, so the test reads what one activity started from its shadow and hands
 * results back by hand. A temporary folder is mounted as external storage before each test so that
 * the gauge reads a real file system. The licence choice is kept through SettingsContent between
 * launches, and the first test depends on that when it launches a second time.
 */
package com.elvatix.glaryutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;

import com.elvatix.content.MemoryContent;
import com.elvatix.content.SettingsContent;
import com.elvatix.ui.widget.ArcProgressView;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so the used and free
	 * sizes come from the host disk that holds it.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void mountStorage() {
		// The state and the directory are both set so that Environment.getExternalStorageDirectory
		// returns the same folder in the app and in the test, and the gauge assertion compares
		// sizes read through both.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
	}

	/** Starts the launcher and returns it with the licence screen it opened. */
	private Activity launch() {
		// Resolving the launch intent through the package manager also checks that the manifest's
		// launcher entry is MainActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start, postCreate and resume, so a licence screen started in any of
		// those callbacks is already recorded on the shadow.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/**
	 * The licence screen is built from the exact intent the main screen started, so any extras
	 * that intent carries reach it.
	 */
	private static LicenseActivity licenseFor(ShadowActivity.IntentForResult started) {
		assertEquals(LicenseActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(LicenseActivity.class, started.intent).setup().get();
	}

	@Test
	public void firstStartShowsLicenceThenMainScreenWithGauges() {
		Activity main = launch();
		// The shadow queues started activities; this call removes the first one and returns null
		// when the queue is empty, which the last check of this test relies on.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		LicenseActivity license = licenseFor(started);
		license.findViewById(R.id.bt_accept).performClick();
		assertTrue(license.isFinishing());
		// Separately built activities do not pass results to each other, so the result is
		// delivered by hand with the intent that started the licence screen.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertFalse(main.isFinishing());

		// The expected label is built like the gauge's: used = total minus free, each formatted,
		// joined as used/total; a 100 GB volume with 40 GB free shows 60 GB over 100 GB.
		File root = Environment.getExternalStorageDirectory();
		long total = root.getTotalSpace();
		ArcProgressView arc = main.findViewById(R.id.main_arc_progress);
		assertEquals(Formatter.formatFileSize(main, total - root.getFreeSpace()) + "/"
				+ Formatter.formatFileSize(main, total), arc.getLeftDec());
		for (int id : new int[] { R.id.main_item_junk_files, R.id.main_item_tasks, R.id.main_item_power,
				R.id.main_item_app_manager }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		View menu = main.findViewById(R.id.main_slide_menu);
		// The menu button toggles the slide menu: the first click shows it and the second hides it
		// as GONE.
		main.findViewById(R.id.main_menu_btn).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(main.findViewById(R.id.slide_settings));
		main.findViewById(R.id.main_menu_btn).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// The next start goes straight to the main screen.
		assertEquals(null, shadowOf(launch()).getNextStartedActivityForResult());
	}

	@Test
	public void backOnLicenceClosesTheApp() {
		Activity main = launch();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		LicenseActivity license = licenseFor(started);
		// Back is pressed, yet RESULT_OK is still delivered, and the main screen finishes; the
		// stored licence state checked below stays false.
		license.onBackPressed();
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		// initLicenseState has to run before isLicenseState so the value is read from storage
		// rather than from the new object's initial state.
		SettingsContent settings = new SettingsContent(main);
		settings.initLicenseState();
		assertFalse(settings.isLicenseState());
	}

	@Test
	public void licenceJoinBoxAndLinksOpenAgreement() {
		LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		license.findViewById(R.id.cb_accept).performClick();
		SettingsContent settings = new SettingsContent(license);
		settings.initJoinState();
		assertFalse(settings.isJoinState());

		WebView page = license.findViewById(R.id.wv_license);
		assertEquals("file:///android_asset/gsmlicense.html", shadowOf(page).getLastLoadedUrl());
		// The app's own link scheme is handled by the client, which returns true and starts
		// AgreementActivity; an asset page returns false and loads in the WebView.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "glaryutilities://privacepolicy"));
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(license).getNextStartedActivity().getComponent().getClassName());
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/x.html"));

		// The join text is a second route to the same agreement screen.
		license.findViewById(R.id.tv_join_us).performClick();
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(license).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void agreementShowsPageAndTitleClosesIt() throws Exception {
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		WebView page = agreement.findViewById(R.id.agreement_webview);
		assertEquals("file:///android_asset/agreement.html", shadowOf(page).getLastLoadedUrl());
		// The path is resolved against the working directory, which for Android Gradle unit tests
		// is the module directory, so this finds the asset in the source tree.
		assertTrue(new File("src/main/assets/agreement.html").isFile());
		agreement.findViewById(R.id.agreement_title).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void memoryTotalDoesNotOverflow() throws Exception {
		// The first line of /proc/meminfo is MemTotal in kB; splitting on whitespace puts the
		// number at index 1, and 16000000 kB times 1024 gives 16384000000 bytes, beyond int range,
		// so the product is kept in a long.
		String memTotal = Files.readAllLines(new File("/proc/meminfo").toPath()).get(0);
		long expected = Long.parseLong(memTotal.split("\\s+")[1]) * 1024;
		MemoryContent memory = new MemoryContent(Robolectric.buildActivity(Activity.class).get());
		memory.initMemorySize();
		assertEquals(expected, memory.getTotalMem());
		// Both bounds are strict: a total that wrapped past int range would come out smaller or
		// negative and fail them.
		assertTrue(memory.getAvailMem() > 0 && memory.getAvailMem() < expected);
		assertTrue(memory.getPercent() > 0 && memory.getPercent() < 100);
	}
}
