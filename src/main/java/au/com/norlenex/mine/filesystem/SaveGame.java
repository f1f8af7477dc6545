package au.com.norlenex.mine.filesystem;

import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;

import java.io.Serializable;

/**
 * A saved game: the slot, the map, the difficulty and the player's knapsack
 */
public class SaveGame implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int[][] gridTypes;
	private int difficulty;
	private KnapSack knapsack;

	/**
	 * @return The save slot
	 */
	int getId() {
		return id;
	}

	/**
	 * @param id The save slot
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Stores the map as tile codes: type, plus 100 if supported, plus 1000 if discovered
	 * 
	 * @param grid Tiles by row then column
	 */
	public void setGrid(Tile[][] grid) {
		gridTypes = new int[grid.length][grid[0].length];
		for (int y = 0; y < grid.length; y++) {
			for (int x = 0; x < grid[0].length; x++) {
				gridTypes[y][x] = grid[y][x].getType() + (grid[y][x].hasSupport() ? 100 : 0)
						+ (grid[y][x].isDiscovered() ? 1000 : 0);
			}
		}
	}

	/**
	 * @return Tile codes by row then column, as setGrid stores them
	 */
	public int[][] getGridTypes() {
		return gridTypes;
	}

	/**
	 * @return The difficulty of the game
	 */
	public int getDifficulty() {
		return difficulty;
	}

	/**
	 * @param difficulty The difficulty of the game
	 */
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * @return The player's knapsack
	 */
	public KnapSack getKnapsack() {
		return knapsack;
	}

	/**
	 * @param knapsack The player's knapsack
	 */
	public void setKnapsack(KnapSack knapsack) {
		this.knapsack = knapsack;
	}
}
