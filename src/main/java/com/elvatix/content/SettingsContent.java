/*
 * Keeps the app's settings in memory and mirrors them to one private SharedPreferences file. Each
 * init method reads one key into its field, using a default equal to that field's initializer, and
 * initSettingsContent runs all of them once. Each edit method commits one key synchronously, then
 * calls the matching init so that the field and the returned value show what was stored. Three
 * string lists are saved as a single "|"-joined string by putStringSet and read back by
 * getStringSet into the existing list object. Cleaned sizes are summed both in total and per day,
 * keyed by the stored date, and editCleanSize starts a new day total when the date changes.
 */
package com.elvatix.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvatix.glaryutilities.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * SimpleDateFormat is built without a Locale and toLowerCase is called without one, so both date
 * strings and the language sort order follow the device's default locale and time zone.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat", "DefaultLocale" })
public class SettingsContent {

	// Name of the single preferences file that every init and edit method opens.
	private static final String SETTING_NAME = "GlaryUtilities";

	private	boolean cacheCheckState = false;

	// The literal default here is repeated in initCacheFrequency; the two must stay equal, or a
	// fresh install would show one value before init and another after it.
	private	int cacheFrequency = 3;

	// Default repeated in initCacheSize, which is read when the key has never been written.
	private	int cacheSize = 300;

	private	boolean taskCheckState = false;

	// Default repeated in initTaskMemoryUsed.
	private	int taskMemoryUsed = 90;

	private	boolean autoKillCheckState = false;

	// Default repeated in initAutoKillFrequency.
	private	int autoKillFrequency = 0;

	private String currentLanguage = "English";

	private boolean joinState = true;

	private boolean licenseState = false;
	
	// getStringSet clears and refills this list object in place, so a reference taken from
	// getCacheLgnoreList sees later loads.
	private ArrayList<String> cacheLgnoreList = new ArrayList<String>();

	private ArrayList<String> residualFileLgnoreList = new ArrayList<String>();

	private ArrayList<String> tasksLgnoreList = new ArrayList<String>();

	// Filled only by initLangugageList from string resources; it is never written to preferences.
	private ArrayList<String> langugageList = new ArrayList<String>();

	// Running sum of every cleanSize passed to editCleanSize, persisted under "totalSize".
	private long totalSize;

	// Sum for the day named by today only; initTodaySize loads it as 0 when the stored date is not
	// the current date.
	private long todaySize;

	// Date of the last editCleanSize call in yyyy-MM-dd form, or "" if none was ever stored. It
	// stays null until initToday runs.
	private String today;

	private Context context;

	public SettingsContent(Context context) {
		// Used both to open the preferences file and to resolve the language name resources.
		this.context = context;
    }
	
	// Lists are stored as a single "|"-separated string.
	public ArrayList<String> getStringSet(SharedPreferences settings,String key,
			ArrayList<String> defValues) {
		// The caller's list is reused as the result, so the field passed in is emptied and
		// refilled rather than replaced.
		ArrayList<String> result = defValues;
		// A missing key reads as "", which yields an empty list.
		String stored = settings.getString(key, "");
		if (result == null) {
			result = new ArrayList<String>();
		}else {
			result.clear();
		}
		if (!TextUtils.isEmpty(stored)) {
			// The bar is escaped because split takes a regex. For "a|b|" the result is ["a","b"],
			// because split drops trailing empty strings.
			String[] items = stored.split("\\|");
			for(String item : items){
				// Empty pieces, as in "a||b", are skipped, so a stored empty item never comes
				// back. An item that itself contains "|" comes back as two items.
				if (!TextUtils.isEmpty(item)) {
					result.add(item);
				}
			}
		}
		return result;
	}
	
	// Serializes the list into the editor without committing, and returns the same editor so the
	// caller can chain commit().
	public SharedPreferences.Editor putStringSet(SharedPreferences.Editor ed,String key,ArrayList<String> values) {
		SharedPreferences.Editor result = ed;
		String joined = "";
		if (values != null) {
			for (String value : values) {
				// Each value is followed by "|". For ["a","b"] the stored text is "a|b|", and an
				// empty list stores "".
				joined = joined + value.toString();
				joined = joined + "|";
			}
			// With a null list nothing is written, so the following commit and reload leave the
			// stored list as it was.
			ed.putString(key, joined);
		}
		return result;
	}

	public void initCacheCheckState() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		boolean state = settings.getBoolean("cacheCheckState", false);
		setCacheCheckState(state);
	}

	public void initCacheFrequency() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		int cacheFrequency = settings.getInt("cacheFrequency", 3);
		setCacheFrequency(cacheFrequency);
	}

	public void initCacheSize() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		int cacheSize = settings.getInt("cacheSize", 300);
		setCacheSize(cacheSize);
	}

	public void initTaskCheckState() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		boolean state = settings.getBoolean("taskCheckState", false);
		setTaskCheckState(state);
	}

	public void initTaskMemoryUsed() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		int taskMemoryUsed = settings.getInt("taskMemoryUsed", 90);
		setTaskMemoryUsed(taskMemoryUsed);
	}

	public void initAutoKillCheckState() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		boolean AutoKillCheckState = settings.getBoolean("autoKillCheckState", false);
		setAutoKillCheckState(AutoKillCheckState);
	}

	public void initAutoKillFrequency() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		int autoKillFrequency = settings.getInt("autoKillFrequency", 0);
		setAutoKillFrequency(autoKillFrequency);
	}

	public void initCacheLgnoreList() {
		SharedPreferences settings = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
		// The current field list is passed as the target, so it is cleared and refilled in place,
		// and the setter below then assigns the same object.
		ArrayList<String> cacheLgnoreList = getStringSet(settings, "cacheLgnoreList", this.cacheLgnoreList);
		setCacheLgnoreList(cacheLgnoreList);
	}

	public void initResidualFileLgnoreList() {
		SharedPreferences settings = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
		ArrayList<String> residualFileLgnoreList = getStringSet(settings, "residualFileLgnoreList", this.residualFileLgnoreList);
		setResidualFileLgnoreList(residualFileLgnoreList);
	}

	public void initTasksLgnoreList() {
		SharedPreferences settings = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
		ArrayList<String> tasksLgnoreList = getStringSet(settings, "tasksLgnoreList", this.tasksLgnoreList);
		setTasksLgnoreList(tasksLgnoreList);
	}

	public void initCurrentLanguage() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		String currentLanguage = settings.getString("currentLanguage", "English");
		setCurrentLanguage(currentLanguage);
	}

	// Rebuilds the list of language display names in the current resource locale; changing the app
	// language calls for running this again.
	public void initLangugageList(){
		if (langugageList == null) {
			langugageList = new ArrayList<String>();
		}else {
			langugageList.clear();
		}
		langugageList.add(context.getString(R.string.settings_language_en));
		langugageList.add(context.getString(R.string.settings_language_fr));
		langugageList.add(context.getString(R.string.settings_language_ru));
		langugageList.add(context.getString(R.string.settings_language_de));
		langugageList.add(context.getString(R.string.settings_language_es));
		langugageList.add(context.getString(R.string.settings_language_es_us));
		langugageList.add(context.getString(R.string.settings_language_id));
		langugageList.add(context.getString(R.string.settings_language_it));
		langugageList.add(context.getString(R.string.settings_language_hu));
		langugageList.add(context.getString(R.string.settings_language_pt));
		langugageList.add(context.getString(R.string.settings_language_pt_br));
		langugageList.add(context.getString(R.string.settings_language_ro));
		langugageList.add(context.getString(R.string.settings_language_sk));
		langugageList.add(context.getString(R.string.settings_language_th));
		langugageList.add(context.getString(R.string.settings_language_vi));
		langugageList.add(context.getString(R.string.settings_language_tr));
		langugageList.add(context.getString(R.string.settings_language_el));
		langugageList.add(context.getString(R.string.settings_language_uk));
		langugageList.add(context.getString(R.string.settings_language_he));
		langugageList.add(context.getString(R.string.settings_language_ko));
		langugageList.add(context.getString(R.string.settings_language_zh_cn));
		langugageList.add(context.getString(R.string.settings_language_zh_tw));
		langugageList.add(context.getString(R.string.settings_language_ja));
		langugageList.add(context.getString(R.string.settings_language_ar));
		langugageList.add(context.getString(R.string.settings_language_nl));
		langugageList.add(context.getString(R.string.settings_language_nb));
		langugageList.add(context.getString(R.string.settings_language_pl));
		langugageList.add(context.getString(R.string.settings_language_hr));
		langugageList.add(context.getString(R.string.settings_language_cs));
		langugageList.add(context.getString(R.string.settings_language_ms));
		langugageList.add(context.getString(R.string.settings_language_sr));
		langugageList.add(context.getString(R.string.settings_language_bg));
		langugageList.add(context.getString(R.string.settings_language_da));

		// The sort compares lowercase copies, so the order ignores case, and names that differ
		// only by case keep their relative order because Collections.sort is stable.
		Collections.sort(langugageList, new Comparator<String>() {
			
			@Override
			public int compare(String object1, String object2) {
				return object1.toLowerCase().compareTo(object2.toLowerCase());
			}
		});
		setLangugageList(langugageList);
	}

	public void initTotalSize() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		long totalSize = settings.getLong("totalSize", 0l);
		setTotalSize(totalSize);
	}

	public void initToday() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		String today = settings.getString("today", "");
		setToday(today);
	}

	public void initTodaySize() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());

		// Needs initToday to have run first, because today starts null and equals would then
		// throw. If the stored date is stale, the day total is shown as 0 while the stored
		// todaySize is left untouched.
		if (getToday().equals(date)) {
			long todaySize = settings.getLong("todaySize", 0);
			setTodaySize(todaySize);
		} else {
			setTodaySize(0);
		}
	}

	public void initJoinState() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		boolean joinState = settings.getBoolean("joinState", true);
		setJoinState(joinState);
	}

	public void initLicenseState() {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, 0);
		boolean licenseState = settings.getBoolean("licenseState", false);
		setLicenseState(licenseState);
	}

	// Loads every persisted setting into its field; call it once after construction, before the
	// getters are used.
	public void initSettingsContent(){
		//cache
		initCacheCheckState();
		initCacheFrequency();
		initCacheSize();
		//tasks
		initTaskCheckState();
		initTaskMemoryUsed();
		//auto kill
		initAutoKillCheckState();
		initAutoKillFrequency();
		//ignore list
		initCacheLgnoreList();
		initResidualFileLgnoreList();
		initTasksLgnoreList();
		//language
		initCurrentLanguage();
		initLangugageList();

		// initToday has to run before initTodaySize, which compares the loaded date with the
		// current one.
		initTotalSize();
		initToday();
		initTodaySize();
		
		initJoinState();
		initLicenseState();
	}

	public boolean editCacheCheckState(boolean state) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("cacheCheckState", state);
		// commit writes synchronously and its boolean result is ignored, so the reload below
		// returns whatever the file holds after the attempt.
		editor.commit();
		// Reading the value back means the return value always matches storage rather than only
		// the argument.
		initCacheCheckState();
		return isCacheCheckState();
	}

	public int editCacheFrequency(int cacheFrequency) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("cacheFrequency", cacheFrequency);
		editor.commit();
		initCacheFrequency();
		return getCacheFrequency();
	}
	
	public int editCacheSize(int cacheSize) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("cacheSize", cacheSize);
		editor.commit();
		initCacheSize();
		return getCacheSize();
	}

	public boolean editTaskCheckState(boolean state) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("taskCheckState", state);
		editor.commit();
		initTaskCheckState();
		return isTaskCheckState();
	}

	public int editTaskMemoryUsed(int taskMemoryUsed) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("taskMemoryUsed", taskMemoryUsed);
		editor.commit();
		initTaskMemoryUsed();
		return getTaskMemoryUsed();
	}

	public boolean editAutoKillCheckState(boolean state) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autoKillCheckState", state);
		editor.commit();
		initAutoKillCheckState();
		return isAutoKillCheckState();
	}

	public String editCurrentLanguage(String currentLanguage) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("currentLanguage", currentLanguage);
		editor.commit();
		initCurrentLanguage();
		return getCurrentLanguage();
	}

	// Private; callers change the total only through editCleanSize, so the total and the day total
	// move together.
	private long editTotalSize(long totalSize) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("totalSize", totalSize);
		editor.commit();
		initTotalSize();
		return getTotalSize();
	}

	private long editTodaySize(long todaySize) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("todaySize", todaySize);
		editor.commit();
		// The reload compares today with the current date, so when the day changes editToday must
		// already have stored the new date, or this would load 0.
		initTodaySize();
		return getTodaySize();
	}

	private String editToday(String today) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("today", today);
		editor.commit();

		initToday();
		return getToday();
	}

	// Adds one cleaning result to both counters. For example, with todaySize 500, totalSize 2000
	// and cleanSize 100 on the same day, the results are 600 and 2100; on the next day they would
	// be 100 and 2200.
	public void editCleanSize(long cleanSize) {

		long todaySize;

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());

		// Written as date.equals(getToday()) so that a null today counts as a new day rather than
		// throwing.
		if (date.equals(getToday())) {
			todaySize = getTodaySize() + cleanSize;
		} else {
			todaySize = cleanSize;
			// The new date is stored before editTodaySize, whose reload checks it against the
			// current date.
			editToday(date);
		}
		editTodaySize(todaySize);
		// totalSize is not reset by date; it grows by each cleanSize for as long as the file
		// exists.
		long totalSize = getTotalSize() + cleanSize;
		editTotalSize(totalSize);
	}
	
	public boolean editJoinState(boolean state) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("joinState", state);
		editor.commit();
		initJoinState();
		return isJoinState();
	}
	
	public boolean editLicenseState(boolean state) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("licenseState", state);
		editor.commit();
		initLicenseState();
		return isLicenseState();
	}

	public ArrayList<String> editTasksLgnoreList(ArrayList<String> ignoreList) {
		SharedPreferences settings = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// putStringSet serializes the list before the reload clears this.tasksLgnoreList, so
		// passing the list from getTasksLgnoreList back in still saves its contents.
		putStringSet(ed, "tasksLgnoreList", ignoreList).commit();
		initTasksLgnoreList();
		return getTasksLgnoreList();
	}

	public ArrayList<String> editCacheLgnoreList(ArrayList<String> ignoreList) {
		SharedPreferences settings = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// Same write-then-reload sequence as editTasksLgnoreList, under the "cacheLgnoreList" key.
		putStringSet(ed, "cacheLgnoreList", ignoreList).commit();
		initCacheLgnoreList();
		return getCacheLgnoreList();
	}

	public ArrayList<String> editResidualFileLgnoreList(ArrayList<String> ignoreList) {
		SharedPreferences settings = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// Same write-then-reload sequence, under the "residualFileLgnoreList" key.
		putStringSet(ed, "residualFileLgnoreList", ignoreList).commit();
		initResidualFileLgnoreList();
		return getResidualFileLgnoreList();
	}

	public boolean isCacheCheckState() {
		return cacheCheckState;
	}

	// The setters change only the in-memory field. Use the matching edit method to persist a
	// value, or the next init call will overwrite the change.
	public void setCacheCheckState(boolean cacheCheckState) {
		this.cacheCheckState = cacheCheckState;
	}

	public int getCacheFrequency() {
		return cacheFrequency;
	}

	public void setCacheFrequency(int cacheFrequency) {
		this.cacheFrequency = cacheFrequency;
	}
	
	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public boolean isTaskCheckState() {
		return taskCheckState;
	}

	public void setTaskCheckState(boolean taskCheckState) {
		this.taskCheckState = taskCheckState;
	}
	public int getTaskMemoryUsed() {
		return taskMemoryUsed;
	}

	public void setTaskMemoryUsed(int taskMemoryUsed) {
		this.taskMemoryUsed = taskMemoryUsed;
	}

	public boolean isAutoKillCheckState() {
		return autoKillCheckState;
	}

	public void setAutoKillCheckState(boolean autoKillCheckState) {
		this.autoKillCheckState = autoKillCheckState;
	}

	public int getAutoKillFrequency() {
		return autoKillFrequency;
	}

	public void setAutoKillFrequency(int autoKillFrequency) {
		this.autoKillFrequency = autoKillFrequency;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getTodaySize() {
		return todaySize;
	}

	public void setTodaySize(long todaySize) {
		this.todaySize = todaySize;
	}

	// Can return null until initToday or editToday has run.
	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	// Returns the live field list, not a copy, so changes made by the caller are not saved until
	// passed to editCacheLgnoreList.
	public ArrayList<String> getCacheLgnoreList() {
		return cacheLgnoreList;
	}

	// Replacing the list here means later loads refill this new object, since getStringSet reuses
	// the field.
	public void setCacheLgnoreList(ArrayList<String> cacheLgnoreList) {
		this.cacheLgnoreList = cacheLgnoreList;
	}

	public ArrayList<String> getResidualFileLgnoreList() {
		return residualFileLgnoreList;
	}

	public void setResidualFileLgnoreList(ArrayList<String> residualFileLgnoreList) {
		this.residualFileLgnoreList = residualFileLgnoreList;
	}

	public ArrayList<String> getTasksLgnoreList() {
		return tasksLgnoreList;
	}

	public void setTasksLgnoreList(ArrayList<String> tasksLgnoreList) {
		this.tasksLgnoreList = tasksLgnoreList;
	}

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	// Empty until initLangugageList has run.
	public ArrayList<String> getLangugageList() {
		return langugageList;
	}

	public void setLangugageList(ArrayList<String> langugageList) {
		this.langugageList = langugageList;
	}

	public boolean isJoinState() {
		return joinState;
	}

	public void setJoinState(boolean joinState) {
		this.joinState = joinState;
	}

	public boolean isLicenseState() {
		return licenseState;
	}

	public void setLicenseState(boolean licenseState) {
		this.licenseState = licenseState;
	}
	
	
}
