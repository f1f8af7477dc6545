package au.com.norlenex.mine.types;

import au.com.norlenex.mine.framework.GLSprite;

import java.io.Serializable;

/**
 * An entry of the shop or the bag. A stage item (lantern, pickaxe, ...) is bought once per
 * stage, each stage at its own price; any other item costs its first price every time and is
 * counted in the bag.
 */
public class ShopItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int type;
	/**
	 * Not saved; finishInit sets it again after a load.
	 */
	private transient GLSprite image;
	private final int[] costs;
	private final String[] names;
	private final String[] shopDesc;
	private boolean stageType = true;
	/**
	 * Stages bought so far.
	 */
	private int stage;
	/**
	 * How many the bag holds.
	 */
	private int number;

	/**
	 * @param type Item type, shared by a shop item and its bag entry
	 * @param image Sprite shown in the shop or bag
	 * @param costs Price of each stage
	 * @param names Name of each stage, may be shorter than costs; null for bag items
	 * @param shopDesc Pages of the description bubble
	 */
	public ShopItem(int type, GLSprite image, int[] costs, String[] names, String[] shopDesc) {
		this.type = type;
		this.image = image;
		this.costs = costs;
		this.names = names;
		this.shopDesc = shopDesc;
	}

	public int getType() {
		return type;
	}

	public GLSprite getImage() {
		return image;
	}

	public void setSprite(GLSprite image) {
		this.image = image;
	}

	public boolean isStageType() {
		return stageType;
	}

	public void setStageType(boolean stageType) {
		this.stageType = stageType;
	}

	/**
	 * @return True while a stage is left to buy
	 */
	public boolean isUpgradable() {
		return stage < costs.length;
	}

	public void incrementStage() {
		stage++;
	}

	/**
	 * @return The price of the next purchase, -1 once every stage is bought
	 */
	public int getCost() {
		if (!stageType) {
			return costs[0];
		}
		return isUpgradable() ? costs[stage] : -1;
	}

	/**
	 * @return The name of what the next purchase gives; stages past the names keep the last name
	 */
	public String getShopText() {
		return names[Math.min(stageType ? stage : 0, names.length - 1)];
	}

	/**
	 * @return The name of the bag entry, from its type
	 */
	public String getBagText() {
		switch (type) {
		case 6:
			return "short lift";
		case 7:
			return "call for rescue";
		case 8:
			return "ladders";
		case 9:
			return "long lift";
		case 10:
			return "supports";
		case 12:
			return "seismic charge";
		case 13:
			return "survival kit";
		case 14:
			return "beacon";
		case 16:
			return "lift upgrade";
		case 17:
			return "walkway";
		default:
			return "sign";
		}
	}

	public String[] getShopDesc() {
		return shopDesc;
	}

	public int getNumber() {
		return number;
	}

	public void addNumber(int amount) {
		number += amount;
	}

	public void useNumber(int amount) {
		number -= amount;
	}
}
