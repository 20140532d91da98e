/*
 * Reads the device call log through the content resolver into one entry per call, then folds those
 * entries into one entry per phone number with a call count. initCallLogConent() runs both passes
 * in that order. Until it has run, the getters return an empty per-call list and a null grouped
 * list. Deletion goes back to the call log provider by number, and only the overload that takes an
 * entry also drops it from the grouped list.
 */
package com.elvatix.content;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.elvatix.bean.CallLogInformation;

import java.util.ArrayList;

public class CallLogContent {
	
	/**
	 * These are the same values as the call log TYPE column, which entries keep as a string, e.g.
	 * "2" for an outgoing call.
	 */
	public final static int INCOMING_TYPE = 1;
	public final static int OUTGOING_TYPE = 2;
	public final static int MISSED_TYPE   = 3;
	private Activity activity;
	
	/**
	 * One entry per call row; the constructor creates it and initCallLogInfoList refills it.
	 */
	private ArrayList<CallLogInformation> callLogInfoList;
	/**
	 * One entry per distinct number with its call count; null until initCallLogCategoryList runs
	 * or a list is handed to initCallLogConent(list).
	 */
	private ArrayList<CallLogInformation> callLogCategoryList;
	
	public CallLogContent(Activity activity) {
		this.activity = activity;
		callLogInfoList = new ArrayList<CallLogInformation>();
	}
	
	/**
	 * Clears and refills the per-call list in the provider's default order, newest call first; a
	 * null cursor leaves the list empty.
	 */
	private void initCallLogInfoList() {
		if (callLogInfoList == null) {
			callLogInfoList = new ArrayList<CallLogInformation>();
		} else{
			callLogInfoList.clear();
		}
		ContentResolver cr = activity.getContentResolver();
		String[] projection = new String[] { CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE, CallLog.Calls.DATE};
		CallLogInformation callLogInfo;
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, projection, null,null, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			// Column indexes are looked up once, outside the row loop.
			int nameId = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int numId = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int dateId = cursor.getColumnIndex(CallLog.Calls.DATE);
			int typeId = cursor.getColumnIndex(CallLog.Calls.TYPE);
			while (cursor.moveToNext()) {
				callLogInfo = new CallLogInformation();
				callLogInfo.setNumber(cursor.getString(numId));
				callLogInfo.setName(cursor.getString(nameId));
				callLogInfo.setType(cursor.getString(typeId));
				callLogInfo.setDate(cursor.getString(dateId));
				callLogInfoList.add(callLogInfo);
			}
			cursor.close();
		}
	}
	
	public ArrayList<CallLogInformation> getCallLogInfoList() {
		return callLogInfoList;
	}
	
	/**
	 * Copies the entry into a fresh object with count 1, so raising counts never changes the
	 * per-call entries.
	 */
	private CallLogInformation addCategoryInfo(CallLogInformation callLogInfo) {
		CallLogInformation callLogCategory = new CallLogInformation();
		callLogCategory.setName(callLogInfo.getName());
		callLogCategory.setDate(callLogInfo.getDate());
		callLogCategory.setNumber(callLogInfo.getNumber());
		callLogCategory.setType(callLogInfo.getType());
		callLogCategory.setCount(1);
		return callLogCategory;
	}

	private void initCallLogCategoryList() {
		// When no grouping exists yet, the call rows are queried again here; otherwise the current
		// per-call list is regrouped.
		if (callLogCategoryList == null || callLogCategoryList.size()<=0) {
			initCallLogInfoList();
		}
		if (callLogCategoryList == null) {
			callLogCategoryList = new ArrayList<CallLogInformation>();
		} else {
			callLogCategoryList.clear();
		}

		// Group call log entries by number, counting calls per number
		for (CallLogInformation callLogInfo : callLogInfoList) {
			// The first entry seen for a number becomes its representative, so with newest-first
			// order it keeps the latest name, type and date; e.g. numbers A, B, A give A with
			// count 2, then B with count 1.
			boolean isExist = false;
			if(callLogCategoryList.size()>0) {
				for (CallLogInformation callLogCategory : callLogCategoryList) {
					if (callLogCategory.getNumber().equals(callLogInfo.getNumber())) {
						callLogCategory.setCount(callLogCategory.getCount() + 1);
						isExist = true;
						break;
					}
				}
			}
			if (!isExist) {
				callLogCategoryList.add(addCategoryInfo(callLogInfo));
			}
		}
	}
	
	public ArrayList<CallLogInformation> getCallLogCategoryList() {
		return callLogCategoryList;
	}
	
	public int getSize() {
		return callLogInfoList == null ? 0 : callLogInfoList.size();
	}
	
	public int getCategoryCount(){
		return callLogCategoryList == null ? 0 : callLogCategoryList.size();
	}
	
	public void initCallLogConent() {
		initCallLogInfoList();
		initCallLogCategoryList();
	}
	
	/**
	 * Replaces the grouped list with the caller's list as is; the per-call list and getSize() are
	 * left unchanged.
	 */
	public void initCallLogConent(ArrayList<CallLogInformation> list) {
		callLogCategoryList = list;
	}
	
	/**
	 * Linear search that returns the first grouped entry whose number equals the argument, or null
	 * when none does.
	 */
	public CallLogInformation getCallLogCategoryInfo(String number) {
		for (CallLogInformation callLogCategory : callLogCategoryList) {
			if (callLogCategory.getNumber().equals(number)) {
				return callLogCategory;
			}
		}
		return null;
	}

	public CallLogInformation getCallLogCategoryInfo(int index) {
		return callLogCategoryList.get(index);
	}
	
	/**
	 * Deletes every call log row with this number and returns the number of rows deleted; neither
	 * cached list is touched, so both stay stale until reloaded.
	 */
	public int deleteCallLogCategoryInfo(String number) {
		ContentResolver cr = activity.getContentResolver();
		String[] selectionArgs = new String[] {number};
		return cr.delete(CallLog.Calls.CONTENT_URI, "number=?",selectionArgs);
	}

	public int deleteCallLogCategoryInfo(CallLogInformation callLogCategory) {
		ContentResolver cr = activity.getContentResolver();
		String[] selectionArgs = new String[] {callLogCategory.getNumber()};
		int count = cr.delete(CallLog.Calls.CONTENT_URI, "number=?",selectionArgs);
		// The entry leaves the grouped list only when the provider reported deleted rows; the
		// per-call list still holds that number's calls.
		if(count>0){
			if(callLogCategoryList!=null){
				callLogCategoryList.remove(callLogCategory);
			}
		}
		return count;
	}
}
