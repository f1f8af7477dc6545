package au.com.norlenex.mine.filesystem;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes the saved games, one file per slot in the app's folder on external storage
 */
public class FileAdaptor {

	/**
	 * Gets the file of a save slot
	 * 
	 * @param slot Save slot
	 * @return The slot's file, which may not exist
	 */
	private static File getSlotFile(int slot) {
		return new File(new File(Environment.getExternalStorageDirectory(), "au.com.norlenex.mine"), "slot" + slot + ".sav");
	}

	/**
	 * @param slot Save slot
	 * @return True when the slot holds a save
	 */
	public static boolean hasSaveSlot(int slot) {
		return getSlotFile(slot).exists();
	}

	/**
	 * Loads the save of a slot
	 * 
	 * @param slot Save slot
	 * @return The saved game, or null when there is none or it cannot be read
	 */
	public static SaveGame loadSaveFromFile(int slot) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getSlotFile(slot)))) {
			return (SaveGame) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes a save to the slot its id names, replacing what was there
	 * 
	 * @param save The game to save
	 * @return True when the save was written
	 */
	public static boolean saveGameFile(SaveGame save) {
		File file = getSlotFile(save.getId());
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(save);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes the save of a slot
	 * 
	 * @param slot Save slot
	 */
	public static void deleteSaveFile(int slot) {
		getSlotFile(slot).delete();
	}
}
