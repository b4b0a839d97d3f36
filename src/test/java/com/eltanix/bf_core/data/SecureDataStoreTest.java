/*
 * Tests the two SQLite-backed secure stores. Values of each type survive a close and reopen,
 * writing null removes a key, a grouped store keeps each group apart, and a store whose rows were
 * changed behind its back opens empty.
 */
package com.eltanix.bf_core.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.testing.GameTestBase;

import org.junit.Test;

public class SecureDataStoreTest extends GameTestBase
{
	/**
	 * Overwrites the column in every row of the table (no where clause) with the bytes 1, 2, 3,
	 * without going through the store.
	 */
	private static void changeBehindTheStore(Context context, String name, String table, String column)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put(column, new byte[] { 1, 2, 3 });
		db.update(table, values, null, null);
		db.close();
	}

	@Test
	public void simpleStoreKeepsTypedValuesAcrossReopenAndResetsWhenTampered()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
		BFSSimpleSecureDataStore store = new BFSSimpleSecureDataStore(context, "simple.db");
		store.writeString("name", "dragon");
		store.writeInt("level", -3);
		store.writeFloat("speed", 1.5f);
		store.writeData("bytes", new byte[] { 9, 8 });
		store.writeObject("list", new java.util.ArrayList<String>(java.util.Arrays.asList("a", "b")));
		store.writeString("gone", "x");
		// Writing null removes the key, so it reads back as null after reopening.
		store.writeString("gone", null);
		store.close();

		store = new BFSSimpleSecureDataStore(context, "simple.db");
		assertEquals("dragon", store.readString("name"));
		assertEquals(Integer.valueOf(-3), store.readInt("level"));
		assertEquals(Float.valueOf(1.5f), store.readFloat("speed"));
		assertArrayEquals(new byte[] { 9, 8 }, store.readData("bytes"));
		assertEquals(java.util.Arrays.asList("a", "b"), store.readObject("list"));
		assertNull(store.readString("gone"));
		store.close();

		changeBehindTheStore(context, "simple.db", "properties", "data");
		store = new BFSSimpleSecureDataStore(context, "simple.db");
		// After the raw change, reopening gives an empty store, so even a valid key reads null.
		assertNull(store.readString("name"));
		store.close();
	}

	@Test
	public void groupedStoreKeepsEachGroupApartAcrossReopenAndResetsWhenTampered()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
		BFSGroupedSecureDataStore store = new BFSGroupedSecureDataStore(context, "grouped.db");
		store.writeString("key", "a", "first");
		store.writeString("key", "b", "second");
		// The ungrouped int under "key" is stored apart from that key's grouped strings.
		store.writeInt("key", 5);
		store.writeFloat("f", "a", 2.25f);
		store.flush();
		store.close();

		store = new BFSGroupedSecureDataStore(context, "grouped.db");
		assertEquals("first", store.readString("key", "a"));
		assertEquals("second", store.readString("key", "b"));
		assertEquals(Integer.valueOf(5), store.readInt("key"));
		assertEquals(Float.valueOf(2.25f), store.readFloat("f", "a"));
		// The same key in another group holds nothing.
		assertNull(store.readFloat("f", "b"));
		store.writeString("key", "a", null);
		assertNull(store.readString("key", "a"));
		store.close();

		changeBehindTheStore(context, "grouped.db", "properties", "data");
		store = new BFSGroupedSecureDataStore(context, "grouped.db");
		// The grouped store also starts empty after the change.
		assertNull(store.readString("key", "b"));
		store.close();
	}
}
