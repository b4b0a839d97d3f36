/*
 * Tests that BFSDataFile maps paths beginning with "/" into the app's files directory, and covers
 * its directory creation, writes, sliced appends, seek, read, listing and deletion, including what
 * each returns when the path is of the wrong kind.
 */
package com.eltanix.bf_core.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.testing.GameTestBase;

import org.junit.Test;

import java.io.File;

public class BFSDataFileTest extends GameTestBase
{
	@Test
	public void filesAreCreatedWrittenAppendedReadListedAndDeletedUnderTheFilesDirectory() throws Exception
	{
		// Clears the cached location so that it is worked out again from the files directory.
		setStatic(BFSDataFile.class, "m_dataLocation", null);
		assertTrue(BFSDataFile.createDirectoryAtPath("/saves/slot"));
		assertTrue(BFSDataFile.directoryExistsAtPath("/saves"));

		BFSDataFile file = new BFSDataFile();
		file.open("/saves/slot/game.dat", "rw");
		file.setData(new byte[] { 1, 2, 3 });
		// Appends 2 bytes from offset 1, that is 4 and 5, so the file holds 1, 2, 3, 4, 5 and has
		// size 5.
		file.appendData(new byte[] { 9, 4, 5, 9 }, 1, 2);
		assertEquals(5, file.getSize());
		assertTrue(file.seek(3));
		// Asking for 10 bytes at position 3 returns only the 2 that remain.
		assertArrayEquals(new byte[] { 4, 5 }, file.read(10));
		file.close();

		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, BFSDataFile.readContentsOfFile("/saves/slot/game.dat"));
		File expected = new File(ApplicationContext.getMainApplicationInstance().getFilesDir(), "saves/slot/game.dat");
		// Listing /saves returns the full path of the file nested in slot but not the slot
		// directory itself.
		assertArrayEquals(new String[] { expected.getPath() }, BFSDataFile.getFilesInDirectoryAtPath("/saves"));

		// Listing a plain file gives null, deleting a directory that still holds a file fails, and
		// creating a directory over a file fails.
		assertNull(BFSDataFile.getFilesInDirectoryAtPath("/saves/slot/game.dat"));
		assertFalse(BFSDataFile.deletFileAtPath("/saves/slot"));
		assertFalse(BFSDataFile.createDirectoryAtPath("/saves/slot/game.dat"));
		assertTrue(BFSDataFile.deletFileAtPath("/saves/slot/game.dat"));
		// Once its only file is gone, the directory tree lists as null even though slot still
		// exists.
		assertNull(BFSDataFile.getFilesInDirectoryAtPath("/saves"));
	}
}
