/*
 * Builds the privacy list: one row for each bundled privacy-table entry whose package is an
 * installed launcher app, then one summary row each for SMS and the call log. initPrivacyContent
 * clears the list and runs these stages in that order. Each new row is passed to the
 * CallItemChangeInterface listener, and the app scan reports progress to CallProgressInterface
 * from 5 up to 85. The isStop flag is read between stages and inside the scan loops, so a scan can
 * end early with a partial list. After each load, the SMS and call-log loaders stay available
 * through their getters.
 */
package com.elvatix.content;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvatix.bean.PrivacyInformation;
import com.elvatix.db.DatabaseManager;
import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivacyContent {

	private Activity activity;

	/**
	 * Both listeners may be null, and every call to them checks for that first.
	 */
	private CallProgressInterface callProgress;
	private CallItemChangeInterface callItemChange;
	
	private boolean isStop;
	
	private CallLogContent callLogContent;
	private SMSContent smsContent;

	private ArrayList<PrivacyInformation> privacyInfoList;
	/**
	 * These rows are remembered so that reloading SMS or the call log rewrites the existing row's
	 * text instead of creating a new row.
	 */
	private PrivacyInformation smsPrivacyInfo;
	private PrivacyInformation callLogPrivacyInfo;

	public PrivacyContent(Activity activity, CallProgressInterface callProgress, CallItemChangeInterface callItemChange) {
		this.activity = activity;
		this.callProgress=callProgress;
		this.callItemChange=callItemChange;
		privacyInfoList = new ArrayList<PrivacyInformation>();
	}

	public int getSize() {
		if (privacyInfoList != null) {
			return privacyInfoList.size();
		}
		return 0;
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	public ArrayList<PrivacyInformation> getPrivacyInfoList() {
		return privacyInfoList;
	}
	
	public CallLogContent getCallLogContent() {
		return callLogContent;
	}

	public SMSContent getSMSContent() {
		return smsContent;
	}

	private PrivacyInformation addPrivacyInformation(Drawable icon, String name) {
		PrivacyInformation item = new PrivacyInformation();
		item.setIcon(icon);
		item.setName(name);
		return item;
	}

	/**
	 * 获取隐私信息
	 */
	public void initPrivacyContent() {
		if (privacyInfoList == null) {
			privacyInfoList = new ArrayList<PrivacyInformation>();
		} else {
			privacyInfoList.clear();
		}
		// Stopping during the app scan skips the SMS and call-log stages, but rows already added
		// stay in the list.
		if (!isStop) {
			initCustomPrivacy();
		}
		if (!isStop) {
			initSMSPrivacy();
			initCallLogPrivacy();
		}
	}

	/**
	 * Loads the SMS store again and shows its counts in the SMS row, adding the row the first time.
	 */
	public void initSMSPrivacy() {
		smsContent = new SMSContent(activity, 0);
		smsContent.initSMSConent();
		smsPrivacyInfo = setPrivacyCounts(smsPrivacyInfo, R.drawable.privacy_sms, R.string.sms,
				R.string.sms_group_info, smsContent.getCategoryCount(), smsContent.getSize());
	}

	/**
	 * Loads the call log again and shows its counts in the call-log row, adding the row the first
	 * time.
	 */
	public void initCallLogPrivacy() {
		callLogContent = new CallLogContent(activity);
		callLogContent.initCallLogConent();
		callLogPrivacyInfo = setPrivacyCounts(callLogPrivacyInfo, R.drawable.privacy_call_log, R.string.call_log,
				R.string.call_log_group_info, callLogContent.getCategoryCount(), callLogContent.getSize());
	}

	private PrivacyInformation setPrivacyCounts(PrivacyInformation item, int icon, int name, int info, int groups, int size) {
		// The group count and item count, in that order, fill the placeholders of the format
		// resource.
		String dec = activity.getString(info, groups, size);
		// Only the first call for a row creates it, adds it and notifies the listener. Later calls
		// just replace its description.
		if (item == null) {
			item = addPrivacyInformation(activity.getResources().getDrawable(icon), activity.getString(name));
			item.setDec(dec);
			privacyInfoList.add(item);
			if (callItemChange != null) {
				callItemChange.method(item, CallItemChangeInterface.ITEM_CHANGE_ADD);
			}
		}
		item.setDec(dec);
		return item;
	}
	
	/**
	 * 得到App版本的语言 zh_CN en
	 */
	private String getLanguage() {
		String language = "en";
		Resources resource = activity.getResources();
		Configuration config = resource.getConfiguration();
		language = config.locale.getLanguage();
		// Chinese gets its country appended, e.g. "zh" with "CN" gives "zh_CN", while other
		// languages stay bare, such as "en"; this is the form matched against the translation
		// table's language column.
		if ("zh".equals(language)) {
			language += "_" + config.locale.getCountry();
		}
		return language;
	}

	/**
	 * 获取所有App的信息
	 */
	private List<ResolveInfo> getApplications() {
		PackageManager pm = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// Sorting by label decides which activity is matched first when one package has several
		// launcher entries.
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
		return list;
	}

	private void initCustomPrivacy() {
		if (callProgress != null) {
			// Progress is reported as a fixed placeholder label with a maximum of 100: 5 before
			// the app list is read, and 15 once it is loaded.
			callProgress.method("...", 100, 5);
		}
		List<ResolveInfo> list = getApplications();
		if (callProgress != null) {
			callProgress.method("...", 100, 15);
		}
		DatabaseManager.initManager(activity.getApplication());
		DatabaseManager manager=DatabaseManager.getManager();
		
		SQLiteDatabase db = null;
		try {
			db = manager.getDatabase("gu.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If opening the database throws, the error is only printed and no app rows are added, but
		// the SMS and call-log stages still run.
		if(db!=null){
			String sql = "SELECT "
					+ "privacy.[pakname] AS pakname, "
					+ "privacytips.[name] AS tipsename, "
					+ "privacytipslanguage.[value] AS tipsname "
					+ "FROM " + "privacy, privacytips "
					+ "LEFT JOIN "
					+ "privacytipslanguage ON privacytips.[id] = privacytipslanguage.[_id] ";
			// The LEFT JOIN joins only the translation in the current language, so a tip without one
			// keeps its row with a NULL value. An empty language falls back to "en".
			if (!TextUtils.isEmpty(getLanguage())) {
				sql += "AND privacytipslanguage.[language] = \""
						+ getLanguage() + "\" ";
			} else {
				sql += "AND privacytipslanguage.[language] = \"en\" ";
			}
			sql += "WHERE " + "privacy.[tips] = privacytips.[id] ";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int count=0;
			// A failed query leaves the cursor null, which ends the loop at once.
			while (!isStop && cursor != null && cursor.moveToNext()) {
				String pakname = cursor.getString(cursor
						.getColumnIndex("pakname"));
				count++;
				if (callProgress != null) {
					// Integer math spreads the rows over 15 to 85. For example, row 7 of 20 gives
					// 15 + 490/20 = 15 + 24 = 39, and the last row always gives 85.
					callProgress
							.method(pakname, 100, 15 + (count*70/cursor.getCount()));
				}
				String tipsname = cursor.getString(cursor
						.getColumnIndex("tipsname"));
				// 没有本地化的提示时使用默认名称
				if (TextUtils.isEmpty(tipsname)) {
					tipsname = cursor.getString(cursor
							.getColumnIndex("tipsename"));
				}
				// Only the first matching launcher entry produces a row, because of the break. A
				// package absent from the device produces none, and a package listed in several
				// privacy rows produces one row for each.
				for (ResolveInfo resolveInfo : list) {
					if(isStop){
						break;
					}
					String packName = resolveInfo.activityInfo.packageName;
					if (packName.equals(pakname)) {
						String title = resolveInfo.loadLabel(
								activity.getPackageManager()).toString();
						title = title.trim();
						Drawable icon = null;
						if (!TextUtils.isEmpty(packName)) {
							icon = resolveInfo.loadIcon(activity
									.getPackageManager());
						}
						PrivacyInformation privacyInfo = addPrivacyInformation(
								icon, title);
						privacyInfo.setDec(tipsname);
						privacyInfo.setApkname(packName);
						privacyInfoList.add(privacyInfo);
						if(callItemChange!=null){
							callItemChange.method(privacyInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
						}
						break;
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// The database handle is closed before the manager-wide close, and both happen only
			// when the database was opened.
			db.close();
			DatabaseManager.closeAllDatabase();
		}
	}
}
