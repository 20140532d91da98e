package com.elvatix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Device stand-ins: the phone's SMS store (authority "sms"), call log (authority "call_log") and
 * phone book (authority "com.android.contacts") are not on the host. Each is a ContentProvider
 * over an in-memory SQLite table, registered with Robolectric.setupContentProvider by the start
 * command and the tests, never in the manifest.
 */
public class DeviceProviders {

	/** A provider over one SQLite table: query, insert, and delete by selection. */
	public abstract static class Table extends ContentProvider {
		private final String table;
		private final String columns;
		private SQLiteDatabase db;

		Table(String table, String columns) {
			this.table = table;
			this.columns = columns;
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(table, null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return db.delete(table, selection, selectionArgs);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return db.update(table, values, selection, selectionArgs);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** content://sms/: the SMS store. */
	public static class Sms extends Table {
		public Sms() {
			super("sms", "_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER");
		}
	}

	/** content://call_log/calls: the call log. */
	public static class CallLog extends Table {
		public CallLog() {
			super("calls", "_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER");
		}
	}

	/** content://com.android.contacts/data/phones: the phone book, one row per number. */
	public static class Contacts extends Table {
		public Contacts() {
			super("phones", "display_name TEXT, data1 TEXT, contact_id INTEGER");
		}
	}
}
