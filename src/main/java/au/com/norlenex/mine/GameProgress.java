package au.com.norlenex.mine;

/**
 * Container that hold the key information from the database about the challenge sets
 *
 */
public class GameProgress {
	private int levelCode;
	
	private int best;

	/**
	 * Gets the type and subtype of the game in code form
	 * 
	 * @return Code representing the challenge type and id
	 */
	public int getLevelCode() {
		return levelCode;
	}

	/**
	 * Stores the level code
	 * 
	 * @param levelCode The level code to set
	 */
	public void setLevelCode(int levelCode) {
		this.levelCode = levelCode;
	}

	/**
	 * Gets the players best recorded time in milliseconds
	 * 
	 * @return The best time in milliseconds
	 */
	public int getBest() {
		return best;
	}

	/**
	 * Stores the best time
	 * 
	 * @param best The best time to set
	 */
	public void setBest(int best) {
		this.best = best;
	}

	/**
	 * Creates a new game progress instance
	 * 
	 * @param levelCode Code representing the challenge type and id
	 * @param best Best time in milliseconds
	 */
	public GameProgress(int levelCode, int best) {
		super();
		this.levelCode = levelCode;
		this.best = best;
	}
	
	/**
	 * Gets the code representing the level type
	 * 
	 * @return Code representing the type of challenge
	 */
	public int getLevelTypeCode(){
		// levelCode packs type * 1000 + subtype. For example, 2007 gives type 2.
		return levelCode / 1000;
	}
	
	/**
	 * Gets the code representing the level sub type
	 * 
	 * @return Code representing the challenge
	 */
	public int getLevelSubTypeCode(){
		// This is the remainder after removing whole thousands. For example, 2007 gives 7.
		// Subtypes must stay below 1000 to survive this split.
		return levelCode - (levelCode / 1000) * 1000;
	}

}
