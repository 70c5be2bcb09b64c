/*
 * Robolectric tests for the offline map download. FileAccessI writes at a byte offset in a file it
 * creates. UpdateItem names its temp file by city code, compares versions, and saves and restores
 * its state as JSON next to that file.
 */
package com.amap.api.offlinemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** FileAccessI and UpdateItem: the download file and its saved state. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileAccessWritesFromItsOffsetAndMakesMissingFolders() throws Exception {
		File file = new File(folder.getRoot(), "vmap/beijing.zip.tmp");
		FileAccessI access = new FileAccessI(file.getPath(), 2);
		// Source bytes 1, 2, 3 go to file positions 2 to 4, write returns the count written, and
		// the missing vmap folder is created.
		assertEquals(3, access.write(new byte[] { 9, 1, 2, 3 }, 1, 3));
		access.randomAccessFile.close();

		// a resumed download goes on where the file says it stopped
		access = new FileAccessI(file.getPath(), 4);
		access.write(new byte[] { 7 }, 0, 1);
		access.randomAccessFile.close();
		// Position 4 is overwritten with 7, while positions 0 and 1 were never written and read as
		// zeros.
		assertArrayEquals(new byte[] { 0, 0, 1, 2, 7 }, Files.readAllBytes(file.toPath()));
	}

	@Test(expected = java.io.FileNotFoundException.class)
	public void aNameWithNoFolderIsAnIoErrorAndNoCrash() throws Exception {
		// The no-argument constructor fails with FileNotFoundException, which the test expects in
		// place of any other error.
		new FileAccessI();
	}

	@Test
	public void anItemStartsItsTempFileAndRestoresItsSavedState() throws Exception {
		DownCity city = new DownCity("北京市", "110000", "beijing", "bj", "http://127.0.0.1/110000.zip", 2048L, "9");
		UpdateItem item = new UpdateItem(city);
		File temp = new File(MapDownloadManager.GetDIR() + "110000.zip.tmp");
		assertEquals(temp.getPath(), item.getFileName());
		assertTrue(temp.exists());
		// Versions compare as numbers: "10" is newer than "9", which plain string order would
		// deny.
		assertTrue(item.IsNewVersion("10"));
		assertFalse(item.IsNewVersion("9"));

		item.setDownloadedSize(512);
		item.mState = UpdateItem.STATE_LOADING;
		item.saveToFile();
		// The JSON state goes to the temp path plus ".dt", which the restore below reads.
		item.saveJSONObjectToFile();

		UpdateItem restored = new UpdateItem();
		restored.readFileToJSONObject(new String(Files.readAllBytes(new File(temp.getPath() + ".dt").toPath()), "UTF-8"));
		assertEquals("北京市", restored.getTitle());
		assertEquals("http://127.0.0.1/110000.zip", restored.getUrl());
		assertEquals(512, restored.getDownloadedSize());
		assertEquals(2048, restored.getSize());
		assertEquals(UpdateItem.STATE_LOADING, restored.mState);
		restored.newVersion = "10";
		// The no-argument IsNewVersion checks against the newVersion field set just above.
		assertTrue(restored.IsNewVersion());

		// an unpacked city gets no new temp file
		new File(MapDownloadManager.GetDIR() + "310000").mkdirs();
		new UpdateItem("上海市", "310000", "shanghai", "sh", "", 1L, "1");
		assertFalse(new File(MapDownloadManager.GetDIR() + "310000.zip.tmp").exists());
	}
}
