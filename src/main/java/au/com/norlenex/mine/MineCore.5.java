package au.com.norlenex.mine;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Ore;
import au.com.norlenex.mine.types.Tile;
import com.ixrilia.zc.event.IButtonListener;

public class MineCore extends AndroidGLGame implements IButtonListener {

	// **************************************************************************
	// Fields
	// ------------------------------------------------------------------------
	GameSettings gameSettings;
	private Tile[][] grid;
	private int input;
	private int playerCorseX;
	private int playerCorseY;
	private int suggestedInput;
	private boolean turboLift;
	private boolean tutorial = false;
	private float animating = 0.0f;
	private int animateAction = 0;
	private int pickMode = 1;
	private int inputMode = 1;
	private KnapSack knapSack = new KnapSack();
	private boolean onLift = false;
	private float stamina = 400.0f;
	private int shopIndex = 0;
	private int difficulty = 1;
	private double downTimer = 0.0;
	private int downButton = 0;
	private boolean haveShownDigDownMessage = false;
	private boolean haveShownOreMessage = false;
	private boolean haveShownFullMessage = false;
	private int bubbleOre = 0;

	/**
	 * Inputs 1 and 2 step through SHOP_ITEMS, 3 describes the item, 4 buys it and 9 closes the
	 * shop bubble.
	 */
	private void handleShopInput() {
		switch (input) {
		case 1:
			if (shopIndex < knapSack.SHOP_ITEMS.length - 1) {
				shopIndex++;
				playSound(7);
				downButton = 2;
				// Highlights the pressed button for 120 time units.
				downTimer = 120.0;
			}
			break;
		case 2:
			if (shopIndex > 0) {
				shopIndex--;
				playSound(7);
				downButton = 1;
				downTimer = 120.0;
			}
			break;
		case 3:
			showBubble(knapSack.SHOP_ITEMS[shopIndex].getShopDesc(), 2,
					false);
			break;
		case 4:
			// A cost of -1 marks an item that cannot be bought; the purchase is also refused when
			// cash is short.
			if (knapSack.SHOP_ITEMS[shopIndex].getCost() == -1
					|| knapSack.getCash() < knapSack.SHOP_ITEMS[shopIndex]
							.getCost()) {
				break;
			}
			playSound(3);
			downButton = 3;
			downTimer = 120.0;
			// check for tutorial restrictions
			if ((gameSettings.getCondition() == 1 && knapSack.SHOP_ITEMS[shopIndex]
					.getType() == 10)
					|| (gameSettings.getCondition() == 2 && knapSack.SHOP_ITEMS[shopIndex]
							.getType() == 8)) {
				break;
			}
			knapSack.removeCash(knapSack.SHOP_ITEMS[shopIndex].getCost());
			showMessage("$" + knapSack.SHOP_ITEMS[shopIndex].getCost(), false,
					1.0f, 350, 308, false);

			if (!knapSack.SHOP_ITEMS[shopIndex].isStageType()) {
				// Maps the shop item type to the knapsack slot it adds to; type 8 adds 5 at once.
				switch (knapSack.SHOP_ITEMS[shopIndex].getType()) {
				case 6:
					knapSack.BAG_ITEMS[2].addNumber(1);
					break;
				case 8:
					knapSack.BAG_ITEMS[1].addNumber(5);
					break;
				case 9:
					knapSack.BAG_ITEMS[3].addNumber(1);
					break;
				case 10:
					knapSack.BAG_ITEMS[0].addNumber(1);
					break;
				case 12:
					knapSack.BAG_ITEMS[4].addNumber(1);
					break;
				case 13:
					knapSack.BAG_ITEMS[5].addNumber(1);
					break;
				case 14:
					knapSack.BAG_ITEMS[7].addNumber(1);
					break;
				case 16:
					knapSack.BAG_ITEMS[8].addNumber(1);
					break;
				case 17:
					knapSack.BAG_ITEMS[9].addNumber(1);
					break;
				case 18:
					knapSack.BAG_ITEMS[10].addNumber(1);
					// The sign tutorial only shows on the first one bought.
					if (knapSack.BAG_ITEMS[10].getNumber() == 1) {
						showBubble(getResources().getStringArray(
								R.array.tutorial_sign), 2, false);
					}
					break;
				default:

				}
			} else {
				if (knapSack.SHOP_ITEMS[shopIndex].isUpgradable()) {
					knapSack.SHOP_ITEMS[shopIndex].incrementStage();

				}

			}
			// Applies the lasting effect of the item: bag size, torch +0.1, drill +4, axe +2 or
			// max stamina +200.
			switch (knapSack.SHOP_ITEMS[shopIndex].getType()) {
			case 5:
				knapSack.incrementSize();
				break;
			case 1:
				knapSack.setMaxTorchPulser(knapSack.getMaxTorchPulser() + 0.1f);
				break;
			case 4:
				knapSack.setCurrentDrillPower(knapSack
						.getCurrentDrillPower() + 4);
				break;
			case 2:
				knapSack.setCurrentAxePower(knapSack.getCurrentAxePower() + 2);
				break;
			case 15:
				showBubble(
						getResources().getStringArray(R.array.saw_message),
						2, false);
				break;
			case 3:
				knapSack.setMax_stamina(knapSack.getMax_stamina() + 200);
				break;
			}
			break;
		case 9:
			retractBubble(1);
			break;

		}

	}

	private void handleCampInput() {
		switch (input) {
		case 1:
			retractBubble(1);
			break;
		case 2:
			inputMode = 7;
			break;
		}

	}

	/**
	 * Input 1 declines the tutorial and input 2 starts it; difficulty 3 uses the freeplay texts.
	 */
	private void handleTutorialInput() {
		switch (input) {
		case 1:
			tutorial = false;
			retractBubble(1);
			if (difficulty == 3) {
				showBubble(getResources().getStringArray(
						R.array.tutorial_freeplay), 1);
			}
			break;
		case 2:
			tutorial = true;
			inputMode = 1;
			if (difficulty == 3) {
				showBubble(getResources().getStringArray(
						R.array.tutorial_freeplay_start), 1);
			} else {
				showBubble(getResources().getStringArray(
						R.array.tutorial_start), 1);
			}
			break;
		}

	}

	/**
	 * Returns true only when the tile reports a result of 2 or more; out-of-range cells, pick mode
	 * 2 and too little stamina return false without digging.
	 */
	private boolean dig(int x, int y, boolean moveIfPoss, int action,
			int nextAction) {
		if (y < 0 || y >= grid.length) {
			return false;
		}
		if (x < 0 || x >= grid[y].length) {
			return false;
		}
		if (pickMode == 2) {
			return false;
		}

		// Pick mode 1 needs 3 stamina and costs 3; pick mode 3 uses drill power and needs and
		// costs only 1. Difficulty 3 never spends stamina.
		if ((pickMode == 1 && stamina >= 3)
				|| (pickMode == 3 && stamina >= 1)) {
			if (pickMode == 1) {
				if (Math.random() > 0.5) {
					playSound(4);
				} else {
					playSound(5);
				}
			} else {
				playSound(8);
			}
			int result = grid[y][x].dig(
					getContext(),
					(pickMode == 3) ? knapSack.getCurrentDrillPower()
							: knapSack.getCurrentAxePower(), knapSack, grid,
					!(gameSettings.getCondition() == 3 && action != 7));
			// A result of 0 does nothing; 1 animates and repeats the same action; a negative
			// result animates and moves the player onto the dug tile.
			if (result > 0) {
				if (difficulty != 3) {
					stamina -= (pickMode == 3) ? 1 : 3;
				}
				if (result >= 2) {
					// a type 10 tile above the dug one starts its timer
					if (grid[y - 1][x].getType() == 10) {
						grid[y - 1][x].setTimer();
					}
					if (result == 9) {
						discoverLocalArea(5);
						showBubble(
								getResources().getStringArray(R.array.scroll),
								1);
					} else if (result == 3) {
						// With no free space the ore is not reported and only the full message is
						// shown.
						if (knapSack.getFreeSpace() == 0) {
							showMessage("backpack full", false, 1.0f);
							if (tutorial && !haveShownFullMessage) {
								showBubble(
										getResources().getStringArray(
												R.array.tutorial_backpack_full),
										1);
								haveShownFullMessage = true;
							}
						} else {
							Ore last = knapSack.getLastOre();

							// The ore message only appears the first time an ore type is
							// discovered.
							if (knapSack.setDiscoveredOre(last.getType())) {
								if (tutorial && !haveShownOreMessage) {
									showBubble(
											new String[] {
													"well done, you found some "
															+ last.getName()
															+ "! you can sell it at the shop on the surface for $"
															+ last.getValue()
															+ ".",
													"your inventory has limited space, the number next to the minecart shows you have 9 spaces left.",
													"you can increase the space in your inventory by buying bigger bags at the shop." },
											1);
									haveShownOreMessage = true;
								} else {
									if ((last.getType() == 50
											|| last.getType() == 51)
											&& gameSettings.getMode() == 1) {
										// Difficulties 3, 1 and 0 all show the easy completion;
										// any other difficulty records the hard completion in the
										// database.
										if (difficulty == 3) {
											showBubble(
													getResources()
															.getStringArray(
																	R.array.complete_easy),
													1);
										} else if (difficulty == 1
												|| difficulty == 0) {
											showBubble(
													getResources()
															.getStringArray(
																	R.array.complete_easy),
													1);
										} else {
											showBubble(
													getResources()
															.getStringArray(
																	R.array.complete_hard),
													1);
											// update user settings

											DbAdaptor db = new DbAdaptor(
													getContext());
											db.open();
											db.setCompletedHard(true);
											db.close();
										}

									} else if (gameSettings.getMode() == 1) {
										showBubble(
												new String[] { new StringBuilder(
														getContext().getString(
																R.string.discovered))
														.append(" ")
														.append(last.getName())
														.append("!")
														.append(getContext()
																.getString(
																		R.string.sell_for))
														.append(" $")
														.append(last.getValue())
														.append(".").toString() },
												1);
									}
									bubbleOre = last.getType();
								}
							}

							showMessage(last.getName(), true, 0.8f);
						}
					}
					if (tutorial && action == 8
							&& !haveShownDigDownMessage) {
						showBubble(
								getResources().getStringArray(
										R.array.tutorial_dig_down),
								1);
						haveShownDigDownMessage = true;
					}
					if (moveIfPoss) {
						// set up next move after animation
						if (nextAction == 4) {
							animating = 0;
						} else {
							// The follow-up move costs one more stamina and only happens while
							// stamina is above 1; nextAction 4 ends the animation instead.
							if (stamina > 1) {
								animating = 64.0f;
								if (difficulty != 3) {
									stamina -= 1;
								}
								animateAction = action;
								suggestedInput = nextAction;
							}
						}
						onLift = false;
						turboLift = false;
					}
					return true;
				}
				if (result == 1) {
					animating = 64.0f;
					animateAction = action;
					suggestedInput = action;
				}
			} else if (result != 0) {
				animating = 64.0f;
				// negative result: animate and put the player on the dug tile
				animateAction = action;
				playerCorseX = x;
				playerCorseY = y;
			}
		}

		return false;
	}

	/**
	 * Reveals a square of side 2 * range + 1 around the player, clipped at the grid edges; range 5
	 * gives up to 11 x 11 = 121 tiles.
	 */
	private void discoverLocalArea(int range) {
		for (int row = playerCorseY - range; row <= playerCorseY + range; row++) {
			if (row >= grid.length || row < 0) {
				continue;
			}
			for (int col = playerCorseX + range; col >= playerCorseX
					- range; col--) {
				if (col >= grid[row].length || col < 0) {
					continue;
				}
				grid[row][col].setDiscovered(true);
			}
		}

	}

	/**
	 * Same column-then-row order as isWalkable; cells outside the grid are never turf.
	 */
	private boolean isTurf(int y, int x) {

		if (x >= 0 && x < grid.length) {
			if (y >= 0 && y < grid[x].length) {
				if (grid[x][y].getType() == 2
						|| grid[x][y].getType() == 4
						|| grid[x][y].getType() == 14
						|| grid[x][y].getType() == 5) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same column-then-row order as isWalkable; cells outside the grid are never lifts.
	 */
	private boolean isLift(int y, int x) {
		if (x >= 0 && x < grid.length) {
			if (y >= 0 && y < grid[x].length) {
				if (grid[x][y].getType() == 17
						|| grid[x][y].getType() == 16
						|| grid[x][y].getType() == 9
						|| grid[x][y].getType() == 7
						|| grid[x][y].getType() == 8) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Argument order is column then row: the second argument selects the row of grid and the first
	 * indexes within it, matching grid[row][col] in dig. A null grid or any out-of-range cell is
	 * not walkable.
	 */
	private boolean isWalkable(int y, int x) {
		if (grid == null) {
			return false;
		}
		if (x >= 0 && x < grid.length) {
			if (y >= 0 && y < grid[x].length) {
				if (grid[x][y].getType() == 3
						|| grid[x][y].getType() == 2
						|| grid[x][y].getType() == 14
						|| grid[x][y].getType() == 4
						|| grid[x][y].getType() == 5
						|| grid[x][y].getType() == 7
						|| grid[x][y].getType() == 17
						|| grid[x][y].getType() == 16
						|| grid[x][y].getType() == 8
						|| grid[x][y].getType() == 9
						|| grid[x][y].getType() == 13
						|| grid[x][y].getType() == 15
						|| grid[x][y].getType() == 1
						|| grid[x][y].getType() == 18
						|| grid[x][y].getType() == 19) {
					return true;
				}
			}
		}
		return false;
	}

}
