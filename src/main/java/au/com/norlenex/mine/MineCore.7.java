package au.com.norlenex.mine;

import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.framework.GLSprite;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.ShopItem;
import com.ixrilia.zc.event.IButtonListener;
import javax.microedition.khronos.opengles.GL10;

public class MineCore extends AndroidGLGame implements IButtonListener {
	private KnapSack knapSack = new KnapSack();
	
	GameSettings gameSettings;
	
	/**
	 * Height used to turn the top-down y of drawString into the bottom-up position given to
	 * drawSprite.
	 */
	private float mCanvasHeight = 320f;
	
	// sprites

	GLSprite mBeacon;
	GLSprite mDrill;
	GLSprite mSaw;
	GLSprite mLiftCageUpgrade;
	GLSprite mWalkway;
	GLSprite mSign;
	GLSprite[] mPlayerR;
	GLSprite[] numbers;
	GLSprite mDollar;
	GLSprite mComma;
	GLSprite mFs;
	GLSprite mQm;
	GLSprite mEm;
	GLSprite[] alphabet;

	GLSprite mSurvivalKit;
	GLSprite mSupport;
	GLSprite mLadder;
	GLSprite mLantern;
	GLSprite mBackpack;
	GLSprite mPickaxe;
	GLSprite mLiftCage;
	GLSprite mSeismic;
	
	/**
	 * Builds the shop and bag catalogues on first run, or upgrades a loaded knapsack in place.
	 * Every sprite field, including mPlayerR[4], must be loaded before this runs, because each
	 * item keeps the sprite passed to it.
	 */
	private void finishInit() {

		// set up the shop items and bag items
		
		// SECTION GAME SHOP CREATION AND INIT
		
		if (knapSack.SHOP_ITEMS == null) {
			knapSack.SHOP_ITEMS = new ShopItem[16];
			// The first argument is shared with the matching bag entry below, e.g. supports use 10
			// in both lists.
			knapSack.SHOP_ITEMS[0] = new ShopItem(10, mSupport, new int[] {10}, 
					new String[] {"support"}, 
					new String[] {"use supports to stop rocks from collapsing in your mine."});
			knapSack.SHOP_ITEMS[1] = new ShopItem(8, mLadder, new int[] {50},
					new String[] {"5 ladders"}, 
					new String[] {"ladders let your move upwards in the mine, make sure you always carry plenty!"});
			knapSack.SHOP_ITEMS[2] = new ShopItem(1, mLantern, new int[] {200,300,450,650,900,1200,1800,2200}, 
					new String[] {"small lantern", "medium lantern", "large lantern", "small torch", "medium torch", "large torch", "huge torch", "light pro 3000"},
					new String[] {"upgrading your lantern lets you see a larger area around you."});
			knapSack.SHOP_ITEMS[3] = new ShopItem(5, mBackpack, new int[] {220,450,650,1000,1500,2000,2500,3000,5000}, 
					new String[] {"compact bag", "small bag", "canvas bag", "medium bag", "large bag", "huge bag", "bag 5000"}, 
					new String[] {"a larger bag lets you carry more ore, metals and gems up from the mine."});
			knapSack.SHOP_ITEMS[4] = new ShopItem(2, mPickaxe, new int[] {450,800,1400,2000, 3200,4000,5000}, 
					new String[] {"wooden pickaxe", "balanced pickaxe", "steel pickaxe", "titanium pickaxe", "diamond tipped", "pick 2000 lite", "pick 2000 pro"},
					new String[] {"upgrading your pickaxe makes it quicker and easier to dig, saving you time and stamina."} );
			knapSack.SHOP_ITEMS[5] = new ShopItem(3, mPlayerR[4], new int[] {350,700,1200,1600,2000,3000,5000}, 
					new String[] {"sleeping bag", "camp fire", "hammock", "camp bed", "small bed", "comfy bed", "coffee machine"}, 
					new String[] {"upgrading your camp lets you rest better, increasing your maximum stamina."});
			knapSack.SHOP_ITEMS[6] = new ShopItem(6, mLiftCage, new int[] {500}, 
					new String[] {"short lift"},
					new String[] {"lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift."});
			knapSack.SHOP_ITEMS[7] = new ShopItem(9, mLiftCage, new int[] {1200},
					new String[] {"long lift"}, 
					new String[] {"lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift."});
		
			knapSack.SHOP_ITEMS[8] = new ShopItem(12, mSeismic, new int[] {150}, 
					new String[] {"seismic charge"}, 
					new String[] {"seismic analysis reveals an area of the map around you."});
			knapSack.SHOP_ITEMS[9] = new ShopItem(13, mSurvivalKit, new int[] {180}, 
					new String[] {"survival kit"},
					new String[] {"a survival kit replenishes a small amount of your stamina. useful in case you get stuck down the mine."});
		
			knapSack.SHOP_ITEMS[10] = new ShopItem(4, mDrill, new int[] {2000,3000,5000,10000}, 
					new String[] {"basic drill", "advanced drill" , "diamond tipped" , "drillomatic 5000"}, 
					new String[] {"drills are more powerful than pickaxes and require less stamina to use."});
			
			knapSack.SHOP_ITEMS[11] = new ShopItem(14, mBeacon, new int[] {2000}, 
					new String[] {"beacon"}, 
					new String[] {"beacons allow you to teleport back to the surface."});
			knapSack.SHOP_ITEMS[12] = new ShopItem(15, mSaw, new int[] {2000},
					new String[] {"saw"}, 
					new String[] {"the saw allows you to remove and reuse ladders and supports."});
			knapSack.SHOP_ITEMS[13] = new ShopItem(16, mLiftCageUpgrade, new int[] {1000}, 
					new String[] {"lift upgrade"},
					new String[] {"the lift upgrade converts a single lift into a turbo elevator,",
					"travelling much quicker than a standard lift."});
			knapSack.SHOP_ITEMS[14] = new ShopItem(17, mWalkway, new int[] {50}, 
					new String[] {"walkway"}, 
					new String[] {"walkways allow you to cross over chasms"});
			knapSack.SHOP_ITEMS[15] = new ShopItem(18, mSign, new int[] {20}, 
					new String[] {"sign"}, 
					new String[] {"use signs to remind yourself which way to go or indicate danger"});


			
			// Items not listed here keep the constructor's default stage type. The migration
			// branch below sets the same flag on 11, 13, 14 and 15 when it creates them, so keep
			// both lists in step.
			knapSack.SHOP_ITEMS[0].setStageType(false);
			knapSack.SHOP_ITEMS[1].setStageType(false);
			knapSack.SHOP_ITEMS[6].setStageType(false);
			knapSack.SHOP_ITEMS[7].setStageType(false);
			knapSack.SHOP_ITEMS[8].setStageType(false);
			knapSack.SHOP_ITEMS[9].setStageType(false);
			knapSack.SHOP_ITEMS[11].setStageType(false);
			knapSack.SHOP_ITEMS[13].setStageType(false);
			knapSack.SHOP_ITEMS[14].setStageType(false);
			knapSack.SHOP_ITEMS[15].setStageType(false);
			
			knapSack.BAG_ITEMS = new ShopItem[11];
			knapSack.BAG_ITEMS[0] = new ShopItem(10, mSupport, new int[] {100}, 
					null, 
					new String[] {"use supports to stop rocks from collapsing in your mine."});
			knapSack.BAG_ITEMS[1] = new ShopItem(8, mLadder, new int[] {100}, 
					null, 
					new String[] {"ladders let your move upwards in the mine, make sure you always carry plenty!"});
			knapSack.BAG_ITEMS[2] = new ShopItem(6, mLiftCage, new int[] {100}, 
					null,
					new String[] {"lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift.",
						"stand where you want to place the top of your lift before using."});
			knapSack.BAG_ITEMS[3] = new ShopItem(9, mLiftCage, new int[] {100}, 
					null, 
					new String[] {"lifts let you move up and down the mine quicker and easier. you do not use stamina on a lift.",
						"stand where you want to place the top of your lift before using."});
			knapSack.BAG_ITEMS[4] = new ShopItem(12, mSeismic, new int[] {100}, 
					null, 
					new String[] {"seismic analysis reveals an area of the map around you."});
			knapSack.BAG_ITEMS[5] = new ShopItem(13, mSurvivalKit, new int[] {100},
					null, 
					new String[] {"use this if you run out of stamina down the mine."});
			knapSack.BAG_ITEMS[6] = new ShopItem(7, mPlayerR[4], new int[] {100}, 
					null,
					new String[] {"if you have no survival kits left and run out of stamina, your only choice is to use this!",
							"you will lose any discoveries you picked up on this trip."});
			knapSack.BAG_ITEMS[7] = new ShopItem(14, mBeacon, new int[] {100},
					null,
					new String[] {"set this down to teleport to the surface. tap up when in front of one to use it."});
			knapSack.BAG_ITEMS[8] = new ShopItem(16, mLiftCageUpgrade, new int[] {100}, 
					null, 
					new String[] {"use this when standing on a lift to upgrade it to a turbo elevator."});
			knapSack.BAG_ITEMS[9] = new ShopItem(17, mWalkway, new int[] {100}, 
					null,
					new String[] {"walkways allow you to cross chasms. stand one space in front of the chasm before using."});
			knapSack.BAG_ITEMS[10] = new ShopItem(18, mSign, new int[] {100}, 
					null,
					new String[] {"use signs to remind yourself which way to go or indicate danger"});
			
			// Starting stock is only given to a new bag; migrated bags keep their counts.
			// Condition 1 withholds the 10 supports and condition 2 withholds the 20 ladders.
			if (gameSettings.getCondition() != 1) {
				knapSack.BAG_ITEMS[0].addNumber(10);
			}
			if (gameSettings.getCondition() != 2) {
				knapSack.BAG_ITEMS[1].addNumber(20);			
			}
			knapSack.BAG_ITEMS[4].addNumber(2);
			knapSack.BAG_ITEMS[5].addNumber(1);
			knapSack.BAG_ITEMS[6].addNumber(1);
			knapSack.BAG_ITEMS[9].addNumber(1);
		} else {
			
			// existing shop: add missing items and reset the sprites.
			// items that exist keep their old state
			
			if (knapSack.SHOP_ITEMS.length < 16) { // new catalogue size
				ShopItem[] shop = knapSack.SHOP_ITEMS;
				knapSack.SHOP_ITEMS = new ShopItem[16];
				for (int i = 0; i < shop.length; i++) {
					knapSack.SHOP_ITEMS[i] = shop[i];
				}
				if (knapSack.SHOP_ITEMS[11] == null) {
					knapSack.SHOP_ITEMS[11] = new ShopItem(14, mBeacon, new int[] {2000}, 
							new String[] {"beacon"}, 
							new String[] {"beacons allow you to teleport back to the surface."});
					knapSack.SHOP_ITEMS[11].setStageType(false);
				}
				if (knapSack.SHOP_ITEMS[12] == null) {
					knapSack.SHOP_ITEMS[12] = new ShopItem(15, mSaw, new int[] {2000},
							new String[] {"saw"}, 
							new String[] {"the saw allows you to reuse ladders and supports."});					
				}
				if (knapSack.SHOP_ITEMS[13] == null) {
					knapSack.SHOP_ITEMS[13] = new ShopItem(16, mLiftCageUpgrade, new int[] {1000}, 
							new String[] {"lift upgrade"},
							new String[] {"the lift upgrade converts a single lift into a turbo elevator,",
							"travelling much quicker than a standard lift."});		
					knapSack.SHOP_ITEMS[13].setStageType(false);
				}
				if (knapSack.SHOP_ITEMS[14] == null) {
					knapSack.SHOP_ITEMS[14] = new ShopItem(17, mWalkway, new int[] {50}, 
							new String[] {"walkway"}, 
							new String[] {"walkways allow you to cross over chasms"});		
					knapSack.SHOP_ITEMS[14].setStageType(false);
				}				
				if (knapSack.SHOP_ITEMS[15] == null) {
					knapSack.SHOP_ITEMS[15] = new ShopItem(18, mSign, new int[] {20}, 
							new String[] {"sign"}, 
							new String[] {"use signs to remind yourself which way to go or indicate danger"});
					knapSack.SHOP_ITEMS[15].setStageType(false);
				}
			}
			
			// These repeat the checks above for a shop that is already 16 long but still has empty
			// slots; after growing, the slots are already filled and these are skipped.
			if (knapSack.SHOP_ITEMS[11] == null) {
				knapSack.SHOP_ITEMS[11] = new ShopItem(14, mBeacon, new int[] {2000}, 
						new String[] {"beacon"}, 
						new String[] {"beacons allow you to teleport back to the surface."});
				knapSack.SHOP_ITEMS[11].setStageType(false);
			}
			if (knapSack.SHOP_ITEMS[12] == null) {
				knapSack.SHOP_ITEMS[12] = new ShopItem(15, mSaw, new int[] {2000},
						new String[] {"saw"}, 
						new String[] {"the saw allows you to reuse ladders and supports."});					
			}
			if (knapSack.SHOP_ITEMS[13] == null) {
				knapSack.SHOP_ITEMS[13] = new ShopItem(16, mLiftCageUpgrade, new int[] {1000}, 
						new String[] {"lift upgrade"},
						new String[] {"the lift upgrade converts a single lift into a turbo elevator,",
						"travelling much quicker than a standard lift."});		
				knapSack.SHOP_ITEMS[13].setStageType(false);
			}
			if (knapSack.SHOP_ITEMS[14] == null) {
				knapSack.SHOP_ITEMS[14] = new ShopItem(17, mWalkway, new int[] {50}, 
						new String[] {"walkway"}, 
						new String[] {"walkways allow you to cross over chasms"});		
				knapSack.SHOP_ITEMS[14].setStageType(false);
			}				
			if (knapSack.SHOP_ITEMS[15] == null) {
				knapSack.SHOP_ITEMS[15] = new ShopItem(18, mSign, new int[] {20}, 
						new String[] {"sign"}, 
						new String[] {"use signs to remind yourself which way to go or indicate danger"});
				knapSack.SHOP_ITEMS[15].setStageType(false);
			}
					
			// Sprites are set again on every item, old or new, so that each one points at the
			// sprite objects loaded in this run.
			knapSack.SHOP_ITEMS[0].setSprite(mSupport);
			knapSack.SHOP_ITEMS[1].setSprite(mLadder);
			knapSack.SHOP_ITEMS[2].setSprite(mLantern);
			knapSack.SHOP_ITEMS[3].setSprite(mBackpack);
			knapSack.SHOP_ITEMS[4].setSprite(mPickaxe);
			knapSack.SHOP_ITEMS[5].setSprite(mPlayerR[4]);
			knapSack.SHOP_ITEMS[6].setSprite(mLiftCage);
			knapSack.SHOP_ITEMS[7].setSprite(mLiftCage);
			knapSack.SHOP_ITEMS[8].setSprite(mSeismic);
			knapSack.SHOP_ITEMS[9].setSprite(mSurvivalKit);
			knapSack.SHOP_ITEMS[10].setSprite(mDrill);
			knapSack.SHOP_ITEMS[11].setSprite(mBeacon);
			knapSack.SHOP_ITEMS[12].setSprite(mSaw);
			knapSack.SHOP_ITEMS[13].setSprite(mLiftCageUpgrade);
			knapSack.SHOP_ITEMS[14].setSprite(mWalkway);
			knapSack.SHOP_ITEMS[15].setSprite(mSign);

			// keep existing bag items and their numbers, add missing ones
			if (knapSack.BAG_ITEMS.length < 11) {
				ShopItem[] bag = knapSack.BAG_ITEMS;
				knapSack.BAG_ITEMS = new ShopItem[11];
				for (int i = 0; i < bag.length; i++) {
					knapSack.BAG_ITEMS[i] = bag[i];
				}
				if (knapSack.BAG_ITEMS[7] == null) {
					knapSack.BAG_ITEMS[7] = new ShopItem(14, mBeacon, new int[] {100},
							null,
							new String[] {"set this down to teleport to the surface. tap up when in front of one to use it."});
				}
				if (knapSack.BAG_ITEMS[8] == null) {
					knapSack.BAG_ITEMS[8] = new ShopItem(16, mLiftCageUpgrade, new int[] {100}, 
						null, 
						new String[] {"use this when standing on a lift to upgrade it to a turbo elevator."});
				}
				if (knapSack.BAG_ITEMS[9] == null) {
					knapSack.BAG_ITEMS[9] = new ShopItem(17, mWalkway, new int[] {100}, 
							null,
							new String[] {"walkways allow you to cross chasms. stand one space in front of the chasm before using."});
				}
				if (knapSack.BAG_ITEMS[10] == null) {
					knapSack.BAG_ITEMS[10] = new ShopItem(18, mSign, new int[] {100}, 
							null,
							new String[] {"use signs to remind yourself which way to go or indicate danger"});
				}
			}			
			knapSack.BAG_ITEMS[0].setSprite(mSupport);
			knapSack.BAG_ITEMS[1].setSprite(mLadder);
			knapSack.BAG_ITEMS[2].setSprite(mLiftCage);
			knapSack.BAG_ITEMS[3].setSprite(mLiftCage);
			knapSack.BAG_ITEMS[4].setSprite(mSeismic);
			knapSack.BAG_ITEMS[5].setSprite(mSurvivalKit);
			knapSack.BAG_ITEMS[6].setSprite(mPlayerR[4]);
			knapSack.BAG_ITEMS[7].setSprite(mBeacon);
			knapSack.BAG_ITEMS[8].setSprite(mLiftCageUpgrade);
			knapSack.BAG_ITEMS[9].setSprite(mWalkway);
			knapSack.BAG_ITEMS[10].setSprite(mSign);
		}
		
	}

	/**
	 * Draws without word wrap.
	 */
	private void drawString(GL10 gl, float x, float y, String strToDraw, boolean center, float scale) {
		drawString(gl, x, y, strToDraw, center, scale, false);
	}
	
	private void drawString(GL10 gl, float x, float y, String strToDraw, boolean center, float scale, boolean word_wrap) {
		float startX = x;
		
		// character indexes where a new line starts, -1 if unused
		int[] breakCount = {-1,-1,-1,-1,-1, -1};
		// Centering moves x left by half of each glyph's width; unknown characters count as 7.5,
		// half of the 15 they advance when drawn. Centered text is never wrapped.
		if (center) {
			for (int i = 0; i < strToDraw.length(); i++) {
				if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
					x -= alphabet[strToDraw.charAt(i) - 'a'].getWidth()/2*scale;
				} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
					x -= numbers[strToDraw.charAt(i) - '0'].getWidth()/2*scale;
				} else if (strToDraw.charAt(i) == '$') {
					x -= mDollar.getWidth()/2*scale;
				} else if (strToDraw.charAt(i) == ',') {
					x -= mComma.getWidth()/2*scale;
				} else if (strToDraw.charAt(i) == '.') {
					x -= mFs.getWidth()/2*scale;
				} else if (strToDraw.charAt(i) == '!') {
					x -= mEm.getWidth()/2*scale;
				} else if (strToDraw.charAt(i) == '?') {
					x -= mQm.getWidth()/2*scale;
				} else {
					x -= 7.5*scale;
				}
			}
		} else {
			if (word_wrap) {
				int line = 0;
				int lastSpace = 0;
				for (int i = 0; i < strToDraw.length(); i++) {
					if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
						x += alphabet[strToDraw.charAt(i) - 'a'].getWidth() * scale;
					} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
						x += numbers[strToDraw.charAt(i) - '0'].getWidth() * scale;
					} else if (strToDraw.charAt(i) == '$') {
						x += mDollar.getWidth() * scale;
					} else if (strToDraw.charAt(i) == '?') {
						x += mQm.getWidth() * scale;
					} else if (strToDraw.charAt(i) == '!') {
						x += mEm.getWidth() * scale;
					} else if (strToDraw.charAt(i) == ',') {
						x += mComma.getWidth() * scale;
					} else if (strToDraw.charAt(i) == '.') {
						x += mFs.getWidth() * scale;
					} else {
						lastSpace = i;
						x += 7.5*scale;
					}

					// The limit is an absolute x of 375, so text that starts further right gets a
					// shorter line. The break goes just after the last non-glyph character seen;
					// with none yet, lastSpace is 0 and the break falls at index 1.
					if (x > 375) {
						breakCount[line] = lastSpace + 1;
						i = lastSpace + 1;
						x = startX;
						line++;
					}
				}
				
				// Measuring moved x; drawing must start again from the original position.
				x = startX;
			}
		}
		int breaks = 0;
		for (int i = 0; i < strToDraw.length(); i++) {

			// Each break returns to startX and moves down 25, e.g. the third line is drawn at y +
			// 50.
			if (breakCount[breaks] == i) {
				x = startX;
				breaks++;
				y += 25;
			}
			
			if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
				// y counts downward from the top, while the sprite position counts up from the
				// bottom, hence mCanvasHeight - y; y = 25 with the default 320 gives 295.
				drawSprite(gl, alphabet[strToDraw.charAt(i) - 'a'], x, 0, mCanvasHeight - y, 2, 0, scale, scale );
				x += alphabet[strToDraw.charAt(i) - 'a'].getWidth() * scale;
			} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
				drawSprite(gl, numbers[strToDraw.charAt(i) - '0'], x, 0, mCanvasHeight - y, 2, 0, scale, scale );
				x += numbers[strToDraw.charAt(i) - '0'].getWidth() * scale;
			} else if (strToDraw.charAt(i) == '$') {
				// '$' sits 5 lower than letters and digits; punctuation is nudged 2 to the right,
				// and the comma is also 2 lower.
				drawSprite(gl, mDollar, x, 0, mCanvasHeight - (y + 5), 2, 0, scale, scale);
				x += mDollar.getWidth() * scale ;
			} else if (strToDraw.charAt(i) == '!') {
				drawSprite(gl, mEm, x+2, 0, mCanvasHeight - (y), 2, 0, scale, scale);
				x += mEm.getWidth() * scale;
			} else if (strToDraw.charAt(i) == '?') {
				drawSprite(gl, mQm, x+2, 0, mCanvasHeight - (y), 2, 0, scale, scale);
				x += mQm.getWidth() * scale;
			} else if (strToDraw.charAt(i) == '.') {
				drawSprite(gl, mFs, x+2, 0, mCanvasHeight - (y), 2, 0, scale, scale);
				x += mFs.getWidth() * scale;
			} else if (strToDraw.charAt(i) == ',') {
				drawSprite(gl, mComma, x+2, 0, mCanvasHeight - (2 + y), 2, 0, scale, scale);
				x += mComma.getWidth() * scale;
			} else {
				// Any other character, including spaces and uppercase letters, draws nothing and
				// only advances by 15 * scale.
				x += 15*scale;
			}
		}
	}	
	
}
