/*
 * Sets up the home screen in onCreate, then refreshes the gauges and the cleaned-size text in
 * onResume each time the screen comes back. If the licence is not yet accepted, onCreate starts
 * the licence screen for a result; onActivityResult then rereads the licence state and finishes
 * this activity if it is still not accepted, so leaving the licence screen without accepting also
 * closes the home screen.
 */
package com.elvatix.glaryutilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.elvatix.content.MemoryContent;
import com.elvatix.content.SettingsContent;
import com.elvatix.ui.widget.ArcProgressView;

import java.io.File;

/**
 * The launcher: storage and memory gauges, the feature tiles and the slide menu. The licence
 * screen comes first until the licence is accepted.
 */
public class MainActivity extends Activity {

	/**
	 * onActivityResult matches this request code to tell the licence result apart from any other
	 * result.
	 */
	private static final int REQUEST_LICENSE = 1;

	private ArcProgressView arcProgressView;
	private View slideMenuView;
	private TextView cleanedTextView;
	private SettingsContent settingsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Settings must be loaded before the licence check below reads isLicenseState.
		settingsContent = new SettingsContent(this);
		settingsContent.initSettingsContent();

		initView();

		if (!settingsContent.isLicenseState()) {
			startActivityForResult(new Intent(this, LicenseActivity.class), REQUEST_LICENSE);
		}
	}

	private void initView() {
		arcProgressView = (ArcProgressView) findViewById(R.id.main_arc_progress);
		slideMenuView = findViewById(R.id.main_slide_menu);
		cleanedTextView = (TextView) findViewById(R.id.slide_already_cleaned_tv);

		findViewById(R.id.main_menu_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap toggles the slide menu between visible and gone.
				slideMenuView.setVisibility(slideMenuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		join(R.id.slide_explorer_manager, ExplorerActivity.class);
		join(R.id.slide_settings, SettingsActivity.class);
		join(R.id.main_item_tasks, TasksActivity.class);
		join(R.id.main_item_power, PowerManagerActivity.class);
		join(R.id.main_item_junk_files, JunkFilesActivity.class);
		join(R.id.slide_privacy_clean, PrivacyActivity.class);
		join(R.id.main_item_app_manager, AppUninstallActivity.class);
	}

	/**
	 * A click on the view opens the screen.
	 */
	private void join(int viewId, final Class<? extends Activity> screen) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the slide menu first, so it is closed when the user comes back.
				slideMenuView.setVisibility(View.GONE);
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LICENSE) {
			// resultCode is not consulted; only the reloaded licence state decides whether the
			// activity stays.
			settingsContent.initLicenseState();
			if (!settingsContent.isLicenseState()) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		File storage = Environment.getExternalStorageDirectory();
		long totalSpace = storage.getTotalSpace();
		long usedSpace = totalSpace - storage.getFreeSpace();
		// Integer percent of used space, with a guard for a total of 0. Example: 48 GB used of 64
		// GB gives 4800 / 64 = 75.
		int spacePercent = totalSpace > 0 ? (int) (usedSpace * 100 / totalSpace) : 0;
		arcProgressView.setLeftDec(getString(R.string.main_space_used,
				Formatter.formatFileSize(this, usedSpace), Formatter.formatFileSize(this, totalSpace)));

		MemoryContent memoryContent = new MemoryContent(this);
		memoryContent.initMemorySize();
		// Passes the storage percent together with the memory percent that initMemorySize just
		// computed.
		arcProgressView.startCartoom(2, spacePercent, memoryContent.getPercent());

		// These run on every resume, so the cleaned totals include cleaning done in other screens.
		settingsContent.initToday();
		settingsContent.initTodaySize();
		settingsContent.initTotalSize();
		cleanedTextView.setText(getString(R.string.slide_already_cleaned,
				Formatter.formatFileSize(this, settingsContent.getTodaySize()),
				Formatter.formatFileSize(this, settingsContent.getTotalSize())));
	}
}
