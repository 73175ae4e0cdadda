/*
 * Checks the registry table through DBAdapter, from insert to delete and upgrade, and that the
 * backup agent covers the preferences file that PreferencesHelper writes.
 */
package com.dallerio.trial.taktiming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void dbAdapterStoresFindsAndDeletesRegistries() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Inserts take minutes, seconds and milliseconds pairs and return the new row id.
		long first = db.insertTaktRegistry("html min", "csv min", "html sec", "csv sec", "html ms", "csv ms", "2026-03-04 05:06:07");
		long second = db.insertTaktRegistry("b", "b", "b", "b", "b", "b", "2026-03-04 05:06:08");
		assertTrue(first > 0 && second > first);
		assertEquals(2, db.getAllTaktRegistries().getCount());

		// The cursor comes back already on the row; its columns are id, seconds, minutes,
		// milliseconds and date, not the insert order.
		Cursor registry = db.getTaktRegistry(first);
		String[] columns = new String[8];
		for (int i = 0; i < 8; i++)
			columns[i] = registry.getString(i);
		assertArrayEquals(new String[] {String.valueOf(first), "html sec", "csv sec", "html min", "csv min", "html ms", "csv ms",
				"2026-03-04 05:06:07"}, columns);
		// This lookup expects the date already wrapped in single quotes.
		assertEquals(second, db.getTaskRegistrybyDate("'2026-03-04 05:06:08'").getLong(0));

		assertTrue(db.deleteTaktRegistry(first));
		// Deleting a row that is gone reports false, and clearing an empty table does too.
		assertFalse(db.deleteTaktRegistry(first));
		assertEquals(1, db.getAllTaktRegistries().getCount());
		assertTrue(db.deleteTaktHistoryRegistry());
		assertFalse(db.deleteTaktHistoryRegistry());

		// A raised version starts the table afresh.
		db.insertTaktRegistry("c", "c", "c", "c", "c", "c", "2026-03-04 05:06:09");
		// The helper is a private field, read by reflection to run onUpgrade directly.
		SQLiteOpenHelper helper = ReflectionHelpers.getField(db, "DBHelper");
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, db.getAllTaktRegistries().getCount());
		db.close();
	}

	@Test
	public void backupAgentBacksUpTheFileThatHoldsThePreferences() {
		Context app = RuntimeEnvironment.getApplication();
		MyBackupAgent agent = new MyBackupAgent();
		agent.attach(app);
		// onCreate registers the preferences helper under the key myprefs; the dispatcher's helper
		// map and file list are read by reflection.
		agent.onCreate();
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("myprefs");
		String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
		assertArrayEquals(new String[] {"prefs_trial"}, files);

		// The time unit written by PreferencesHelper lands in that same file, so backups include
		// it.
		new PreferencesHelper(app).saveTimeUnit(60000);
		assertEquals(60000, app.getSharedPreferences(files[0], Context.MODE_PRIVATE).getInt("timeUnit", 0));
	}
}
