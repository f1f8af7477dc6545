package au.com.norlenex.mine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.norlenex.mine.GameProgress;

/**
 * Stores the user options and the challenge progress in an SQLite database
 */
public class DbAdaptor {

	private static final String DATABASE_NAME = "mine.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Helper that creates the tables, with the single options row holding the defaults: sound
	 * and vibration on, controller off, hard mode not completed.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE options (sound INTEGER, vibrate INTEGER, ixrilia INTEGER, completedhard INTEGER)");
			db.execSQL("INSERT INTO options VALUES (1, 1, 0, 0)");
			db.execSQL("CREATE TABLE progress (levelcode INTEGER PRIMARY KEY, best INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final DatabaseHelper helper;

	private SQLiteDatabase db;

	/**
	 * Creates the adaptor; nothing is read until open is called
	 * 
	 * @param context Context that owns the database
	 */
	public DbAdaptor(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Opens the database, creating it on first use
	 */
	public void open() {
		db = helper.getWritableDatabase();
	}

	/**
	 * Closes the database
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Reads the stored options
	 * 
	 * @return The current options
	 */
	public OptionsSet getOptions() {
		Cursor c = db.rawQuery("SELECT sound, vibrate, ixrilia, completedhard FROM options", null);
		try {
			c.moveToFirst();
			return new OptionsSet(c.getInt(0) != 0, c.getInt(1) != 0, c.getInt(2) != 0, c.getInt(3) != 0);
		} finally {
			c.close();
		}
	}

	/**
	 * Turns sound on when off and off when on
	 */
	public void toggleSound() {
		db.execSQL("UPDATE options SET sound = 1 - sound");
	}

	/**
	 * Turns vibration on when off and off when on
	 */
	public void toggleVibrate() {
		db.execSQL("UPDATE options SET vibrate = 1 - vibrate");
	}

	/**
	 * Turns the Ixrilia controller option on when off and off when on
	 */
	public void toggleIxrilia() {
		db.execSQL("UPDATE options SET ixrilia = 1 - ixrilia");
	}

	/**
	 * Records whether hard mode has been completed
	 * 
	 * @param completed True once hard mode is completed
	 */
	public void setCompletedHard(boolean completed) {
		ContentValues values = new ContentValues();
		values.put("completedhard", completed ? 1 : 0);
		db.update("options", values, null, null);
	}

	/**
	 * Stores a challenge result, keeping the larger best of the stored and the new one
	 * 
	 * @param levelCode Code of the challenge
	 * @param best Milliseconds left on the clock
	 */
	public void submitGameProgress(int levelCode, int best) {
		db.execSQL("INSERT OR IGNORE INTO progress VALUES (?, ?)", new Object[] { levelCode, best });
		db.execSQL("UPDATE progress SET best = ? WHERE levelcode = ? AND best < ?", new Object[] { best, levelCode, best });
	}

	/**
	 * Reads the progress of every challenge played to its target
	 * 
	 * @return Progress ordered by level code, or null when there is none
	 */
	public GameProgress[] getGameProgress() {
		Cursor c = db.rawQuery("SELECT levelcode, best FROM progress ORDER BY levelcode", null);
		try {
			if (c.getCount() == 0)
				return null;
			GameProgress[] progress = new GameProgress[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
				progress[i] = new GameProgress(c.getInt(0), c.getInt(1));
			return progress;
		} finally {
			c.close();
		}
	}
}
