package au.com.norlenex.mine;

import au.com.norlenex.mine.filesystem.FileAdaptor;
import au.com.norlenex.mine.filesystem.SaveGame;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;
import com.ixrilia.zc.event.IButtonListener;

/*
 * This file is an excerpt of the MineCore class. It holds the backpack and
 * quit input handling, the placement of ladders, walkways, signs, beacons and
 * supports, the falling-block update of the local area, and the bubble,
 * message and save helpers. The members below are declared in other parts:
 *
 *   public void playSound(int sound)
 *   private void discoverLocalArea(int range)
 *   private boolean isTurf(int y, int x)
 *   private boolean isLift(int y, int x)
 *   private boolean isWalkable(int y, int x)
 *   private void finishUp()
 */
public class MineCore extends AndroidGLGame implements IButtonListener {

	// Tiles
	private Tile[][] grid;

	// Game
	private boolean tutorial = false;
	private float mCanvasHeight = 320;
	private float mCanvasWidth = 480;

	private int seismicRange = 0;
	private float seismicRangeCounter = 0;
	private int inputMode = 1;
	private boolean textToCorner = false;
	private boolean textCentre = true;
	private float textSize = 1.f;
	private KnapSack knapSack = new KnapSack();
	private boolean onLift = false;
	private boolean turboLift;
	private int mapX;
	private int mapY;
	private int playerCorseX;
	private int playerCorseY;
	private int shake;

	private float stamina = 400;

	//Input
	private int bagIndex = 0;
	private int input;
	private int lastXDir;

	//Bubbles
	private int showBubblePosition = 0;
	private String[] showBubbleText;
	private float bubbleSlide = 201;
	private int afterBubbleState = 1;
	private boolean bubbleSlideDown = true;
	private int bubbleTarget;

	//Misc
	private int difficulty = 1;
	private double downTimer = 0;
	private int downButton = 0;
	private int saveSlot = 1;
	private boolean haveShownDigUnderMessage = false;
	private boolean haveShownQuickLadderMessage = false;
	

	//Upgrades / bubbles
	private int bubbleOre = 0;
	private boolean loadstamina = false;
	private float staminaTarget = 0;

	private void retractBubble(int afterMode) {
		// start retracting a bubble, once completed move to new mode
		if (bubbleSlide < 1 || bubbleSlide > 200) {
			bubbleSlide = 1;
		}
		bubbleSlideDown = false;
		afterBubbleState = afterMode;
	}
	
	private void bringInBubble(int bigSlide) {
		// bring in bubble to a certain mode
		bubbleTarget = bigSlide;
		// This mirrors retractBubble. A bubble outside 1..200 starts sliding in from 200.
		if (bubbleSlide < 1 || bubbleSlide > 200) {
			bubbleSlide = 200;
		}
		bubbleSlideDown = true;
	}
	
	private void killme() {
		// The save for this slot is deleted as well as the mode being changed.
		inputMode = 17;
		
		FileAdaptor.deleteSaveFile(saveSlot);
	}

	private void handleBackpackInput() {
		//handle Backpack selectable input
		// move up/down
		// examine(a)
		// use(b)
		switch (input) {
		case 1:// UP
			if (bagIndex < knapSack.BAG_ITEMS.length - 1) {
				bagIndex++;
				playSound(7);
				downButton = 2;
				// Records which button was pressed, for 120 timer units.
				downTimer = 120;
			}
			break;
		case 2:// DOWN
			if (bagIndex > 0) {
				bagIndex--;
				playSound(7);
				downButton = 1;
				downTimer = 120;
			}
			break;
		case 3:
			// EXAMINE
			showBubble(knapSack.BAG_ITEMS[bagIndex].getShopDesc(), 3, false);
			break;
		case 4:
			downButton = 3;
			downTimer = 120;
			switch (knapSack.BAG_ITEMS[bagIndex].getType()) {
			case 10:
				addSupport();
				break;
			case 6:
				// blast a shaft 12 tiles down
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					retractBubble(1);
					// The charge is used up before the turf check, so using it on turf still costs
					// one.
					if (!isTurf(playerCorseX, playerCorseY)) {
						grid[playerCorseY][playerCorseX].setType(8, grid);
						// Rows from grid.length-4 downwards are never set to type 7 by the shaft.
						for(int i = 1; i < 12; i++){
							if(playerCorseY+i < grid.length-4){
								grid[playerCorseY+i][playerCorseX].setType(7, grid);							
							}
						}
						// When the shaft would reach those bottom rows, its end is placed on row
						// grid.length-4. Type 10 neighbours of the end become type 11 with
						// toughness for that depth.
						if((playerCorseY+12)>=grid.length-4){
							grid[grid.length-4][playerCorseX].setType(9, grid);
							if(grid[grid.length-4][playerCorseX+1].getType()==10){
								grid[grid.length-4][playerCorseX+1].setType(11, getToughnessForDepth(grid.length-4), grid);
							}
							if(grid[grid.length-4][playerCorseX-1].getType()==10){
								grid[grid.length-4][playerCorseX-1].setType(11, getToughnessForDepth(grid.length-4),grid);
							}
						}
						else if(grid[playerCorseY+12][playerCorseX].getType()!=7){
							grid[playerCorseY+12][playerCorseX].setType(9, grid);
							if(grid[playerCorseY+12][playerCorseX+1].getType()==10){
								grid[playerCorseY+12][playerCorseX+1].setType(11,getToughnessForDepth(playerCorseY+12), grid);
							}
							if(grid[playerCorseY+12][playerCorseX-1].getType()==10){
								grid[playerCorseY+12][playerCorseX-1].setType(11,getToughnessForDepth(playerCorseY+12),grid);
							}
							grid[playerCorseY+12+1][playerCorseX].setType(10, grid);
						}
						
					}
				}
				
				break;
			case 7:
				retractBubble(12);
				break;
			case 8:
				addLadder(true);
				break;
			case 9:
				// blast a shaft 24 tiles down
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					retractBubble(1);
					if (!isTurf(playerCorseX, playerCorseY)) {
						grid[playerCorseY][playerCorseX].setType(8, grid);
						for(int i = 1; i < 24; i++){
							if(playerCorseY+i < grid.length-4){
								grid[playerCorseY+i][playerCorseX].setType(7, grid);							
							}
						}
						if((playerCorseY+24)>=grid.length-4){
							grid[grid.length-4][playerCorseX].setType(9, grid);
							if(grid[grid.length-4][playerCorseX+1].getType()==10){
								grid[grid.length-4][playerCorseX+1].setType(11, getToughnessForDepth(grid.length-4), grid);
							}
							if(grid[grid.length-4][playerCorseX-1].getType()==10){
								grid[grid.length-4][playerCorseX-1].setType(11, getToughnessForDepth(grid.length-4),grid);
							}
						}
						else if(grid[playerCorseY+24][playerCorseX].getType()!=7){
							grid[playerCorseY+24][playerCorseX].setType(9, grid);
							if(grid[playerCorseY+24][playerCorseX+1].getType()==10){
								grid[playerCorseY+24-2][playerCorseX+1].setType(11,getToughnessForDepth(playerCorseY+24), grid);
							}
							if(grid[playerCorseY+24][playerCorseX-1].getType()==10){
								grid[playerCorseY+24-2][playerCorseX-1].setType(11,getToughnessForDepth(playerCorseY+24),grid);
							}
							grid[playerCorseY+24+1][playerCorseX].setType(10, grid);
						}
					}
				}
				break;
			case 13:
				// restore stamina
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					retractBubble(1);
					// The target is clamped to the maximum. For example, stamina 350 with a
					// maximum of 400 gives 400, not 470.
					staminaTarget = stamina + 120;
					if(staminaTarget> knapSack.getMax_stamina()){
						staminaTarget = knapSack.getMax_stamina();
					}
					loadstamina =true;
				}
				break;
			case 12:
				// seismic scan from the player's position
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					seismicRange = 1;
					seismicRangeCounter = 0;
					retractBubble(20);
					playSound(9);
					mapX = playerCorseX;
					mapY = playerCorseY;
				}
				break;
			case 14:
				addBeacon();
				break;
			case 16:
				// turbo lift
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					// A turbo charge is only used while on a lift and not already in turbo.
					if(onLift&&!turboLift){
						knapSack.BAG_ITEMS[bagIndex].useNumber(1);
						retractBubble(1);
						turboLift =true;
						int i = 0;
						// This searches down from the player's row for the first type 9 tile, then
						// up for the first type 8 tile. The upward loop stops before row 0, so row
						// 0 is never checked.
						while((playerCorseY + i) < grid.length){
							if(grid[playerCorseY+i][playerCorseX].getType()==9){
								grid[playerCorseY+i][playerCorseX].setType(16, grid);
								break;
							}
							i++;
						}
						i = 0;
						while((playerCorseY + i) > 0){
							if(grid[playerCorseY+i][playerCorseX].getType()==8){
								grid[playerCorseY+i][playerCorseX].setType(17, grid);
								break;
							}
							i--;
						}
					}
				}
				break;
			case 17:
				addWalkway();
				break;
			case 18:
				addSign();
				break;
			}
			break;
		case 9:
			retractBubble(1);
			break;
		}
	}
	
	private void addLadder(boolean fromMenu){
		if(knapSack!=null&&knapSack.BAG_ITEMS[1]!=null&&knapSack.BAG_ITEMS[1].getNumber()>0){
			// can you use ladder here?
			if(fromMenu){retractBubble(1);}
			// A ladder needs the player's tile to be non-turf and not a lift, with the player not
			// on a lift. The tile above must be walkable and not turf. The current tile must not
			// be type 13, 18, 15 or 19. On refusal nothing is used up, but a menu call still
			// retracts the bubble.
			if (!(!isTurf(playerCorseX, playerCorseY) && !onLift && !isLift(playerCorseX, playerCorseY) && 
					isWalkable(playerCorseX, playerCorseY - 1) && !(isTurf(playerCorseX, playerCorseY - 1))&&
					grid[playerCorseY][playerCorseX].getType()!=13&&grid[playerCorseY][playerCorseX].getType()!=18
					&&grid[playerCorseY][playerCorseX].getType()!=15&&grid[playerCorseY][playerCorseX].getType()!=19)) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)
			}
			else{
				knapSack.BAG_ITEMS[1].useNumber(1);
				grid[playerCorseY][playerCorseX].setType(13, grid);
				showMessage("" + (knapSack.BAG_ITEMS[1].getNumber()) + " " + getContext().getString(R.string.remaining), false , 0.8f);
				if(tutorial&&!haveShownQuickLadderMessage){
					showBubble(getResources().getStringArray(R.array.tutorial_ladder),1);
					haveShownQuickLadderMessage = true;
				}
			}
		}
		// This runs whether or not a ladder was placed.
		input =3;
	}
	
	private void addWalkway(){
		if(knapSack!=null&&knapSack.BAG_ITEMS[9]!=null&&knapSack.BAG_ITEMS[9].getNumber()>0){
			retractBubble(1);
			int x = playerCorseX;
			// lastXDir 2 targets the tile to the left and 1 the tile to the right. Any other value
			// targets the player's own column.
			if(lastXDir==2){
				x--;
			}
			else if(lastXDir==1){
				x++;
			}
			// needs to be on a clear floor level and there needs to be room for a player to stand below
			if (x<0 || x>=grid.length-1||
					isTurf(x, playerCorseY) || isLift(x, playerCorseY) || 
					!(isWalkable(x, playerCorseY)) || !(isWalkable(x,playerCorseY+1)) ||
					(isTurf(x,playerCorseY+1))||
					grid[playerCorseY][x].getType()==13||grid[playerCorseY][x].getType()==18
					||grid[playerCorseY][x].getType()==15||grid[playerCorseY][x].getType()==19) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)

			}
			else{
				knapSack.BAG_ITEMS[9].useNumber(1);
				grid[playerCorseY][x].setType(18, grid);
				playSound(10);
				
			}
		}
	}
	
	private void addSign(){
		if(knapSack!=null&&knapSack.BAG_ITEMS[10]!=null&&knapSack.BAG_ITEMS[10].getNumber()>0){
			retractBubble(1);
			if (!(!isTurf(playerCorseX, playerCorseY) && !isLift(playerCorseX, playerCorseY) && 
					isWalkable(playerCorseX, playerCorseY)) ||
					grid[playerCorseY][playerCorseX].getType()==13||grid[playerCorseY][playerCorseX].getType()==18
					||grid[playerCorseY][playerCorseX].getType()==15||grid[playerCorseY][playerCorseX].getType()==19) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)

			}
			else{
				knapSack.BAG_ITEMS[10].useNumber(1);
				grid[playerCorseY][playerCorseX].setType(19, grid);
				playSound(10);
			}
		}
	}

	private void removeLadderOrSupportOrWalkway(){
		// Signs can be picked up without a saw. Ladders, supports and walkways need one. Because a
		// ladder is checked first, a supported ladder tile gives back the ladder before the
		// support.
		if(grid[playerCorseY][playerCorseX].getType()==19){
			knapSack.BAG_ITEMS[10].addNumber(1);
			grid[playerCorseY][playerCorseX].setType(3, grid);
			showMessage(getContext().getString(R.string.sign), true, 0.8f);
		}
		else if(knapSack.hasSaw()){
			if(grid[playerCorseY][playerCorseX].getType()==13){
				knapSack.BAG_ITEMS[1].addNumber(1);
				grid[playerCorseY][playerCorseX].setType(3, grid);
				showMessage(getContext().getString(R.string.ladder), true, 0.8f);
				playSound(12);
			}
			else if(grid[playerCorseY][playerCorseX].hasSupport()){
				knapSack.BAG_ITEMS[0].addNumber(1);
				grid[playerCorseY][playerCorseX].setHasSupport(false);
				int i = 0;
				// Clearing support walks up through tiles of type 3, 13, 18 and 19. The first
				// other tile stops the walk, and if that tile is type 10 its timer is started. The
				// downward walk clears support without starting any timer.
				while((playerCorseY - i)>=0){
					if(grid[playerCorseY-i][playerCorseX].getType()==3||grid[playerCorseY-i][playerCorseX].getType()==13||grid[playerCorseY-i][playerCorseX].getType()==18
							||grid[playerCorseY-i][playerCorseX].getType()==19){
						grid[playerCorseY-i][playerCorseX].setHasSupport(false);
					}
					else if(grid[playerCorseY-i][playerCorseX].getType()==10){
						grid[playerCorseY-i][playerCorseX].setTimer();
						break;
					}
					else{
						break;
					}
					i++;
				}
				i = 0;
				while(((playerCorseY + i)<=(grid.length-1))){
					if(grid[playerCorseY+i][playerCorseX].getType()==3||grid[playerCorseY+i][playerCorseX].getType()==13||grid[playerCorseY+i][playerCorseX].getType()==18
							||grid[playerCorseY+i][playerCorseX].getType()==19){
						grid[playerCorseY+i][playerCorseX].setHasSupport(false);
					}
					else{
						break;
					}
					i++;
				}
				showMessage(getContext().getString(R.string.support), true, 0.8f);
				playSound(12);
			}
			else if(grid[playerCorseY][playerCorseX].getType()==18){
				knapSack.BAG_ITEMS[9].addNumber(1);
				grid[playerCorseY][playerCorseX].setType(3, grid);
				showMessage(getContext().getString(R.string.walkway), true, 0.8f);
				playSound(12);
			}
		}
	}

	private void addBeacon(){
		if(knapSack.BAG_ITEMS[7].getNumber()>0){
			retractBubble(1);
			if (!(!isTurf(playerCorseX, playerCorseY) && !onLift && !isLift(playerCorseX, playerCorseY) && 
					isWalkable(playerCorseX, playerCorseY)) ||
					grid[playerCorseY][playerCorseX].getType()==13||grid[playerCorseY][playerCorseX].getType()==18
					||grid[playerCorseY][playerCorseX].getType()==15||grid[playerCorseY][playerCorseX].getType()==19) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)

			}
			else{
				knapSack.BAG_ITEMS[7].useNumber(1);
				grid[playerCorseY][playerCorseX].setType(15, grid);
			}
		}
	}

	private void addSupport(){
		//add support if you can
		if(knapSack.BAG_ITEMS[0].getNumber()>0){
			retractBubble(1);
			if (!(!isTurf(playerCorseX, playerCorseY))) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)

			}
			else{
				knapSack.BAG_ITEMS[0].useNumber(1);
				playSound(10);
				int i = 0;
				// Both walks include the player's own tile, where i is 0. They mark the whole
				// unbroken column of 3, 13, 18 and 19 tiles above and below as supported.
				while((playerCorseY - i)>=0){
					if(grid[playerCorseY-i][playerCorseX].getType()==3||grid[playerCorseY-i][playerCorseX].getType()==13||grid[playerCorseY-i][playerCorseX].getType()==18
							||grid[playerCorseY-i][playerCorseX].getType()==19){
						grid[playerCorseY-i][playerCorseX].setHasSupport(true);
					}
					else{
						break;
					}
					i++;
				}
				i = 0;
				while(((playerCorseY + i)<=(grid.length-1))){
					if(grid[playerCorseY+i][playerCorseX].getType()==3||grid[playerCorseY+i][playerCorseX].getType()==13||grid[playerCorseY+i][playerCorseX].getType()==18
							||grid[playerCorseY+i][playerCorseX].getType()==19){
						grid[playerCorseY+i][playerCorseX].setHasSupport(true);
					}
					else{
						break;
					}
					i++;
				}
				showMessage("" + (knapSack.BAG_ITEMS[0].getNumber()) + " " + getContext().getString(R.string.remaining), false, 0.8f);
			}
		}
	}

	private void updateLocalArea(double elapsed){
		shake = 0;
		// A torch pulser below 1.375 reveals range 1; otherwise range 2.
		if(knapSack.getMaxTorchPulser() < 1.375){
			discoverLocalArea(1);
		}
		else{
			discoverLocalArea(2);
		}
		// The window covers rows from 5 above to 4 below the player and 6 columns either side.
		// Rows stop before grid.length-1, so the y+1 lookups below always stay in range. A tile
		// moved down into row y+1 is visited again when the loop reaches that row.
		for(int y = playerCorseY - 5; y <= playerCorseY+4; y++){
			if(y < grid.length-1&&y>=0){
				for(int i = playerCorseX + 6; i >= playerCorseX - 6; i--){
					if(i < grid[y].length&&i>=0){
						grid[y][i].update(elapsed);
						//falling
						if(grid[y][i].getType()==13){
							if (grid[y + 1][i].getType() == 3) { // square below empty
								grid[y][i].setType(3, grid);
								grid[y + 1][i].setType(13, grid);
								grid[y + 1][i].setFalling();
							}
						}
						else if(grid[y][i].getType()==19){
							if (grid[y + 1][i].getType() == 3) { // square below empty
								grid[y][i].setType(3, grid);
								grid[y + 1][i].setType(19, grid);
								grid[y + 1][i].setFalling();
							}
						}
						else if(grid[y][i].getType()==10&&!grid[y+1][i].hasSupport()){
							if(grid[y+1][i].getType() == 3){
								if(grid[y][i].getTimer()==0){
									grid[y + 1][i].setType(10, grid);
									grid[y][i].setType(3, grid);
									grid[y + 1][i].setFalling();
									playSound(11);
								}
								else if(grid[y][i].getShake()>shake){
									shake = grid[y][i].getShake();
									if(tutorial&&!haveShownDigUnderMessage){
										showBubble(getResources().getStringArray(R.array.tutorial_rock),1);
										haveShownDigUnderMessage = true;
									}
								}
							}
						}
					}
				}

			}

		}
	}

	private void showBubble(String[] strings, int type) {
		showBubble(strings, type, true);
		
	}

	private void showBubble(String[] strings, int type, boolean swish) {
		showBubbleText = strings;
		showBubblePosition = 0;
		bubbleOre = 0;
		if(swish){
			bringInBubble(5);
		}
		// The bubble type sets the input mode: 2 gives 10, 3 gives 11, 14 gives 15, 18 gives 19,
		// and anything else gives 5. The text always restarts at its first page.
		if(type==2){
			inputMode = 10;
		}
		// Show backpack with this bubble
		else if(type == 3){
			inputMode = 11;
		}
		else if(type == 14){
			inputMode = 15;
		}
		else if(type ==18){
			inputMode = 19;
		}
		else{
			inputMode = 5;
		}
	}
	
	private void saveGame(){
		// A slot of -1 disables saving entirely.
		if (saveSlot != -1) {
			SaveGame save = new SaveGame();
			
			save.setId(saveSlot);
			save.setGrid(grid);
			save.setDifficulty(difficulty);
			save.setKnapsack(knapSack);

			boolean bOK = FileAdaptor.saveGameFile(save);

			// On failure a bubble is shown and the mode is left unchanged. On success the bubble
			// is dismissed straight away without a slide.
			if (!bOK) {
				showBubble(getResources().getStringArray(R.array.save_failed), 1);
			} else {
				// move out of bubble
				inputMode = 1;
				bubbleTarget = 1;
				// 201 lies outside 1..200, so the next bringInBubble starts a fresh slide from
				// 200.
				bubbleSlide = 201;
			}
		}
		
	}
	
	private String text;
	private int textLife;
	private int textX;
	private int textY;
	
	private void showMessage(String string, boolean toBottom, float size) {
		// The centre of the canvas is 240 by 160 at the default 480 by 320. textY is assigned here
		// and again by the overload.
		showMessage(string, toBottom, size, (int) ((mCanvasWidth / 2)), textY = (int) ((mCanvasHeight / 2)), true);
	}
	
	private void showMessage(String string, boolean toBottom, float size, int x, int y, boolean centre) {
		text = string;
		textCentre = centre;
		textX = x;
		textY = y;
		textToCorner = toBottom;
		textSize = size;
		// Each new message replaces the previous one and restarts its life at 1000.
		textLife = 1000;
	}
	
	private int getToughnessForDepth(int depth) {
		// Integer division makes toughness rise in steps of 3 every 20 rows: depths 0 to 19 give
		// 2, and depth 45 gives 45/20=2, then 2*3+2=8.
		return depth / 20 * 3 + 2;
	}
	
	private void handleQuitInput() {
		switch (input) {
		// Input 1 closes the quit bubble and input 2 quits.
		case 1:
			retractBubble(1);
			break;
		case 2:
			// QUIT
			finishUp();
			break;
		}
	}

}
