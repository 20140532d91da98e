package com.elvatix.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the app's bundled databases, such as "gu.db", by file name. On first use a database
 * is built under the app's database path from the SQL script of the same name in the assets
 * ("gu.db" from "gu.sql"). Callers close the database they got and then call
 * {@link #closeAllDatabase()}; the next {@link #getDatabase(String)} opens it again.
 */
public class DatabaseManager {

	private static DatabaseManager manager;
	private static final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private final Context context;

	private DatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * Called before every use; makes the manager once per Application.
	 */
	public static synchronized void initManager(Application application) {
		if (manager == null || manager.context != application) {
			manager = new DatabaseManager(application);
		}
	}

	public static synchronized DatabaseManager getManager() {
		return manager;
	}

	/**
	 * Returns an open database, reusing the last one unless a caller has closed it.
	 */
	public SQLiteDatabase getDatabase(String name) {
		synchronized (DatabaseManager.class) {
			SQLiteDatabase db = databases.get(name);
			if (db != null && db.isOpen()) {
				return db;
			}
			File file = context.getDatabasePath(name);
			if (!file.exists()) {
				create(name, file);
			}
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			databases.put(name, db);
			return db;
		}
	}

	/**
	 * Closes every database still open and forgets them all.
	 */
	public static synchronized void closeAllDatabase() {
		for (SQLiteDatabase db : databases.values()) {
			if (db.isOpen()) {
				db.close();
			}
		}
		databases.clear();
	}

	/**
	 * Builds the database in a temporary file and renames it into place only when the whole
	 * script has run, so a failed or interrupted build is redone on the next call.
	 */
	private void create(String name, File file) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(file.getPath() + ".tmp");
		SQLiteDatabase.deleteDatabase(temp);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
		try {
			db.beginTransaction();
			try {
				for (String sql : readScript(name.replaceFirst("\\.db$", "") + ".sql")) {
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (IOException e) {
			throw new SQLiteException("cannot read the script of " + name, e);
		} finally {
			db.close();
		}
		if (!temp.renameTo(file)) {
			SQLiteDatabase.deleteDatabase(temp);
			throw new SQLiteException("cannot create " + file);
		}
	}

	/**
	 * Splits an asset script into statements: each ends with ";" at the end of a line, and lines
	 * starting with "--" are comments.
	 */
	private List<String> readScript(String asset) throws IOException {
		InputStream in = context.getAssets().open(asset);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		List<String> statements = new ArrayList<String>();
		StringBuilder statement = new StringBuilder();
		for (String line : out.toString("UTF-8").split("\r?\n")) {
			String trimmed = line.trim();
			if (trimmed.startsWith("--")) {
				continue;
			}
			statement.append(line).append('\n');
			if (trimmed.endsWith(";")) {
				String sql = statement.toString().trim();
				sql = sql.substring(0, sql.length() - 1).trim();
				if (sql.length() > 0) {
					statements.add(sql);
				}
				statement.setLength(0);
			}
		}
		if (statement.toString().trim().length() > 0) {
			throw new SQLiteException(asset + " ends without \";\"");
		}
		return statements;
	}
}
