/*
 * Checks under Robolectric that the shared database manager hands out an open "gu.db" that holds
 * data. This holds on first use and also after a caller closed it and all databases were closed.
 * It also checks that each query the app's screens build for "en" finds at least one row. The
 * helper open() initialises the manager on the test application before every fetch, and tearDown
 * closes all databases so no handle outlives a test.
 */
package com.elvatix.db;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	// The queries of the callers as they build them for the language "en".
	private static final String CACHE = "select software.[id] as id, software.[name] as name, software.[englishname] as ename, cachetype.[name] as cachename, software.[apkname] as apkname, cache.[cachepath] as path, cache.[state] as states, cachetypelanguage.[value] as clname from software, cache, cachetype, cachetypelanguage where software.[id]=cache.[softid] and cache.[type] = cachetype.[id] and cachetype.[id] = cachetypelanguage.[cachetypeid] "
			+ "and cachetypelanguage.[language] = \"en\" "
			+ "order by name, cachename";
	/**
	 * The LEFT JOINs keep a leftover row even when its type or its "en" translation is missing.
	 * The language test sits in the join condition, so it filters only the joined translation and
	 * never drops software rows.
	 */
	private static final String LEFTOVERS = "SELECT software.[name] AS name, software.[englishname] AS ename, appleftovers.[filepath] AS filepath, leftovertype.[name] AS leftname, leftovertypelanguage.[value] AS leftnamelanguage "
			+ "FROM software, appleftovers LEFT JOIN leftovertype ON appleftovers.[type] = leftovertype.[id] LEFT JOIN leftovertypelanguage ON leftovertype.[id] = leftovertypelanguage.[_id] "
			+ "AND leftovertypelanguage.[language] = \"en\" "
			+ "WHERE software.[id] = appleftovers.[softid] order by ename, name;";
	private static final String ADVERTISING = "SELECT advertising.[name] AS ename, advfolder.[filepath] AS filepath, advfolder.[state] AS state, advlanguage.[value] AS name "
			+ "FROM advfolder, advertising LEFT JOIN advlanguage ON advertising.[id] = advlanguage.[_id] "
			+ "AND advlanguage.[language] = \"en\" "
			+ "WHERE advertising.[id] = advfolder.[_id] order by ename, name;";
	private static final String PRIVACY = "SELECT privacy.[pakname] AS pakname, privacytips.[name] AS tipsename, privacytipslanguage.[value] AS tipsname "
			+ "FROM privacy, privacytips LEFT JOIN privacytipslanguage ON privacytips.[id] = privacytipslanguage.[_id] "
			+ "AND privacytipslanguage.[language] = \"en\" "
			+ "WHERE privacy.[tips] = privacytips.[id] ";
	private static final String CLUTTERAPPS = "SELECT clutterapps.[packageName] AS packageName, "
			+ "clutterapps.[name] AS name, "
			+ "clutterapps.[path] AS path, "
			+ "clutterapps.[wantToKeep] AS wantToKeep FROM clutterapps";

	@After
	public void tearDown() {
		DatabaseManager.closeAllDatabase();
	}

	/** Gets the database the way every caller does. */
	private SQLiteDatabase open() {
		DatabaseManager.initManager(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getManager().getDatabase("gu.db");
		assertNotNull(db);
		assertTrue(db.isOpen());
		return db;
	}

	@Test
	public void getDatabaseIsOpenAgainAfterCloseAndCloseAll() {
		// Closing the handle directly and then through closeAllDatabase must not leave the manager
		// returning a closed object, since the second open() asserts isOpen before the count query
		// runs.
		SQLiteDatabase first = open();
		first.close();
		DatabaseManager.closeAllDatabase();
		SQLiteDatabase second = open();
		Cursor cursor = second.rawQuery("SELECT count(*) FROM software", null);
		assertTrue(cursor.moveToFirst());
		assertTrue(cursor.getInt(0) > 0);
		cursor.close();
	}

	@Test
	public void everyCallerQueryFindsRows() {
		// Each query gets its own open, close and closeAllDatabase, so every round starts from the
		// same state a first caller would see.
		for (String sql : new String[] { CACHE, LEFTOVERS, ADVERTISING, PRIVACY, CLUTTERAPPS }) {
			SQLiteDatabase db = open();
			// rawQuery throws when a table or column is missing.
			Cursor cursor = db.rawQuery(sql, null);
			// The failure message carries the SQL text, which tells which of the five queries came
			// back empty.
			assertTrue("no row: " + sql, cursor.getCount() > 0);
			cursor.close();
			db.close();
			DatabaseManager.closeAllDatabase();
		}
	}
}
