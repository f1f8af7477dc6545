package au.com.norlenex.mine.types;

import android.content.Context;

/**
 * One cell of the mine grid: its type, the sprite drawFrame shows for it, the digging it still
 * takes, and the collapse countdown and fall animation of a rock.
 */
public class Tile {

	/**
	 * Sprite for each type below 20. Turf (2), tunnel (3) and dirt (11) are worked out in
	 * updateSprite; ores and the big gem use their own type.
	 */
	private static final int[] SPRITES = { 0, 1, 2, 4, 18, 19, 6, 22, 23, 24, 20, 15, 12, 31, 32,
			33, 55, 54, 56, 57 };

	/**
	 * Bit n set for each type MineCore.isWalkable accepts: 1, 2, 3, 4, 5, 7, 8, 9 and 13 to 19.
	 */
	private static final long OPEN = 0xFE3BEL;

	/**
	 * Milliseconds an undermined rock shakes before it falls.
	 */
	private static final int COLLAPSE_TIME = 3000;

	private final int x;
	private final int y;
	private int type;
	private int sprite;
	/**
	 * Digging power still needed to break the tile, and what it took when undamaged.
	 */
	private int toughness;
	private int fullToughness;
	private boolean discovered;
	private boolean support;
	/**
	 * Milliseconds left of the collapse countdown; -1 when none runs, 0 when due.
	 */
	private double timer = -1;
	/**
	 * Pixels the tile is still drawn above its cell while it falls in.
	 */
	private double offset;

	/**
	 * @param x Column
	 * @param y Row
	 */
	public Tile(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getType() {
		return type;
	}

	/**
	 * Sets the type with the toughness of this depth.
	 */
	public void setType(int type, Tile[][] grid) {
		setType(type, y / 20 * 3 + 2, grid);
	}

	/**
	 * Sets the type and toughness, clears damage, countdown and fall, and works out this tile's
	 * sprite and the tunnel sprites of the tiles above and below.
	 */
	public void setType(int type, int toughness, Tile[][] grid) {
		this.type = type;
		this.toughness = toughness;
		fullToughness = toughness;
		timer = -1;
		offset = 0;
		updateSprite(grid);
		for (int row = y - 1; row <= y + 1; row += 2) {
			if (row >= 0 && row < grid.length && grid[row][x] != null && grid[row][x].type == 3) {
				grid[row][x].updateSprite(grid);
			}
		}
	}

	private void updateSprite(Tile[][] grid) {
		if (type == 2) {
			sprite = 2 + x % 2;
		} else if (type == 3) {
			// 12 open above and below, 10 floor only, 8 roof only, 4 roof and floor
			boolean below = isOpen(grid, y + 1);
			sprite = isOpen(grid, y - 1) ? (below ? 12 : 10) : (below ? 8 : 4);
		} else if (type == 11) {
			sprite = toughness < 17 ? 15 : toughness < 32 ? 25 : 26;
		} else {
			sprite = type < SPRITES.length ? SPRITES[type] : type;
		}
	}

	private boolean isOpen(Tile[][] grid, int row) {
		return row >= 0 && row < grid.length && grid[row][x] != null
				&& (OPEN >> grid[row][x].type & 1) != 0;
	}

	public int getSprite() {
		return sprite;
	}

	public void setSprite(int sprite) {
		this.sprite = sprite;
	}

	public boolean isDiscovered() {
		return discovered;
	}

	public void setDiscovered(boolean discovered) {
		this.discovered = discovered;
	}

	public boolean hasSupport() {
		return support;
	}

	public void setHasSupport(boolean support) {
		this.support = support;
	}

	/**
	 * Starts the collapse countdown of a rock.
	 */
	public void setTimer() {
		timer = COLLAPSE_TIME;
	}

	/**
	 * @return 0 when the rock is due to fall; non-zero while counting or when never started
	 */
	public int getTimer() {
		return (int) Math.ceil(timer);
	}

	/**
	 * @return 0 without a countdown, then 1 to 3 as the fall nears
	 */
	public int getShake() {
		return timer > 0 ? 3 - (int) ((timer - 1) / 1000) : 0;
	}

	/**
	 * Advances the countdown and the fall; a tile that has fallen in is due to fall on.
	 * 
	 * @param elapsed Milliseconds since the last frame
	 */
	public void update(double elapsed) {
		if (timer > 0) {
			timer = Math.max(0, timer - elapsed);
		}
		if (offset > 0) {
			offset -= elapsed / 2;
			if (offset <= 0) {
				offset = 0;
				timer = 0;
			}
		}
	}

	/**
	 * Marks the tile as just dropped in from the cell above.
	 */
	public void setFalling() {
		offset = 64;
		timer = -1;
	}

	/**
	 * @return Pixels to draw the tile above its cell
	 */
	public int getOffset() {
		return (int) offset;
	}

	/**
	 * @return 0 undamaged, else 1 to 3 as the damage grows
	 */
	public int hasCracks() {
		if (toughness >= fullToughness) {
			return 0;
		}
		return Math.min(3, 1 + 3 * (fullToughness - toughness) / fullToughness);
	}

	/**
	 * Digs at this tile.
	 * 
	 * @param power Strength of the pickaxe or drill
	 * @param knapSack Takes the ore dug out
	 * @param collect False to leave the ore behind
	 * @return 0 nothing to dig, 1 hit but not through, 2 dirt (or ore left behind) broken, 3 ore
	 *         broken (in the bag when it had space), 9 the map broken, -1 already open
	 */
	public int dig(Context context, int power, KnapSack knapSack, Tile[][] grid, boolean collect) {
		if (type == 3 || type == 13 || type == 15 || type == 18 || type == 19) {
			return -1;
		}
		if (type != 11 && type < 35) {
			return 0;
		}
		if (power < toughness) {
			toughness -= power;
			return 1;
		}
		int found = type;
		if (type == 50 || type == 51) {
			// the 50 is the bottom left of the four; breaking any of them breaks all four
			found = 50;
			for (int gy = y; gy <= y + 1 && gy < grid.length; gy++) {
				for (int gx = x - 1; gx <= x; gx++) {
					if (gx >= 0 && grid[gy][gx].type == 50) {
						grid[gy][gx].setType(3, grid);
						grid[gy][gx + 1].setType(3, grid);
						grid[gy - 1][gx].setType(3, grid);
						grid[gy - 1][gx + 1].setType(3, grid);
					}
				}
			}
		}
		setType(3, grid);
		if (found == 48) {
			return 9;
		}
		if (found == 11 || !collect) {
			return 2;
		}
		if (knapSack.getFreeSpace() > 0) {
			knapSack.addOre(new Ore(found));
		}
		return 3;
	}
}
