package au.com.norlenex.mine.db;

/**
 * Container for the user options read from the database
 */
public class OptionsSet {
	private boolean sound;
	private boolean vibrate;
	private boolean ixrilia;
	private boolean completedHard;

	/**
	 * Creates a new options set
	 * 
	 * @param sound Sound is on
	 * @param vibrate Vibration is on
	 * @param ixrilia The Ixrilia controller is used
	 * @param completedHard The player has completed hard mode
	 */
	OptionsSet(boolean sound, boolean vibrate, boolean ixrilia, boolean completedHard) {
		this.sound = sound;
		this.vibrate = vibrate;
		this.ixrilia = ixrilia;
		this.completedHard = completedHard;
	}

	/**
	 * @return True when sound is on
	 */
	public boolean isSound() {
		return sound;
	}

	/**
	 * @return True when vibration is on
	 */
	public boolean isVibrate() {
		return vibrate;
	}

	/**
	 * @return True when the Ixrilia controller option is on
	 */
	public boolean isIxrilia() {
		return ixrilia;
	}

	/**
	 * @return True once hard mode has been completed, which unlocks the cow games
	 */
	public boolean hasCompletedHard() {
		return completedHard;
	}
}
