/*
 * Checks FileAdaptor's save slots on Robolectric's external storage: an absent slot is reported
 * missing and loads as null, a file of text that is not a save counts as present yet still loads
 * as null, and a write fails when the slot's path is a directory.
 */
package au.com.norlenex.mine.filesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A missing or damaged save loads as none, and a save that cannot be written reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAdaptorTest {

	@Test
	public void missingUnreadableAndUnwritableSavesFail() throws Exception {
		assertFalse(FileAdaptor.hasSaveSlot(1));
		assertNull(FileAdaptor.loadSaveFromFile(1));

		File folder = new File(Environment.getExternalStorageDirectory(), "au.com.norlenex.mine");
		folder.mkdirs();
		// Placed under the name the adaptor uses for slot 1, so hasSaveSlot now finds it.
		Files.write(new File(folder, "slot1.sav").toPath(), "not a save".getBytes());
		assertTrue(FileAdaptor.hasSaveSlot(1));
		assertNull(FileAdaptor.loadSaveFromFile(1));

		// A directory where slot 3's file would go makes the write for a save with id 3 report
		// false.
		new File(folder, "slot3.sav").mkdir();
		SaveGame save = new SaveGame();
		save.setId(3);
		assertFalse(FileAdaptor.saveGameFile(save));
	}
}
