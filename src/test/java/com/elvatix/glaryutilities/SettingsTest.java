/*
 * Robolectric tests that reach the settings screen the way a user does, from the main screen's
 * menu entry, and check what each control writes to the "GlaryUtilities" preferences and shows
 * back. Ignore lists are seeded through SettingsContent before the screen opens, because the
 * screen reads their counts and rows when it is built. Results from the language chooser and the
 * ignore-list screen are passed back by hand with receiveResult, using the request intent the
 * settings screen started them with. The controller that openSettings keeps lets a test pause and
 * resume that screen around such a result, so openSettings must run first.
 */
package com.elvatix.glaryutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.content.SettingsContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context app;
	/**
	 * Read back after each action to check what the screen stored; mode 0 is the private mode.
	 */
	private SharedPreferences prefs;
	/**
	 * Set only by openSettings, so a test that pauses or resumes the screen must call openSettings
	 * first.
	 */
	private ActivityController<SettingsActivity> settings;

	/**
	 * Runs before each test, so the licence state is written through SettingsContent before any
	 * activity is built.
	 */
	@Before
	public void acceptLicence() {
		app = RuntimeEnvironment.getApplication();
		new SettingsContent(app).editLicenseState(true);
		prefs = app.getSharedPreferences("GlaryUtilities", 0);
	}

	/** Opens the settings screen from the main screen's menu entry. */
	private SettingsActivity openSettings() {
		// setup() takes the main screen through create, start and resume, so its views exist and
		// the menu row can be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.slide_settings).performClick();
		// The click only records the started intent. The settings screen is then built from that
		// same intent, so any extras the main screen put in reach it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		return settings.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(Activity a, int id) {
		// Compares drawables by the resource id they were created from, which is how the tests
		// tell the on and off images apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void choose(Activity a, int rowId, int item) {
		a.findViewById(rowId).performClick();
		// Takes the most recent dialog, so the row click must open a new one. The item is a
		// zero-based position in the dialog's list, and clicking it must also close the dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void switchesAndChoosersStoreAndShow() {
		// Entries are '*'-separated strings and the screen shows only their count: 2 for caches
		// and 1 for tasks. The residual list is never seeded, so it shows 0.
		SettingsContent store = new SettingsContent(app);
		store.editCacheLgnoreList(new ArrayList<>(Arrays.asList("a*b*c*1", "d*e*f*1")));
		store.editTasksLgnoreList(new ArrayList<>(Arrays.asList("Mail*pkg.mail*0")));
		SettingsActivity s = openSettings();
		assertEquals("Settings", text(s, R.id.junk_files_title_tv));
		assertEquals("2", text(s, R.id.whitelist_cache_count_tv));
		assertEquals("0", text(s, R.id.whitelist_ResidualFile_count_tv));
		assertEquals("1", text(s, R.id.whitelist_task_count_tv));

		// Each pair is a switch image and the row it shows or hides, with 0 where the switch
		// controls no row.
		int[][] switches = { { R.id.settings_iv_cache_reminder, R.id.setting_cache_clean_time },
				{ R.id.task_reminder, R.id.setting_memory_used_percent }, { R.id.task_auto_kill, 0 },
				{ R.id.agreement_report, 0 } };
		String[] keys = { "cacheCheckState", "taskCheckState", "autoKillCheckState", "joinState" };
		// The state each switch has in a fresh store, matched by index with keys; only the report
		// agreement starts on.
		boolean[] start = { false, false, false, true };
		for (int i = 0; i < 4; i++) {
			// Each switch is clicked twice, first to the opposite of its start state and then
			// back, so the loop leaves every switch as it found it. The default passed to
			// getBoolean is !on, so the check also fails if the key was never written.
			for (boolean on : new boolean[] { !start[i], start[i] }) {
				s.findViewById(switches[i][0]).performClick();
				assertEquals(keys[i], on, prefs.getBoolean(keys[i], !on));
				assertEquals(on ? R.drawable.setting_on : R.drawable.setting_off, image(s, switches[i][0]));
				if (switches[i][1] != 0) {
					assertEquals(on ? View.VISIBLE : View.GONE, s.findViewById(switches[i][1]).getVisibility());
				}
			}
		}
		// The loop ended with the cache reminder off, and the size row, which is not in the table,
		// is hidden along with it.
		assertEquals(View.GONE, s.findViewById(R.id.setting_cache_clean_size).getVisibility());

		// Both reminders are switched back on so their chooser rows can be clicked.
		s.findViewById(R.id.settings_iv_cache_reminder).performClick();
		s.findViewById(R.id.task_reminder).performClick();
		assertEquals("3 days", text(s, R.id.setting_cache_clean_time_option));
		assertEquals("300 MB", text(s, R.id.setting_cache_clean_size_option));
		assertEquals("Above 90%", text(s, R.id.memory_used_pecentage_select));
		// Item 3 of the time list stores 15, item 0 of the size list stores 50 and item 2 of the
		// memory list stores 80. Each label then follows its stored value.
		choose(s, R.id.setting_cache_clean_time, 3);
		choose(s, R.id.setting_cache_clean_size, 0);
		choose(s, R.id.setting_memory_used_percent, 2);
		assertEquals(15, prefs.getInt("cacheFrequency", 0));
		assertEquals(50, prefs.getInt("cacheSize", 0));
		assertEquals(80, prefs.getInt("taskMemoryUsed", 0));
		assertEquals("15 days", text(s, R.id.setting_cache_clean_time_option));
		assertEquals("50 MB", text(s, R.id.setting_cache_clean_size_option));
		assertEquals("Above 80%", text(s, R.id.memory_used_pecentage_select));
		// Item 0 of the time list gets its own wording instead of a day count.
		choose(s, R.id.setting_cache_clean_time, 0);
		assertEquals("Every day", text(s, R.id.setting_cache_clean_time_option));

		// Only the started component is checked; the agreement screen itself is not built.
		s.findViewById(R.id.agreement_tv).performClick();
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void languageChoiceIsStoredShownAndApplied() {
		SettingsActivity s = openSettings();
		// A fresh store shows English.
		assertEquals("English", text(s, R.id.setting_language_selected));
		s.findViewById(R.id.setting_language_layout).performClick();
		// The row starts the chooser for a result. The request keeps the intent, which is reused
		// below as the key when the result is delivered.
		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals("English", started.intent.getStringExtra("currentLanguage"));
		ArrayList<String> labels = started.intent.getStringArrayListExtra("languageList");
		assertEquals(33, labels.size());
		assertEquals("Arabic", labels.get(0));

		// The chooser is built from the very intent the settings screen sent, so it sees both the
		// current language and the label list.
		SetLanguageActivity chooser = Robolectric.buildActivity(SetLanguageActivity.class, started.intent).setup().get();
		assertEquals("Language", text(chooser, R.id.title));
		ListView list = chooser.findViewById(R.id.setting_language_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(33, adapter.getCount());
		// Positions are looked up in the label list, so the test does not depend on where English
		// and French fall in it.
		int english = labels.indexOf("English"), french = labels.indexOf("French");
		// Only the row that matches currentLanguage shows its check mark.
		assertEquals(View.VISIBLE, adapter.getView(english, null, list).findViewById(R.id.language_check).getVisibility());
		assertEquals(View.GONE, adapter.getView(french, null, list).findViewById(R.id.language_check).getVisibility());
		// A null view is enough here because position and id pick the row. The choice ends the
		// chooser with RESULT_OK.
		list.performItemClick(null, french, french);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		// receiveResult hands the chooser's result intent to the settings screen as if the chooser
		// had returned. The screen then stores the name, shows it and switches the configuration
		// locale to France.
		shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("French", prefs.getString("currentLanguage", null));
		assertEquals("French", text(s, R.id.setting_language_selected));
		assertEquals(Locale.FRANCE, s.getResources().getConfiguration().locale);

		// A regional choice takes its country as well.
		String[] regional = { "Spanish (US)", "Portuguese (Brazil)" };
		// Matched by index with regional: Spanish (US) maps to language es with country US, and
		// Portuguese (Brazil) maps to pt with BR.
		Locale[] locales = { new Locale("es", "US"), new Locale("pt", "BR") };
		for (int i = 0; i < regional.length; i++) {
			// A hand-built result that carries only the currentLanguage extra is enough for the
			// screen to apply it.
			shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("currentLanguage", regional[i]));
			assertEquals(locales[i], s.getResources().getConfiguration().locale);
		}
	}

	/** Opens an ignore list from its settings row. */
	private static WhitelistActivity openList(SettingsActivity s, int rowId, ShadowActivity.IntentForResult[] out) {
		// Clicks the row, takes the request it started and builds the list screen from that
		// intent. out is a one-slot array because the caller also needs the request to deliver the
		// list's result later.
		s.findViewById(rowId).performClick();
		out[0] = shadowOf(s).getNextStartedActivityForResult();
		return Robolectric.buildActivity(WhitelistActivity.class, out[0].intent).setup().get();
	}

	private static View row(WhitelistActivity w, int position) {
		// Asks the adapter for a new view with nothing to recycle, so the row reflects the
		// adapter's current data even when the list has not been laid out again.
		ListView list = w.findViewById(R.id.whitelist);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void ignoreListsShowRemoveAndKeepMemoryChoice() {
		SettingsContent store = new SettingsContent(app);
		// Task entries have three '*'-separated fields, while cache and residual entries have
		// four. The first task entry and the second cache entry name this app's own package.
		store.editTasksLgnoreList(new ArrayList<>(Arrays.asList("Old*com.elvatix.glaryutilities*0", "Phone*pkg.phone*1")));
		store.editCacheLgnoreList(new ArrayList<>(Arrays.asList("System Cache*System Cache*null*-1",
				"Old (Beta)(thumbs)*com.elvatix.glaryutilities*/a/cache*1")));
		store.editResidualFileLgnoreList(new ArrayList<>(Arrays.asList("Page*/sd/x/page.mht*page.mht*/sd/x",
				"Game*/sd/game*game*/sd", "Kit*/sd/kit.apk*kit.apk*/sd")));
		// Gives this app's package an icon in the package manager. The row for pkg.phone, which is
		// not installed, falls back to the whitelist_app image.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
		SettingsActivity s = openSettings();
		// Turning the task reminder on makes the memory row clickable. Item 0 stores 95, which
		// must survive the trip to the list screen and back.
		s.findViewById(R.id.task_reminder).performClick();
		choose(s, R.id.setting_memory_used_percent, 0);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

		WhitelistActivity w = openList(s, R.id.whitelist_task_layout, started);
		// The title carries the entry count in parentheses and follows every removal.
		assertEquals("Ignored tasks(2)", text(w, R.id.title));
		View first = row(w, 0);
		// The row for this app's package shows the installed label, not the 'Old' label stored in
		// the entry. The entry ending in 0 shows as a user task with no advice, and the one ending
		// in 1 as a system task with advice.
		assertEquals("Tidy", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());
		assertEquals("User task", ((TextView) first.findViewById(R.id.tv_task_kind)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.tv_advice_ignore).getVisibility());
		View second = row(w, 1);
		assertEquals("System task", ((TextView) second.findViewById(R.id.tv_task_kind)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv_advice_ignore).getVisibility());
		assertEquals(R.drawable.whitelist_app,
				shadowOf(((ImageView) second.findViewById(R.id.imageview_icon)).getDrawable()).getCreatedFromResId());
		// Removing an entry rewrites the whole preference as each remaining entry followed by '|',
		// and as an empty string once none is left.
		first.findViewById(R.id.removeBtn).performClick();
		assertEquals("Phone*pkg.phone*1|", prefs.getString("tasksLgnoreList", null));
		assertEquals("Ignored tasks(1)", text(w, R.id.title));
		row(w, 0).findViewById(R.id.removeBtn).performClick();
		assertEquals("", prefs.getString("tasksLgnoreList", null));
		assertEquals("Ignored tasks(0)", text(w, R.id.title));
		// With no entries left, the list hides and an empty-state text takes its place.
		assertEquals(View.GONE, w.findViewById(R.id.whitelist).getVisibility());
		assertEquals("No tasks are ignored.", text(w, R.id.no_whitelist_item_tv));
		assertEquals(View.VISIBLE, w.findViewById(R.id.no_whitelist_item_tv).getVisibility());

		// Back from the list: the ignore count follows and the memory choice stays.
		w.findViewById(R.id.title).performClick();
		// Pausing before receiveResult and resuming after follows the order Android uses when a
		// result comes back, so both the result handling and the resume handling run. The count
		// then drops to 0 and the stored memory choice stays at 95.
		settings.pause();
		shadowOf(s).receiveResult(started[0].intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		settings.resume();
		assertEquals(95, prefs.getInt("taskMemoryUsed", 0));
		assertEquals("Above 95%", text(s, R.id.memory_used_pecentage_select));
		assertEquals("0", text(s, R.id.whitelist_task_count_tv));

		// The same request slot is reused; results from the cache and residual lists are never
		// delivered back.
		w = openList(s, R.id.whitelist_cache_layout, started);
		assertEquals("Ignored caches(2)", text(w, R.id.title));
		first = row(w, 0);
		// The entry with 'null' as its path and -1 as its last field gets the built-in system
		// cache image.
		assertEquals("System Cache", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());
		assertEquals(R.drawable.system_cache_icon,
				shadowOf(((ImageView) first.findViewById(R.id.imageview_icon)).getDrawable()).getCreatedFromResId());
		// The stored label 'Old (Beta)(thumbs)' is shown as the installed label 'Tidy' followed by
		// '(thumbs)'.
		assertEquals("Tidy(thumbs)", ((TextView) row(w, 1).findViewById(R.id.textview_title)).getText().toString());
		first.findViewById(R.id.removeBtn).performClick();
		// The rewritten preference holds the shown label 'Tidy(thumbs)', not the one stored
		// earlier, so a removal writes the entries back as the list displays them.
		assertEquals("Tidy(thumbs)*com.elvatix.glaryutilities*/a/cache*1|", prefs.getString("cacheLgnoreList", null));
		assertEquals("Ignored caches(1)", text(w, R.id.title));

		w = openList(s, R.id.whitelist_ResidualFile_layout, started);
		assertEquals("Ignored residual files(3)", text(w, R.id.title));
		// Expected images in row order: the .mht page gets the book image, the entry without an
		// extension gets the folder image and the .apk gets the apk image.
		int[] icons = { R.drawable.big_file_book, R.drawable.big_file_folder, R.drawable.big_file_apk };
		for (int i = 0; i < 3; i++) {
			assertEquals(icons[i], shadowOf(((ImageView) row(w, i).findViewById(R.id.imageview_icon)).getDrawable())
					.getCreatedFromResId());
		}
		// Removing the middle entry keeps the other two in their original order.
		row(w, 1).findViewById(R.id.removeBtn).performClick();
		assertEquals("Page*/sd/x/page.mht*page.mht*/sd/x|Kit*/sd/kit.apk*kit.apk*/sd|",
				prefs.getString("residualFileLgnoreList", null));
		assertEquals("Ignored residual files(2)", text(w, R.id.title));
	}
}
