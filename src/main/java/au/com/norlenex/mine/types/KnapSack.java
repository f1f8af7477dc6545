package au.com.norlenex.mine.types;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Everything the player owns: cash, the ore carried, the shop and bag catalogues and the
 * strength of the tools bought so far. It is kept in the activity state and in save games.
 */
public class KnapSack implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shop catalogue; null until finishInit builds it.
	 */
	public ShopItem[] SHOP_ITEMS;
	/**
	 * Bag catalogue with the numbers held; null until finishInit builds it.
	 */
	public ShopItem[] BAG_ITEMS;

	private int cash;
	/**
	 * Ore spaces; each bag bought adds 5.
	 */
	private int size = 10;
	private final ArrayList<Ore> ores = new ArrayList<Ore>();
	/**
	 * Ore types found at least once, by type.
	 */
	private final boolean[] discovered = new boolean[60];
	private int targetType;
	private int collectCount;
	private int max_stamina = 400;
	/**
	 * Below 1.375 the player sees one tile around; each lantern stage adds 0.1.
	 */
	private float maxTorchPulser = 1.2f;
	/**
	 * Enough for the surface dirt, whose toughness is 2.
	 */
	private int currentAxePower = 2;
	private int currentDrillPower = 0;
	private boolean useCow;

	public int getCash() {
		return cash;
	}

	public void addCash(int amount) {
		cash += amount;
	}

	public void removeCash(int amount) {
		cash -= amount;
	}

	/**
	 * @return How many more ores fit
	 */
	public int getFreeSpace() {
		return size - ores.size();
	}

	public void incrementSize() {
		size += 5;
	}

	public boolean isEmpty() {
		return ores.isEmpty();
	}

	/**
	 * @return The ore put in last, or null when the bag is empty
	 */
	public Ore getLastOre() {
		return ores.isEmpty() ? null : ores.get(ores.size() - 1);
	}

	/**
	 * Puts an ore in the bag (the caller checks the space) and counts it when it is the target
	 * type.
	 */
	void addOre(Ore ore) {
		ores.add(ore);
		if (ore.getType() == targetType) {
			collectCount++;
		}
	}

	/**
	 * Takes every ore out of the bag.
	 * 
	 * @param sell True to add their value to the cash
	 * @return The value of the ores
	 */
	public int empty(boolean sell) {
		int value = 0;
		for (Ore ore : ores) {
			value += ore.getValue();
		}
		ores.clear();
		if (sell) {
			cash += value;
		}
		return value;
	}

	/**
	 * @param type An ore type
	 * @return True only the first time the type is reported
	 */
	public boolean setDiscoveredOre(int type) {
		boolean first = !discovered[type];
		discovered[type] = true;
		return first;
	}

	/**
	 * @param targetType The ore type a collecting challenge counts
	 */
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	/**
	 * @return Ores of the target type put in the bag so far
	 */
	public int getCollectCount() {
		return collectCount;
	}

	public int getMax_stamina() {
		return max_stamina;
	}

	public void setMax_stamina(int max_stamina) {
		this.max_stamina = max_stamina;
	}

	public float getMaxTorchPulser() {
		return maxTorchPulser;
	}

	public void setMaxTorchPulser(float maxTorchPulser) {
		this.maxTorchPulser = maxTorchPulser;
	}

	public int getCurrentAxePower() {
		return currentAxePower;
	}

	public void setCurrentAxePower(int currentAxePower) {
		this.currentAxePower = currentAxePower;
	}

	/**
	 * @return The drill's power, 0 until a drill is bought
	 */
	public int getCurrentDrillPower() {
		return currentDrillPower;
	}

	public void setCurrentDrillPower(int currentDrillPower) {
		this.currentDrillPower = currentDrillPower;
	}

	/**
	 * @return True once the saw (shop type 15) is bought
	 */
	public boolean hasSaw() {
		if (SHOP_ITEMS != null) {
			for (ShopItem item : SHOP_ITEMS) {
				if (item.getType() == 15 && !item.isUpgradable()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean getUseCow() {
		return useCow;
	}

	public void setUseCow(boolean useCow) {
		this.useCow = useCow;
	}
}
