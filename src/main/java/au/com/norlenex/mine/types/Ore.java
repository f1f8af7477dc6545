package au.com.norlenex.mine.types;

import java.io.Serializable;

/**
 * A piece of ore, metal or gem dug out of the mine and carried in the knapsack. Its name and
 * value follow from its type, which is the tile type it was dug from.
 */
public class Ore implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names for types 35 to 52 in type order. 51 is a quarter of the big gem, 48 the map.
	 */
	private static final String[] NAMES = { "blue gem", "green gem", "red gem", "gold", "silver",
			"iron", "diamond", "white silica", "green silica", "red silica", "black silica", "coal",
			"fossil", "map", "uranium", "big gem", "big gem", "platinum" };

	/**
	 * Values for types 35 to 52. They rise with the depth at which each type is found, and the
	 * big gem pays the 100000 that challenges ten and eleven ask for.
	 */
	private static final int[] VALUES = { 700, 520, 300, 160, 110, 35, 1000, 80, 55, 220, 400, 20,
			250, 0, 1200, 100000, 100000, 1500 };

	private final int type;

	/**
	 * @param type The tile type the ore was dug from, 35 to 52
	 */
	Ore(int type) {
		this.type = type;
	}

	/**
	 * @return The tile type the ore was dug from
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return The lowercase name the sprite font can draw
	 */
	public String getName() {
		return getNameForType(type);
	}

	/**
	 * @return What the shop pays for it
	 */
	public int getValue() {
		return VALUES[type - 35];
	}

	/**
	 * @param type An ore type, 35 to 52
	 * @return The lowercase name of that type
	 */
	public static String getNameForType(int type) {
		return NAMES[type - 35];
	}
}
