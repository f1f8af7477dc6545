package au.com.norlenex.mine;

import android.content.Context;

import java.io.Serializable;

/**
 * Bundle of properties to hold game settings
 */
public class GameSettings implements Serializable {
	
	/**
	 * Instances travel in Intent extras as Serializable, so sender and receiver must agree on this
	 * id.
	 */
	private static final long serialVersionUID = 1L;

	public static final int CONDITION_NONE = 0;
	public static final int CONDITION_NO_SUPPORTS = 1;
	public static final int CONDITION_NO_LADDERS = 2;
	public static final int CONDITION_ONLY_FROM_BELOW = 3;
	public static final int CONDITION_ALL_COAL = 4;
	public static final int CONDITION_CASH_START = 5;
	public static final int CONDITION_BIG_GEM = 6;
	public static final int CONDITION_BIG_GEM_CHASM = 7;
	
	/**
	 * A medal of 0, the field default, means no medal has been earned.
	 */
	public static final int MEDAL_BRONZE = 1;
	public static final int MEDAL_SILVER = 2;
	public static final int MEDAL_GOLD = 3;

	private static final int MEDAL_IMG_BRONZE = R.drawable.bronze;
	private static final int MEDAL_IMG_SILVER = R.drawable.silver;
	private static final int MEDAL_IMG_GOLD = R.drawable.gold;

	/**
	 * New instances start locked until progress is applied.
	 */
	public static final int STATUS_LOCKED = 0;
	public static final int STATUS_UNLOCKED = 1;
	public static final int STATUS_COMPLETE = 2;

	public static final int AIM_STANDARD = 1;
	public static final int AIM_SPEED_GOLD = 2;
	public static final int AIM_SPEED_COLLECT_ITEM = 3;

	private int id;
	private String name;
	private int best;
	private int mode;
	private int aimGold;
	private int aimSilver;
	private int aimBronze;
	private int targetType;
	private int condition;

	private String aimString;
	
	private int medal;

	private int target;

	private int status = STATUS_LOCKED;

	/**
	 * A constructor with some more specific settings for challenges
	 * 
	 * @param id Unique id for the game
	 * @param name Name for display
	 * @param mode Mode for the game
	 * @param aimGold Number of seconds for gold medal
	 * @param aimSilver Number of seconds for silver medal
	 * @param aimBronze Number of seconds for bronze medal
	 * @param aimDescription Description to display to the user of the challenge
	 * @param targetId Controls what the target is (i.e. items to collect etc)
	 * @param targetType More specific target info
	 * @param challengeCondition Challenge conditions, these alter the basic rules of the game
	 */
	public GameSettings(int id, String name, int mode, int aimGold, int aimSilver, int aimBronze, String aimDescription, int targetId, int targetType, int challengeCondition){
		super();
		this.id = id;
		this.condition = challengeCondition;
		this.targetType = targetType;
		this.aimGold = aimGold;
		this.aimSilver = aimSilver;
		this.aimBronze = aimBronze;
		this.aimString = aimDescription;
		this.mode = mode;
		this.name = name;
		this.target = targetId;
	}

	/**
	 * Returns the status of the challenge
	 * 
	 * @return Status of challenge, STATUS_LOCKED, STATUS_UNLOCKED, STATUS_COMPLETE
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * Sets the status of the challenge
	 * 
	 * @param status Status, STATUS_LOCKED, STATUS_UNLOCKED, STATUS_COMPLETE
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Gets the best time for this challenge
	 * 
	 * @return Best time in milliseconds
	 */
	public int getBest() {
		return best;
	}
	/**
	 * Sets the best time and determines a medal
	 * 
	 * @param best Best time in milliseconds
	 */
	public void setBest(int best) {
		this.best = best;
		// Seconds are computed as aimBronze minus the stored milliseconds in whole seconds. With
		// aimBronze 180 and best 150000, this gives 30, which is below aimGold 80, so the result
		// is gold.
		int bestTime = this.aimBronze - best / 1000;
		if (bestTime < this.aimGold) {
			this.medal = MEDAL_GOLD;
		} else if (bestTime < this.aimSilver) {
			this.medal = MEDAL_SILVER;
		} else if (bestTime < this.aimBronze) {
			// If no band matches, the previous medal is kept.
			this.medal = MEDAL_BRONZE;
		}
	}
	
	/**
	 * Sets the medal the user has won on this level
	 * 
	 * @param medal Medal code, MEDAL_BRONZE, MEDAL_SILVER, MEDAL_GOLD
	 */
	public void setMedal(int medal) {
		this.medal = medal;
	}
	
	/**
	 * Gets the image of the medal for displaying
	 * 
	 * @return Image resource for medal
	 */
	public int getMedalImg() {
		// Returns 0 when no medal is set.
		int medalImg = 0;
		switch (medal) {
		case MEDAL_BRONZE:
			medalImg = MEDAL_IMG_BRONZE;
			break;
		case MEDAL_SILVER:
			medalImg = MEDAL_IMG_SILVER;
			break;
		case MEDAL_GOLD:
			medalImg = MEDAL_IMG_GOLD;
			break;
		}
		return medalImg;
	}
	/**
	 * Gets the challenge name
	 * 
	 * @param context Context required to get the text value for 'locked' for challenges that are unavailable
	 * @return Name of challenge or 'locked'
	 */
	public String getName(Context context) {
		if (this.status == STATUS_LOCKED) {
			return context.getString(R.string.locked);
		} else {
			return name;
		}
	}

	/**
	 * Set the name of the challenge
	 * 
	 * @param name Set the appropriate name of the challenge
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the number of seconds you need to do the task in for a gold medal
	 * 
	 * @return Time in seconds
	 */
	public int getAimGold() {
		return aimGold;
	}

	/** 
	 * Gets the number of seconds you need to do the task in for a silver medal
	 *
	 * @return Time in seconds
	 */
	public int getAimSilver() {
		return aimSilver;
	}

	/**
	 * Gets the number of seconds you need to do the task in for a bronze medal
	 * 
	 * @return Time in seconds
	 */
	public int getAimBronze() {
		return aimBronze;
	}

	/**
	 * Gets the description of the challenge
	 * 
	 * @return Description, or ??? if the challenge is locked
	 */
	public String getAimString() {
		if (this.status == STATUS_LOCKED) {
			return "???";
		} else {
			return aimString;
		}
	}
	
	/**
	 * Gets the game mode
	 * 
	 * @return Mode one of: AIM_STANDARD, AIM_SPEED_GOLD, AIM_SPEED_COLLECT_ITEM
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * Sets the game mode
	 * 
	 * @param mode Mode one of: AIM_STANDARD, AIM_SPEED_GOLD, AIM_SPEED_COLLECT_ITEM
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Gets information on the best time against the user
	 * 
	 * @param context Required to get the string resources
	 * @return If complete, a string value describing the best time
	 */
	public String getBestString(Context context) {
		if (this.status == STATUS_COMPLETE) {
			// Uses the same conversion as setBest. For example, aimBronze 180 with best 150000
			// shows 30 seconds.
			return context.getString(R.string.your_best) + ": " + (aimBronze - best / 1000) + " " + context.getString(R.string.seconds);		
		} else {
			// Locked and unlocked challenges show an empty best line.
			return "";
		}
	}
	
	/**
	 * Sets the target this challenge uses
	 * 
	 * @param target Target unique to challenge
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	/**
	 * Gets the challenge target
	 * 
	 * @return Target unique to challenge
	 */
	public int getTarget() {
		return target;
	}

	/**
	 * Gets the id of the challenge
	 * 
	 * @return ID unique to challenge
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the target type, further define the target value if required
	 * 
	 * @param targetType Target type
	 */
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	/**
	 * Gets the target type, further define the target value if required
	 * 
	 * @return Target type
	 */
	public int getTargetType() {
		return targetType;
	}

	/**
	 * Sets the block condition to alter general block properties for the game mode
	 * 
	 * @param condition One of the CONDITION_ values
	 */
	public void setCondition(int condition) {
		this.condition = condition;
	}

	/**
	 * Gets the block condition to alter general block properties for the game mode
	 * 
	 * @return One of the CONDITION_ values
	 */
	public int getCondition() {
		return condition;
	}

}
