/*
 * Runs a tile-based mining game on a grid of Tile rows, drawn with OpenGL ES and driven by touch,
 * key and controller-button events. The event handlers do not move the player themselves: they
 * leave a code in the shared input field, or in keepGoing, doubleTap, longpresstimer or
 * joystickPressTimer. updatePhysics consumes it once per frame according to inputMode, which
 * selects the mine, map, shop, backpack, camp, bubble, quit or death screen. drawFrame renders
 * that state, slides panels by bubbleSlide, and also finishes the two-frame save and the camp
 * refill. gameSettings must be set through setAim before doStart, because createMap and the
 * new-game layout read it.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.filesystem.FileAdaptor;
import au.com.norlenex.mine.filesystem.SaveGame;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.framework.GLSprite;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Ore;
import au.com.norlenex.mine.types.ShopItem;
import au.com.norlenex.mine.types.Tile;

import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.IButtonListener;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main game state for the mine map, shop, backpack, camp and overview screens; updatePhysics
 * advances it once per frame by the wall-clock time since the last frame.
 *
 * Game core that draws with OpenGL ES 1.0 through AndroidGLGame and takes controller button events
 * through IButtonListener.
 *
 * Main game view. drawFrame renders either the zoomable map view or the close-up mine view around
 * the player, followed by the overlay for the current inputMode.
 */
public class MineCore extends AndroidGLGame implements IButtonListener {
	/**
	 * Values of mMode; updatePhysics returns at once and drawFrame draws nothing while mMode is
	 * STATE_PAUSE.
	 */
	private static final int STATE_PAUSE = 2;
	private static final int STATE_RUNNING = 4;

	/**
	 * Keys into soundPoolMap. initSounds loads one sample for each value from 1 to 12, and
	 * playSound needs an id that has an entry, because soundPoolMap.get returns null for any other
	 * id.
	 */
	public static final int SOUND_DRIP = 1;
	public static final int SOUND_DRIP2 = 2;
	public static final int SOUND_BUY = 3;
	public static final int SOUND_PICKAXE = 4;
	public static final int SOUND_PICKAXE2 = 5;
	public static final int SOUND_LIFT = 6;
	/**
	 * Shares the value 6 with SOUND_LIFT, so a turbo lift plays the same sample as an ordinary
	 * lift.
	 */
	public static final int SOUND_TURBO_LIFT = 6;
	public static final int SOUND_TURN = 7;
	public static final int SOUND_DRILL = 8;
	public static final int SOUND_SONAR = 9;
	public static final int SOUND_HAMMER = 10;
	public static final int SOUND_CRASH = 11;
	public static final int SOUND_SAW = 12;
	/**
	 * Values of inputMode. The BUBBLE_ variants show a text bubble and remember which screen
	 * follows it: showBubble maps SHOP, BACKPACK, FORCE_QUIT and FORCE_QUIT_DEATH onto their own
	 * bubble mode and every other target onto INPUT_MODE_BUBBLE.
	 */
	private static final int INPUT_MODE_BACKPACK = 3;
	private final static int INPUT_MODE_BUBBLE = 5;
	private final static int INPUT_MODE_BUBBLE_SHOP = 10;
	private final static int INPUT_MODE_BUBBLE_BACKPACK = 11;
	private static final int INPUT_MODE_BUBBLE_FORCE_QUIT = 15;
	private static final int INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH = 19;
	private final static int INPUT_MODE_CAMP = 4;
	private static final int INPUT_MODE_DEATH = 12;
	private final static int INPUT_MODE_FORCE_QUIT = 14;

	private static final int INPUT_MODE_FORCE_QUIT_DEATH = 18;
	private final static int INPUT_MODE_MAP = 9;
	private final static int INPUT_MODE_NORMAL = 1;
	private static final int INPUT_MODE_PERMANENT_DEATH = 17;
	private final static int INPUT_MODE_QUIT = 13;
	/**
	 * READY_TO_SAVE and SAVING each last one frame: drawFrame draws the saving sprite in the first
	 * and calls saveGame in the second.
	 */
	private final static int INPUT_MODE_READY_TO_SAVE = 7;
	private final static int INPUT_MODE_SAVING = 8;
	private final static int INPUT_MODE_SHOP = 2;
	/**
	 * This is never a resting mode. When a retracting bubble ends with this as its follow-up,
	 * updatePhysics swaps it for INPUT_MODE_MAP, centred on the player; the seismic charge uses it
	 * to close the bag straight into the map.
	 */
	private final static int INPUT_MODE_START_MAP = 20;
	private final static int INPUT_MODE_TELEPORT_SURFACE = 16;

	private final static int INPUT_MODE_TUTORIAL = 6;
	// key names for the state bundle
	private static final String KEY_PLAYER_CORSEX = "playerX";
	private static final String KEY_PLAYER_CORSEY = "playerY";
	private static final String KEY_STAMINA = "stamina";
	private static final String KEY_TUTORIAL = "tutorial";
	private static final String KEY_KNAPSACK = "knapsack";

	/**
	 * Maps each SOUND_ id to the sample id that SoundPool.load returned; initSounds rebuilds it
	 * along with soundPool.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private SoundPool soundPool;

	private static final float STAMINA_WALK_UP = 1.5f;
	/**
	 * Set by setAim, which replaces a null aim with a default object. doStart, createMap,
	 * pickOreBasedOnDepth, updatePhysics and the shop read it without null checks.
	 */
	GameSettings gameSettings;
	// left hand controller buttons
	private static final int BUTTON_MAIN = 3;
	/**
	 * Values of downButton: drawFrame shows that on-screen button as pressed while downTimer is
	 * above 0.
	 */
	private static final int BUTTON_LEFT = 1;
	private static final int BUTTON_RIGHT = 2;
	
	// hidden corners of mobile devices
	private static final int LEFT_CORNER_PRESS = 9;
	private static final int RIGHT_CORNER_PRESS = 10;
	private static final int RIGHT_UPPER_CORNER_PRESS = 11;
	
	// how long to wait between button repeats
	private static final int BUTTON_DOWN_TIME = 120;
	/**
	 * The Activity that finishUp closes, both when the game quits and when restoreState finds no
	 * grid.
	 */
	private Activity mParent;
	// seismic range indicator
	private int seismicRange = 0; //range used for anition effect, hardwired to 4
	private float seismicRangeCounter = 0.0f; //time accumulated towards the next seismic range step
	// one of the PICKMODE_ constants
	private int pickMode = PICKMODE_PICKAXE;

	GLSprite mUi;
	GLSprite mMenuBg;
	GLSprite mMenuBack;
	GLSprite mPurchaseOn;
	GLSprite mPurchaseOff;
	GLSprite mUseOn;
	GLSprite mUseOff;
	GLSprite mMenuLeftOn;
	GLSprite mMenuLeftOff;
	GLSprite mMenuRightOn;
	GLSprite mMenuRightOff;
	GLSprite mMenuBL;
	GLSprite mMenuBR;
	GLSprite mPickaxe;
	GLSprite mShop;
	GLSprite mPickLeft;
	GLSprite mPickRight;
	GLSprite mSaw;
	GLSprite mDrill;
	GLSprite mStaminaBar;
	GLSprite mBackpack;
	GLSprite mCamp;
	GLSprite mSurvivalKit;
	GLSprite mSupport;
	GLSprite mLadder;
	GLSprite mRock;
	GLSprite mSeismic;
	// top half of lift
	GLSprite mLiftTop;
	// bottom half of lift
	GLSprite mLiftBottom;
	// upgrade for lift
	GLSprite mLiftCageUpgrade;
	GLSprite mLiftShaft;
	GLSprite mLiftCage;
	GLSprite mQm;
	GLSprite mPing;
	GLSprite mTunnelUp;
	GLSprite mTunnelDown;
	GLSprite mTunnelLeft;
	GLSprite mTunnelRight;
	GLSprite mTunnelMiddle;
	GLSprite mTunnel;
	GLSprite mSign;
	GLSprite mDollar;
	GLSprite mEm;
	GLSprite mFs;
	// no button
	GLSprite mNo;
	// yes button
	GLSprite mYes;
	// cancel button
	GLSprite mCancel;
	GLSprite mBubble;
	GLSprite mCowR;
	GLSprite mCowL;
	GLSprite mComma;
	GLSprite mWalkway;
	GLSprite mEntrance;
	GLSprite mSignUp;
	GLSprite mSignDown;
	GLSprite mSignLeft;
	GLSprite mSignRight;
	GLSprite mLantern;
	GLSprite mTorch;
	GLSprite mNoPickaxe;
	GLSprite mMap;
	GLSprite mShopIcon;
	GLSprite mQuit;
	GLSprite mBeacon;
	GLSprite mBigGem;
	GLSprite mCracksLarge;
	GLSprite mCracksMedium;
	GLSprite mCracksSmall;
	GLSprite mDirt;
	GLSprite mDirt2;
	GLSprite mDirt3;
	GLSprite mSave;
	GLSprite mSaving;
	GLSprite mSky;
	GLSprite mTurfA;
	GLSprite mTurfB;
	/**
	 * Glyph sprites, indexed by character minus 'a' or minus '0'. drawString draws only lower-case
	 * letters, digits and $ , . ! ?; it advances past any other character, space included, without
	 * drawing.
	 */
	GLSprite[] alphabet;
	GLSprite[] numbers;
	/**
	 * Indexed directly by a tile's ore sprite id, so it needs 60 slots although only ids 35 to 49
	 * and 52 are filled. drawFrame and drawBubble read it by id, so a new ore id needs a sprite
	 * here.
	 */
	private GLSprite[] oreSprite;
	
	GLSprite mPlayerLNP;
	GLSprite mPlayerRNP;
	
	
	/**
	 * The screen whose panel bringInBubble is sliding. In the fallback branch, drawFrame draws the
	 * generic bubble only while this is INPUT_MODE_BUBBLE and the panel is not at rest.
	 */
	private int bubbleTarget;
	// walking animation frames
	GLSprite[] mPlayerR;
	/**
	 * Index 4 is the standing pose and 0 to 3 are the walking frames. drawFrame picks 4 -
	 * floor(animating / 13), so a fresh 64-unit move starts on frame 0 and ends on 4. setupSprites
	 * and setUseCow can point all five slots at the cow sprite.
	 */
	GLSprite[] mPlayerL;

	/**
	 * Milliseconds spent in the death, teleport or permanent-death sequence. The fade in drawFrame
	 * and the respawn in updatePhysics both read it. A death or teleport resets it to 0 at 4000
	 * ms.
	 */
	private double deathCounter;

	// map zoom scale
	private float mapScale = 1.0f;
	/**
	 * The smallest scale the map zooms to. At 0.25 a 64-unit tile is drawn 16 units wide, so a 480
	 * x 320 canvas shows 30 x 20 tiles.
	 */
	private float mapScaleLimit = 0.25f;

	private boolean tutorial = false; // has the player been through the tutorial?
	// saved location on map
	private int mapX, mapY; // Where on the map are we?
	// actual size not scaled size
	private float mCanvasHeight = 320;
	private float mCanvasWidth = 480;

	// map generation chances, indexed by difficulty
	private final static double CHANCE_OF_ORE[] = { 0.85, 0.88, 0.9, 0.83, 0.9 };
	/**
	 * createMap tests Math.random() > chance, so each entry is the chance of not taking that
	 * branch. At difficulty 1 a tile copies the previous type with probability 1 - 0.59 = 0.41,
	 * and 12% of the tiles that do not copy become ore.
	 */
	private final static double CHANCE_OF_SAME[] = { 0.57, 0.59, 0.62, 0.57, 0.62 };
	/**
	 * The 1 at index 3 (DIFFICULTY_KIDS) can never be beaten by Math.random(), so that difficulty
	 * gets no randomly placed type 10 tiles.
	 */
	private final static double CHANCE_OF_ROCK[] = { 0.94, 0.9, 0.87, 1, 0.87 };
	/**
	 * This is also 1 at index 3, so that difficulty gets no pits. At index 1, each row from 20
	 * downward gets a pit with probability 0.4.
	 */
	private final static double CHANCE_OF_PIT_AT_THIS_LEVEL[] = { 0.7, 0.6, 0.5, 1, 0.5 };
	private float rotator = 0.0f; // rotation angle, wraps at 360

	private long mPausedTime = 0;
	/**
	 * The largest shake value among the unsupported type 10 tiles near the player this frame.
	 * updateLocalArea recomputes it from 0. It jitters drawFrame's x offset and sets the vibration
	 * length and interval.
	 */
	private int shake;
	private boolean soundEnabled = true;
	private int forcedInput;
	private boolean onLift = false;
	/**
	 * Walking costs 1, climbing a ladder 1.5, a pickaxe dig 3 and a drill dig 1, except on
	 * DIFFICULTY_KIDS; each move needs at least its cost. Camp tiles (type 4) and survival kits
	 * refill it gradually through loadstamina and staminaTarget.
	 */
	private float stamina = 400.0f;

	/**
	 * The pool mixes at most 4 streams at once. load is asynchronous, so a play issued before a
	 * sample finishes loading may be silent. This runs from doStart, restoreState and resume, and
	 * each call releases the last pool, then builds a new pool and map.
	 */
	private void initSounds() {
		// Releasing the old pool first means repeated calls from doStart, restoreState and resume
		// do not leave earlier pools holding samples and streams.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SOUND_DRIP, soundPool.load(getContext(), R.raw.drip, 1));
		soundPoolMap.put(SOUND_DRIP2, soundPool.load(getContext(), R.raw.drip2, 1));
		soundPoolMap.put(SOUND_LIFT, soundPool.load(getContext(), R.raw.lift, 1));
		soundPoolMap.put(SOUND_BUY, soundPool.load(getContext(), R.raw.till, 1));
		soundPoolMap.put(SOUND_PICKAXE, soundPool.load(getContext(), R.raw.hit, 1));
		soundPoolMap.put(SOUND_PICKAXE2, soundPool.load(getContext(), R.raw.hit2, 1));
		soundPoolMap.put(SOUND_TURN, soundPool.load(getContext(), R.raw.turn, 1));
		soundPoolMap.put(SOUND_HAMMER, soundPool.load(getContext(), R.raw.hammer, 1));
		soundPoolMap.put(SOUND_CRASH, soundPool.load(getContext(), R.raw.crash, 1));
		soundPoolMap.put(SOUND_DRILL, soundPool.load(getContext(), R.raw.drill, 1));
		soundPoolMap.put(SOUND_SONAR, soundPool.load(getContext(), R.raw.sonar, 1));
		soundPoolMap.put(SOUND_SAW, soundPool.load(getContext(), R.raw.saw, 1));
	}

	private String[] showBubbleText;

	/**
	 * Plays a sample with the music stream's current volume index as both the left and the right
	 * volume, at priority 1, with no loop and normal rate. Nothing plays after setSound(false) or
	 * before initSounds has built the pool and map.
	 */
	public void playSound(int soundID) {
		if (soundEnabled && soundPool != null && soundPoolMap != null) {
			AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

			soundPool.play(soundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
		}
	}

	/**
	 * Stores the canvas size, which init passes to gluOrtho2D as the drawing coordinate space and
	 * which drawFrame uses for layout; the scroll fields start at rest.
	 */
	public MineCore(Activity parent, float canvasWidth, float canvasHeight) {
		super(parent, 40, canvasWidth, canvasHeight);
		mCanvasHeight = canvasHeight;
		mCanvasWidth = canvasWidth;
		mParent = parent;

		scrollXOffset = 0;
		scrollYOffset = 0;

		scrollXDir = 0;
		scrollYDir = 0;

	}

	/**
	 * Stays null unless setVibrator supplies one; updatePhysics skips vibration while it is null.
	 */
	private Vibrator vibrator = null;

	/**
	 * Restores the position, tutorial flag, stamina and knapsack that saveState wrote. The grid is
	 * not part of the bundle, so if it is gone the activity is asked to finish rather than run
	 * without a map. initSounds then builds a fresh sound pool.
	 */
	public synchronized void restoreState(Bundle savedState) {
		playerCorseX = savedState.getInt(KEY_PLAYER_CORSEX);
		playerCorseY = savedState.getInt(KEY_PLAYER_CORSEY);
		tutorial = savedState.getBoolean(KEY_TUTORIAL);

		// finishUp only asks the activity to finish; the remaining fields below are still read.
		if (grid == null) {
			finishUp();
		}
		stamina = savedState.getFloat(KEY_STAMINA);
		knapSack = (KnapSack) savedState.getSerializable(KEY_KNAPSACK);
		initSounds();
	}

	/**
	 * Writes the fields that restoreState reads back, under the same keys, and returns the same
	 * bundle. putSerializable requires the knapsack to be Serializable.
	 */
	public Bundle saveState(Bundle map) {
		map.putInt(KEY_PLAYER_CORSEX, playerCorseX);
		map.putInt(KEY_PLAYER_CORSEY, playerCorseY);
		map.putFloat(KEY_STAMINA, stamina);
		map.putBoolean(KEY_TUTORIAL, tutorial);
		map.putSerializable(KEY_KNAPSACK, knapSack);
		return map;
	}

	/**
	 * One of the DIFFICULTY_ constants. It is also the index into the CHANCE_ arrays, so it must
	 * stay within 0 to 4. doStart calls createMap before a loaded save's difficulty replaces it,
	 * so map generation uses the value given by setDifficulty.
	 */
	private int difficulty = 1;


	/**
	 * Builds a fresh map, then either overlays the save in saveSlot or lays out the fixed start
	 * area and opening bubble of a new game. It then places the player, rebuilds sounds and starts
	 * the clock. A saveSlot of -1 starts a new game.
	 */
	public void doStart() {
		SaveGame save = null;

		if (saveSlot == -1) {
			// do nothing
		} else {
			save = FileAdaptor.loadSaveFromFile(saveSlot);
		}

		// A save with fewer than 310 rows gets a 300-row map; any other save, and every new game,
		// gets 350 rows.
		int size = 350;
		if (save != null) {
			if (save.getGridTypes().length < 310)
				size = 300;
		}

		createMap(size);

		// override the grid with a save game if possible

		if (save != null) {

			difficulty = save.getDifficulty();
			int[][] gt = save.getGridTypes();
			for (int y = 0; y < gt.length; y++) {
				for (int x = 0; x < gt[0].length; x++) {
					// Each saved cell packs flags into its number: adding 1000 marks it discovered
					// and adding 100 marks a support, so base types stay below 100. For example,
					// 1103 is type 3, discovered and supported, and 103 is type 3, supported but
					// not discovered. Toughness is recomputed from the row instead of being saved.
					if (gt[y][x] >= 1000) {
						// discovered
						if (gt[y][x] - 1000 >= 100) {
							// has support
							grid[y][x].setType(gt[y][x] - 1100, getToughnessForDepth(y), grid);
							grid[y][x].setHasSupport(true);
							grid[y][x].setDiscovered(true);

						} else {
							grid[y][x].setType(gt[y][x] - 1000, getToughnessForDepth(y), grid);
							grid[y][x].setDiscovered(true);
						}
					} else {
						if (gt[y][x] >= 100) {
							// has support
							grid[y][x].setType(gt[y][x] - 100, getToughnessForDepth(y), grid);
							grid[y][x].setHasSupport(true);
						} else {
							grid[y][x].setType(gt[y][x], getToughnessForDepth(y), grid);
						}
					}
				}
			}
			// The saved knapsack, with its shop and bag catalogues, replaces the current one.
			// finishInit grows and refills catalogues that are shorter than the current sizes.
			knapSack = save.getKnapsack();
		} else {
			// Fixed start area of a new game. It places a camp (type 4) at column 19 and a shop
			// (type 5) at column 14 on row 3, and a ready lift in column 25. The lift runs from
			// its type 8 top at row 3 through type 7 shaft tiles to its type 9 bottom at row 10,
			// with supported open tiles on both sides of the bottom. All difficulties except
			// DIFFICULTY_KIDS also get the type 10 tiles set above.
			if (difficulty != DIFFICULTY_KIDS) {
				grid[4][24].setType(10, grid);
				grid[4][23].setType(10, grid);
				grid[11][25].setType(10, grid);
				grid[11][24].setType(10, grid);
				grid[11][26].setType(10, grid);
			}
			grid[3][22].setType(14, grid);

			grid[2][23].setType(14, grid);
			grid[3][23].setType(3, grid);
			grid[3][24].setType(3, grid);
			// big gem near the bottom of the mine
			int start = (int) (Math.random() * 40) + 2;
			grid[grid.length - 2][start].setType(50, grid);
			grid[grid.length - 2][start + 1].setType(51, grid);
			grid[grid.length - 3][start].setType(51, grid);
			grid[grid.length - 3][start + 1].setType(51, grid);

			grid[3][19].setType(4, grid);
			grid[3][14].setType(5, grid);

			grid[3][25].setType(8, grid);

			grid[4][25].setType(7, grid);
			grid[5][25].setType(7, grid);
			grid[6][25].setType(7, grid);
			grid[7][25].setType(7, grid);
			grid[8][25].setType(7, grid);
			grid[9][25].setType(7, grid);

			grid[10][25].setType(9, grid);

			grid[10][24].setType(3, grid);
			grid[10][24].setHasSupport(true);

			grid[10][26].setType(3, grid);
			grid[10][26].setHasSupport(true);

			grid[10][27].setType(11, getToughnessForDepth(10), grid);
			grid[10][23].setType(11, getToughnessForDepth(10), grid);

			// Places a second 50/51 block at rows 4 to 5, columns 19 to 20, walled by type 10
			// tiles on the right and below. A type 11 band at rows 4 to 5 leads from column 18 to
			// 15, over a type 10 floor, and column 15 is type 10 from row 7 down to row 19.
			if (gameSettings.getCondition() == GameSettings.CONDITION_BIG_GEM) {

				grid[5][19].setType(50, grid);
				grid[5][20].setType(51, grid);
				grid[4][19].setType(51, grid);
				grid[4][20].setType(51, grid);

				grid[4][21].setType(10, grid);
				grid[5][21].setType(10, grid);
				grid[6][21].setType(10, grid);
				grid[7][21].setType(10, grid);

				grid[4][22].setType(10, grid);
				grid[5][22].setType(10, grid);
				grid[6][22].setType(10, grid);
				grid[7][22].setType(10, grid);

				grid[6][20].setType(10, grid);
				grid[7][20].setType(10, grid);
				grid[6][19].setType(10, grid);
				grid[7][19].setType(10, grid);

				for (int k = 18; k > 14; k--) {
					grid[7][k].setType(10, grid);
					grid[6][k].setType(10, grid);
					grid[5][k].setType(11, grid);
					grid[4][k].setType(11, grid);
				}

				for (int k = 7; k < 20; k++) {
					grid[k][15].setType(10, grid);
				}
			}

			// Puts the 50/51 block at rows 2 to 3, columns 31 to 32, and reveals open tiles at
			// rows 2 to 4 between the start and the block. Below them, columns 27 to 30 are opened
			// from row 5 down to row 29 as an undiscovered four-column chasm.
			if (gameSettings.getCondition() == GameSettings.CONDITION_BIG_GEM_CHASM) {
				grid[3][31].setType(50, grid);
				grid[3][32].setType(51, grid);
				grid[2][31].setType(51, grid);
				grid[2][32].setType(51, grid);

				grid[3][26].setType(3, grid);
				grid[3][26].setDiscovered(true);
				grid[2][26].setDiscovered(true);
				grid[3][27].setType(3, grid);
				grid[3][27].setDiscovered(true);
				grid[2][27].setDiscovered(true);
				grid[3][28].setType(3, grid);
				grid[3][28].setDiscovered(true);
				grid[2][28].setDiscovered(true);
				grid[3][29].setType(3, grid);
				grid[3][29].setDiscovered(true);
				grid[2][29].setDiscovered(true);
				grid[3][30].setType(3, grid);
				grid[3][30].setDiscovered(true);
				grid[2][30].setDiscovered(true);

				grid[4][28].setType(3, grid);
				grid[4][28].setDiscovered(true);
				grid[4][29].setType(3, grid);
				grid[4][29].setDiscovered(true);
				grid[4][30].setType(3, grid);
				grid[4][30].setDiscovered(true);

				for (int k = 5; k < 30; k++) {
					grid[k][27].setType(3, grid);
					grid[k][28].setType(3, grid);
					grid[k][29].setType(3, grid);
					grid[k][30].setType(3, grid);
				}
			}

			// Adds a second lift in column 28, with its top at row 10 and its bottom at row 21,
			// and supported open tiles and type 11 tiles beside the bottom. In this condition the
			// starting bag holds no ladders and handleShopInput refuses to sell them.
			if (gameSettings.getCondition() == GameSettings.CONDITION_NO_LADDERS) {
				grid[10][28].setType(8, grid);
				grid[11][28].setType(7, grid);
				grid[12][28].setType(7, grid);
				grid[13][28].setType(7, grid);
				grid[14][28].setType(7, grid);
				grid[15][28].setType(7, grid);
				grid[16][28].setType(7, grid);
				grid[17][28].setType(7, grid);
				grid[18][28].setType(7, grid);
				grid[19][28].setType(7, grid);
				grid[20][28].setType(7, grid);

				grid[21][28].setType(9, grid);

				grid[21][27].setType(3, grid);
				grid[21][27].setHasSupport(true);

				grid[21][29].setType(3, grid);
				grid[21][29].setHasSupport(true);

				grid[21][30].setType(11, getToughnessForDepth(21), grid);
				grid[21][26].setType(11, getToughnessForDepth(21), grid);
			}

			// Standard games ask about the tutorial (INPUT_MODE_TUTORIAL), except on
			// DIFFICULTY_EXTREME, which shows the permanent-death warning instead and skips the
			// tutorial prompt. Aim modes 2 and 3 show the aim text, and other modes go straight to
			// play. Setting bubbleSlide to 0 shows the bubble fully at once instead of sliding it
			// in.
			if (gameSettings.getMode() == GameSettings.AIM_STANDARD) {
				if (difficulty == DIFFICULTY_EXTREME) {
					// warning for extreme mode
					showBubble(new String[] { "warning, if you die in extreme mode your save game will be deleted! no second chances!",
							"if you run out of stamina or get stuck you can still be rescued from the mine as normal.",
							"...but if you fall too far or get crushed your game will end permanently!" }, INPUT_MODE_NORMAL);
					bubbleSlide = 0.0f;
				} else {
					bubbleSlide = 0.0f;
					inputMode = INPUT_MODE_TUTORIAL;
				}

			} else {
				switch (gameSettings.getMode()) {
				case 2:
				case 3:
					showBubble(new String[] { gameSettings.getAimString().toLowerCase() }, INPUT_MODE_NORMAL);
					bubbleSlide = 0.0f;
					break;
				
				default:
					inputMode = INPUT_MODE_NORMAL;
				}
			}
		}

		// Every start, loaded or new, puts the player at column 18, row 3; a saved position is not
		// kept.
		playerCorseX = 18;
		playerCorseY = 3;
		playerLastX = 0;

		initSounds();

		// start the timer
		mLastTime = System.currentTimeMillis() + 100;
		setState(STATE_RUNNING);
	}

	/**
	 * Values of animateAction. They match the input codes 1 to 8, so input 1 walks right, 5 digs
	 * right, and so on. Inputs 9, 10 and 11 come from the bottom-left, bottom-right and top-right
	 * touch zones.
	 */
	private static final int WALK_RIGHT = 1;
	private static final int WALK_LEFT = 2;
	private static final int WALK_UP = 3;
	private static final int WALK_DOWN = 4;
	public static final int DIG_RIGHT = 5;
	public static final int DIG_LEFT = 6;
	public static final int DIG_UP = 7;
	public static final int DIG_DOWN = 8;
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_MEDIUM = 1;
	public static final int DIFFICULTY_HARD = 2;
	public static final int DIFFICULTY_KIDS = 3;
	public static final int DIFFICULTY_EXTREME = 4;
	/**
	 * Stamina costs. dig compares stamina with the cost of the current pick mode before it touches
	 * the tile.
	 */
	private static final int STAMINA_WALK = 1;
	private static final int STAMINA_DIG = 3;
	private static final int STAMINA_DRILL = 1;

	/**
	 * Input 10 cycles pickMode 1, 2, 3, but goes from 2 back to 1 while the drill power is 0. With
	 * PICKMODE_NONE, dig returns false at once.
	 */
	private static final int PICKMODE_PICKAXE = 1;
	private static final int PICKMODE_NONE = 2;
	private static final int PICKMODE_DRILL = 3;

	/**
	 * Milliseconds left to show downButton as pressed; updatePhysics clears both when it reaches
	 * 0. Each shop or bag action sets it to BUTTON_DOWN_TIME, 120 ms.
	 */
	private double downTimer = 0;
	private int downButton = 0;

	/**
	 * One-shot hint flags: each bubble sets its flag when shown, so it appears at most once per
	 * session. They are not in saveState, so they start false again after a restore.
	 */
	private boolean haveShownLiftMessage = false;
	private boolean haveShownSeismicMessage = false;
	private boolean haveShownShopMessage = false;
	private boolean haveShownQuickLadderMessage = false;
	private boolean haveShownBackpackMessage = false;
	private boolean haveShownDigUnderMessage = false;
	private boolean haveShownSaveMessage = false;
	private boolean haveShownDigDownMessage = false;
	private boolean haveShownLowStaminaMessage = false;
	private boolean haveShownNoStaminaMessage = false;
	private boolean haveShownOreMessage = false;
	private boolean haveShownFullMessage = false;
	private boolean haveStolenFromShop = false;

	/**
	 * Indexed [y][x], with y the depth and row 0 at the top. createMap makes it 50 columns wide
	 * and 300 or 350 rows deep; bounds checks use grid.length for rows and grid[y].length or
	 * grid[0].length for columns.
	 */
	private Tile[][] grid; //[row][columns]
	/**
	 * Cleared when a controller direction is pressed. While it is false, a held direction into a
	 * tile that cannot be walked turns into a dig. After one successful step it is set to true,
	 * and further holding only tries to walk.
	 */
	private boolean haveWalked;
	/**
	 * Set when a touch long press has removed something, so the release that follows is not also
	 * taken as a tap; onTouchEvent clears it on that release.
	 */
	private boolean havelongpressed;
	private int input;
	/**
	 * The time controller button 5 went down, or 0 once released. After 700 ms held on the mine
	 * screen, updatePhysics calls removeLadderOrSupportOrWalkway on every frame until release.
	 */
	private long joystickPressTimer;
	/**
	 * The time of the last touch release. An upward tap within 300 ms of it, after an up move
	 * (lastDir 3), becomes a double tap.
	 */
	private long lastClicked;
	private int lastDir;
	/**
	 * The last horizontal input, 1 for right or 2 for left. It selects the facing sprite and the
	 * side on which addWalkway builds; 0 before any sideways move.
	 */
	private int lastXDir;
	/**
	 * The time of the previous updatePhysics run; each frame's elapsed time is measured from it.
	 */
	private long mLastTime;
	private int mMode;
	/**
	 * Milliseconds until the next drip sound; each time it runs out it is reset to a random 0 to
	 * 30 s.
	 */
	private double nextDrip;
	/**
	 * Milliseconds until the next vibration; it keeps counting down while nothing shakes, so a new
	 * shake vibrates on its first frame.
	 */
	private double nextShake;
	/**
	 * The player's column and row in grid. The mine view is drawn around them, and most placement
	 * helpers act on this tile.
	 */
	private int playerCorseX;
	private int playerCorseY;
	private int playerLastX;
	/**
	 * A follow-up input queued by dig, such as walking into a tile just cleared or hitting the
	 * same tile again. It is used once, when the player is next free to act and no newer input has
	 * arrived.
	 */
	private int suggestedInput;
	private String text;
	/**
	 * Milliseconds the floating message has left, starting at 1000. drawFrame fades the message
	 * with alpha textLife / 1000.
	 */
	private int textLife;
	private int textX;
	private int textY;
	/**
	 * Countdown in ms for timed aims; setAim starts it at getAimBronze seconds. It pauses on
	 * bubble and force-quit screens.
	 */
	private long timeLeft;
	private boolean turboLift;
	private float animating = 0.0f; //Distance left for the current move animation
	private int animateAction = 0; //Constant Action for aminating, same as input sets
	/**
	 * Scale of the torch overlay. drawFrame draws it only while the value is under 4, and on the
	 * surface updatePhysics raises it to 4, which removes the overlay.
	 */
	private float torchPulser = 4.0f;
	private boolean torchPulserUp = true;
	/**
	 * Oscillates between minButtonPulser and maxButtonPulser at 0.0002 per ms, so one sweep from
	 * 1.0 to 1.1 takes about 500 ms. It scales the pulsing shop icon, and while buttonPulserUp is
	 * false drawUi hides a low stamina bar, which makes the bar blink.
	 */
	private float buttonPulser = 1.1f;
	private boolean buttonPulserUp = true;
	private int inputMode = 1; //1 = mine map, 2 = store map
	private boolean textToCorner = false; //used for collect text
	private boolean textCentre = true;
	private float textSize = 1.0f;
	private KnapSack knapSack = new KnapSack();
	/**
	 * Rows fallen in the current fall. Landing with more than 4 outside DIFFICULTY_KIDS starts a
	 * death, so a drop of 5 rows is fatal.
	 */
	private int dropDistance = 0;
	private float maxButtonPulser = 1.1f;
	private float minButtonPulser = 1.0f;
	private int shopIndex = 0;
	private int bagIndex = 0;
	/**
	 * Index of the page of showBubbleText on screen. Input 10 advances it and closes the bubble
	 * after the last page.
	 */
	private int showBubblePosition = 0;
	/**
	 * doStart sets this to 0 whenever it opens a bubble.
	 * 201 means no bubble is on screen; 0 means fully shown; values between are mid-slide.
	 * 201 is the resting, hidden value of the slide-in panels and bubbles.
	 */
	private float bubbleSlide = 201.0f;
	/**
	 * The mode retractBubble switches to once the slide passes 200.
	 */
	private int afterBubbleState = 1;
	private boolean bubbleSlideDown = true; //Bubble is slideing down
	private boolean debug = false;
	private int saveSlot = 1;
	/**
	 * 3 asks updatePhysics to place a ladder and 4 a support; each is acted on only in
	 * INPUT_MODE_NORMAL and then cleared. Only the value 3 is set in this class.
	 */
	private int doubleTap = 0;
	/**
	 * The ore type pictured beside the bubble text; drawBubble shows text alone for 0, 50 and 51.
	 */
	private int bubbleOre = 0;
	/**
	 * While true, updatePhysics adds elapsed / 5 to stamina until it reaches staminaTarget, so a
	 * 120-point survival kit takes 600 ms to fill.
	 */
	private boolean loadstamina = false;
	private float staminaTarget = 0.0f;
	/**
	 * Touch-down time of a possible long press, or -1 when there is none. Holding 700 ms on the
	 * mine screen removes a ladder, support, walkway or sign.
	 */
	private long longpresstimer = -1;
	/**
	 * The controller direction being held, or -1. Whenever input is empty on the mine or map
	 * screen, it refills input, so holding a direction keeps moving.
	 */
	private int keepGoing = -1;
	/**
	 * While true, the map scale shrinks to mapScaleLimit. While false, it grows back and pans
	 * toward the player, and reaching scale 1 returns to INPUT_MODE_NORMAL.
	 */
	private boolean zoomIn = true;
	float scrollXOffset;
	float scrollYOffset;
	int scrollXDir;
	int scrollYDir;
    

    /**
     * Fills a mapSize x 50 grid. Rows 0 to 3 form a fixed surface; below them, columns 0 and 49
     * and the last row are type 10. Every other tile is random, made of runs, depth-based ore,
     * type 10 and the default type 11, whose toughness grows with depth. A second pass cuts
     * vertical pits from row 20 down. gameSettings and difficulty must be set first.
     */
    private void createMap(int mapSize) {
        grid = new Tile[mapSize][50];
        // Updated after every tile, fixed ones included, so a run can carry over the type of
        // column 0 or the end of the row above; the first random tile of a row sees type 10 from
        // the border column.
        int lastTile = 11;
        for (int mapPos = 0; mapPos < grid.length; mapPos++) {
            for (int gridTile = 0; gridTile < grid[mapPos].length; gridTile++) {
                grid[mapPos][gridTile] = new Tile(gridTile, mapPos);
                // Rows 0 to 3 are the same on every map: type 1 above, type 2 tiles for the
                // walkable surface on rows 1 to 3, and type 11 to the right of column 23 on rows 2
                // and 3, toughened as if at row 3.
                if (mapPos < 1) {
                    grid[mapPos][gridTile].setType(1, grid);
                }
                else if (mapPos==1){
                    if (gridTile >= 24){
                        grid[mapPos][gridTile].setType(2,grid);
                    }else{
                        grid[mapPos][gridTile].setType(1, grid);
                    }
                }
                else if (mapPos==2){
                    if (gridTile == grid[0].length-1){
                        grid[mapPos][gridTile].setType(10,grid);
                    }else if (gridTile == 23){
                        grid[mapPos][gridTile].setType(2,grid);
                    }else if (gridTile < 23){
                        grid[mapPos][gridTile].setType(1,grid);
                    }else{
                        grid[mapPos][gridTile].setType(11, getToughnessForDepth(3),grid);
                    }
                }                
                else if (mapPos==3){
                    if (gridTile == grid[0].length-1){
                        grid[mapPos][gridTile].setType(10,grid);
                    }else if (gridTile < 23){
                        grid[mapPos][gridTile].setType(2,grid);
                    }else{
                        grid[mapPos][gridTile].setType(11, getToughnessForDepth(3),grid);
                    }
                }
                else if (((gridTile == (grid[mapPos].length - 1)) || gridTile == 0)
                         || mapPos == grid.length - 1) {
                    // Below the surface, the outer columns and the bottom row are type 10 on every
                    // map.
                    grid[mapPos][gridTile].setType(10,grid);

                }

                else {
                    // Sometimes continue a run of the previous tile type
                    if (11 != lastTile &&
                            47 != lastTile &&
                            48 != lastTile &&
                            Math.random() > CHANCE_OF_SAME[difficulty]) {   
                        // A tile copies the previous type when Math.random() beats CHANCE_OF_SAME,
                        // unless that type is 11, 47 or 48, which never start a run. At difficulty
                        // 1 the copy chance is 0.41.
                        grid[mapPos][gridTile].setType(lastTile,grid);                        
                    } else {
                        // Otherwise the chain is ore, then type 10, then the default fill. At
                        // difficulty 1 that gives 12% ore, then 10% of the remaining 88% as type
                        // 10 (about 8.8% in all), and the rest as fill.
                        if (Math.random() > CHANCE_OF_ORE[difficulty]) {
                            grid[mapPos][gridTile].setType(pickOreBasedOnDepth(mapPos),grid);
                        }
                        else if (Math.random() > CHANCE_OF_ROCK[difficulty]) {
                            grid[mapPos][gridTile].setType(10,grid);
                        }
                        else{
                            // CONDITION_ALL_COAL fills with type 46, the lowest tier
                            // pickOreBasedOnDepth returns, instead of type 11.
                            if (gameSettings.getCondition() == GameSettings.CONDITION_ALL_COAL){
                                grid[mapPos][gridTile].setType(46, grid);                                                                
                            }else{
                                grid[mapPos][gridTile].setType(11, getToughnessForDepth(mapPos),grid);
                            }
                        }                        
                    }
                }
                
             
                lastTile = grid[mapPos][gridTile].getType();
            }

        }
        // Each row from 20 down has one chance of a pit. The pit starts at a random column from 1
        // to 47 and runs 3 to 8 rows of type 3 down from that row, stopping above the bottom row.
        // Later rows can extend or overlap earlier pits.
        for (int x = 20; x < grid.length; x++) {
            if (Math.random() > CHANCE_OF_PIT_AT_THIS_LEVEL[difficulty]) {
                int xLoc = (int) (Math.random() * grid[0].length);
                if (xLoc > 0 && xLoc < grid[0].length - 2) {
                    int size = (int) (Math.random() * 6 + 3);
                    for (int i = 0; i < size && x + i < grid.length - 1; i++) {
                        grid[x + i][xLoc].setType(3,grid);
                    }

                }
            }
        }

    }

    /**
     * Chooses an ore type for a tile at row mapPos. Standard games first give types 47 and 48
     * about a 1.5% chance each, and aims that target type 47 give it 7%. Otherwise random is
     * uniform in 0 to mapPos, and the highest threshold it exceeds decides the type. At row 100,
     * for example, types 46, 40, 43, 42 and 39 each get 20%.
     */
    private int pickOreBasedOnDepth(int mapPos) {
        if (gameSettings.getMode() == GameSettings.AIM_STANDARD){
            if (Math.random() > 0.985){
                return 47;
            }
            if (Math.random() > 0.985){
                return 48;
            }
        }
        else if(gameSettings.getTargetType() == 47){
            if(Math.random() > 0.93){
                return 47;
            }
        }
        double random = (Math.random()* mapPos);
        
        // The tiers are checked deepest first. Type 52 needs random above 300, which only a row
        // past 300 can give, so it appears only on 350-row maps.
        if(random > 300)  {
            return 52;            
        }
        if(random > 250)  {
            if (Math.random() > 0.5){
                return 41;
            }else{
                return 49;
            }
        }
        if(random > 225)  {
            return 35;
        }
        if(random > 200)  {
            return 36;            
        }
        if(random > 175)  {
            return 45;
        }
        if(random > 150)  {
            return 37;
        }
        if(random > 125)  {
            return 44;
        }
        if(random > 100)  {
            return 38;
        }
        if(random > 80)  {
            return 39;
        }
        if(random > 60)  {
            return 42;
        }
        if(random > 40)  {
            return 43;
        }
        if(random > 20)  {
            return 40;            
        }
        
        return 46;
    }

    /**
     * Pauses only a running game; drawFrame and updatePhysics both stop while paused.
     */
    public void pause() {
        if (mMode == STATE_RUNNING) {
            setState(STATE_PAUSE);
        }
    }

    public void setState(int mode) {
        mMode = mode;
    }

    /**
     * Adds the time spent paused to mPausedTime and restarts the frame clock 100 ms ahead, so the
     * paused interval is not fed to updatePhysics as one large elapsed step.
     */
    public void unpause() {
        // Move the real time clock up to now
            long now = System.currentTimeMillis();
            mPausedTime += (now - mLastTime);
            mLastTime = System.currentTimeMillis() + 100;
        setState(STATE_RUNNING);
    }
	
	/**
	 * Advances the game by the ms since the last call: bubble slides, map zoom and pan, long-press
	 * removal, aim timers and wins, floating text, seismic steps, stamina refill, shakes, drips
	 * and hints, death and teleport, pulsers and selling, then the input for the current
	 * inputMode. mLastTime moves to now only at the end, so the early return while paused leaves
	 * it behind, and unpause corrects that.
	 */
	@Override
	protected void updatePhysics(){
		if (mMode == STATE_PAUSE){
			return;
		}
		
		long now = System.currentTimeMillis();
		double elapsed = now - mLastTime;
		
	
		
		// The slide moves 1 unit per 1.5 ms, so coming in from 200 takes 300 ms. A value of
		// exactly 0 is parked, which is why retractBubble starts from 1. Going out, passing 200
		// lands on the resting 201 and switches to afterBubbleState.
		if(bubbleSlide != 201 && bubbleSlide > 0){ //Adjust bubble position
			if(bubbleSlideDown){
				bubbleSlide-=(elapsed/1.5);
				if(bubbleSlide < 0){
					bubbleSlide = 0;
				}
			}else{
				bubbleSlide+=(elapsed/1.5);
				if(bubbleSlide > 200){
					bubbleSlide = 201;
					inputMode = afterBubbleState;
					// A seismic charge closes the bag with this follow-up, which opens the map
					// centred on the player and slides it in.
					if(inputMode == INPUT_MODE_START_MAP){
						inputMode = INPUT_MODE_MAP;
						mapX = playerCorseX;
						mapY = playerCorseY;
						input = 0;
						zoomIn = true;
						bringInBubble(INPUT_MODE_MAP);
					}
				}
			}
		}
		
		// The scale drops 0.001 per ms down to mapScaleLimit, so 1 to 0.25 takes 750 ms. Zooming
		// back it climbs at the same rate while mapX and mapY pan toward the player, and reaching
		// 1 ends the map.
		if(inputMode == INPUT_MODE_MAP){
			if (zoomIn) {
				mapScale-=(elapsed/1000);
				if (mapScale < mapScaleLimit) {
					mapScale = mapScaleLimit;
				}
			} else {
				mapScale+=(elapsed/1000);
				if (mapX > playerCorseX) {
					if(mapX - playerCorseX == 1){
						mapX = playerCorseX;
					}else{
						// The compound assignment to the int mapX truncates: with mapX at 30, the
						// player at 20 and a 16 ms frame, 30 - 10 / 2 * 0.032 = 29.84 becomes 29.
						mapX -= ((mapX - playerCorseX) / 2 * (elapsed/500));
					}
				} else if (mapX < playerCorseX) {
					if(playerCorseX - mapX == 1){
						mapX = playerCorseX;
					}else{
						// Math.ceil makes each step at least one column while the gap is 2 or
						// more; a gap of 1 snaps directly.
						mapX += Math.ceil((playerCorseX - mapX) / 2 * (elapsed/500));
					}
				}
				if (mapY > playerCorseY) {
					if(mapY - playerCorseY == 1){
						mapY = playerCorseY;
					}
					mapY -= ((mapY - playerCorseY) / 2 * (elapsed/500));
				} else if (mapY < playerCorseY) {
					if(playerCorseY - mapY == 1){
						mapY = playerCorseY;
					}
					mapY += Math.ceil((playerCorseY - mapY) / 2 * (elapsed/500));
				}
				if (mapScale > 1) {
					mapScale = 1;
					inputMode = INPUT_MODE_NORMAL;
				}
			}
		}
		
		if(inputMode == INPUT_MODE_NORMAL){
			// A touch held 700 ms removes once and then disarms itself. The controller branch
			// below has no such guard and calls removal again on each frame until button 5 is
			// released.
			if(longpresstimer != -1 && havelongpressed == false && now - longpresstimer > 700){
				removeLadderOrSupportOrWalkway();
				havelongpressed = true;
				longpresstimer = -1;
			}else if(joystickPressTimer != 0 && now - joystickPressTimer > 700){
				removeLadderOrSupportOrWalkway();
			}
		}
		
		// Timed aims take getAimBronze in seconds, and setAim turns it into timeLeft in ms. When
		// time runs out, a quit bubble is forced. Reaching the cash or collection target first
		// stores the remaining ms through DbAdaptor and shows a win bubble that also ends in quit.
		// The excluded force-quit modes keep either result from firing again on later frames.
		if (gameSettings.getAimBronze() > 0) {
			if(	inputMode != INPUT_MODE_BUBBLE &&
				inputMode != INPUT_MODE_FORCE_QUIT &&
				inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT &&
				inputMode != INPUT_MODE_FORCE_QUIT_DEATH &&
				inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH){
				timeLeft -= elapsed;
			}
			if(timeLeft <= 0 &&
				inputMode != INPUT_MODE_FORCE_QUIT &&
				inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT &&
				inputMode != INPUT_MODE_FORCE_QUIT_DEATH &&
				inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH){
				timeLeft = 0;
				showBubble(new String[]{getContext().getString(R.string.out_of_time)}, INPUT_MODE_FORCE_QUIT);
			} else if (gameSettings.getMode() == GameSettings.AIM_SPEED_GOLD &&
								knapSack.getCash() >= gameSettings.getTarget() &&
								inputMode != INPUT_MODE_FORCE_QUIT &&
								inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT &&
								inputMode != INPUT_MODE_FORCE_QUIT_DEATH &&
								inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
				DbAdaptor dbHelper = new DbAdaptor(getContext());
				dbHelper.open();
				dbHelper.submitGameProgress(gameSettings.getId(), (int)timeLeft);
				dbHelper.close();
				showBubble(new String[]{"congratulations! you earned " + gameSettings.getTarget() + " with "+timeLeft/1000+" seconds to spare!"}, INPUT_MODE_FORCE_QUIT);
			} else if (gameSettings.getMode() == GameSettings.AIM_SPEED_COLLECT_ITEM &&
					knapSack.getCollectCount() >= gameSettings.getTarget() &&
					inputMode != INPUT_MODE_FORCE_QUIT &&
					inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT &&
					inputMode != INPUT_MODE_FORCE_QUIT_DEATH &&
					inputMode != INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
				DbAdaptor dbHelper = new DbAdaptor(getContext());
				dbHelper.open();
				dbHelper.submitGameProgress(gameSettings.getId(), (int)timeLeft);
				dbHelper.close();
				showBubble(new String[]{"congratulations! you collected " + gameSettings.getTarget() + " " +
						Ore.getNameForType(gameSettings.getTargetType()) + 
						" with "+timeLeft/1000+" seconds to spare!"}, INPUT_MODE_FORCE_QUIT);
			}
		}
		
		// The floating text lives 1000 ms. Sent to the corner, it moves down and left in screen
		// terms and shrinks by 1/3000 per ms, so a 0.8 message ends near 0.47. Otherwise it rises.
		if(textLife > 0){ //Adjust text
			textLife -= elapsed;
			if(textLife < 0){
				textLife = 0;
			}
			if(textToCorner){
				textY += (elapsed/8);
				textX -= (elapsed/6);
				textSize -= elapsed/3000;
			}else{
				textY -= (elapsed/12);
			}
		}
		
		// Each step past 500 ms widens the reveal by one tile; reaching 5 ends the scan without
		// revealing radius 5.
		if (seismicRange > 0){
			seismicRangeCounter += elapsed;
			if(seismicRangeCounter > 500){
				seismicRangeCounter = 0;
				seismicRange++;
				if(seismicRange >= 5){
					seismicRange = 0;
				}else{
					discoverLocalArea(seismicRange);
				}
			}
		}
		if (loadstamina) {
			stamina+=(elapsed/5);
			if(stamina >= staminaTarget){
				loadstamina = false;
				stamina = staminaTarget;
			}
		}
		if(downTimer > 0){
			downTimer -= elapsed;
			if(downTimer <= 0){
				downTimer = 0;
				downButton = 0;
			}
		}
		
		// Vibrates for shake x 10 ms, then waits 500 to 900 ms minus shake x 100, so stronger
		// shakes repeat faster: shake 3 waits 200 to 600 ms.
		nextShake-=elapsed;
		if(nextShake <= 0 && shake > 0){
			if(vibrator != null){
				vibrator.vibrate(shake*10);
			}
			nextShake = (Math.random()*400)+500-(shake*100);
		}
		
		// Drips play only below the surface, at random intervals of up to 30 s, with each sample
		// chosen half the time.
		nextDrip -=elapsed;
		if(nextDrip <= 0){
			nextDrip = Math.random()*30000;
			if(!isTurf(playerCorseX, playerCorseY)){
				if(Math.random() > .5){
					playSound(SOUND_DRIP);
				}else{
					playSound(SOUND_DRIP2);
				}
			}
		} 
		
		// Shown once, in tutorial games, when the player first goes below row 15.
		if (tutorial && playerCorseY > 15 && !haveShownSeismicMessage) {
			showBubble(getResources().getStringArray(R.array.tutorial_seismic), INPUT_MODE_NORMAL);
			haveShownSeismicMessage = true;
		}
		
		
		// Tile timers and falls advance only here, so nothing collapses while any other screen is
		// open.
		if (inputMode == INPUT_MODE_NORMAL) { //Discover area immediately around player
			updateLocalArea(elapsed);
		}	
		// Death and teleport share a 4 s sequence. From 2000 ms, when drawFrame's fade is fully
		// dark, the player is moved to (18, 3), and a death also refills stamina and calls
		// empty(false) on the knapsack; this block runs again on each frame until 4000 ms. At 4000
		// ms play resumes.
		if (inputMode == INPUT_MODE_DEATH || inputMode == INPUT_MODE_TELEPORT_SURFACE){
			deathCounter += elapsed;
			if(deathCounter >= 2000){
				if (inputMode == INPUT_MODE_DEATH) {
					stamina = knapSack.getMax_stamina();
					knapSack.empty(false);
				}
				playerCorseX = 18;
				playerCorseY = 3;
				dropDistance = 0;
				onLift = false;
				turboLift = false;
			}	

			if(deathCounter >= 4000){
				deathCounter = 0;
				int endedMode = inputMode;
				inputMode = INPUT_MODE_NORMAL;
				// 12 is INPUT_MODE_DEATH, so a death, and not a beacon teleport, ends with the
				// stuck bubble.
				if (endedMode == 12) {
					showBubble(
							getResources().getStringArray(R.array.tutorial_stuck),
							INPUT_MODE_NORMAL);
				}

			}

		} else if (inputMode == INPUT_MODE_PERMANENT_DEATH){
			// Permanent death only fades for 2000 ms and then forces the quit bubble; killme has
			// already deleted the save.
			if(deathCounter <= 2000){
				deathCounter += elapsed;
			}else{
				showBubble(new String[]{"oh no, you died! because you are playing on extreme difficulty your save game was deleted!"}, INPUT_MODE_FORCE_QUIT_DEATH);
			}
		}
		// At 0 stamina the tutorial explains it once. Below a fifth of the maximum it warns once,
		// but only while no floating text is showing.
		if(stamina <= 0){
			if(tutorial && !haveShownNoStaminaMessage){
				showBubble(getResources().getStringArray(R.array.tutorial_stamina), INPUT_MODE_NORMAL);
				haveShownNoStaminaMessage = true;
			}
		}else if(stamina <= knapSack.getMax_stamina()/5 && (textLife == 0) && tutorial && !haveShownLowStaminaMessage){
			showBubble(getResources().getStringArray(R.array.tutorial_low_stamina), INPUT_MODE_NORMAL);
			haveShownLowStaminaMessage = true;
		}
		
		
		// Ladders and supports from double taps are placed only on the mine screen; in any other
		// mode the request is dropped.
		if(doubleTap == 3){ //Only happens on tap the double tap
			if(inputMode == INPUT_MODE_NORMAL){
				addLadder(false);
			}
			doubleTap = 0;
		}else if(doubleTap == 4){ 
			if(inputMode == INPUT_MODE_NORMAL){
				addSupport();
			}
			doubleTap = 0;
		}
		
		// Each time the pulser passes a limit it reverses; an overshoot of more than 0.1 past the
		// limit is clamped to exactly 0.1.
		if(buttonPulserUp){ //Pulse the button scale between its min and max
			buttonPulser+=.0002*elapsed;
			if(buttonPulser > maxButtonPulser){
				if(buttonPulser > maxButtonPulser+.1){
					buttonPulser = maxButtonPulser+.1f;
				}
				buttonPulserUp = false;
			}
		} else{
			buttonPulser-=.0002*elapsed;
			if(buttonPulser < minButtonPulser){
				if(buttonPulser < minButtonPulser-.1){
					buttonPulser = minButtonPulser-.1f;
				}
				buttonPulserUp = true;
			}
		}
		
		// On the surface the scale climbs to 4 at 0.001 per ms, which hides the torch overlay.
		// Underground it flickers between getMaxTorchPulser - 0.2 and + 0.125, never below 1.
		// Above max + 0.1 it falls ten times faster, so coming down from 4 after leaving the
		// surface is quick.
		if (isTurf(playerCorseX, playerCorseY)) { //Raise torch to full on the surface
			torchPulser += .001 * elapsed;
			if (torchPulser > 4) {
				torchPulser = 4;
			}
		} else if (torchPulserUp) {
			torchPulser += .0002 * elapsed;
			if (torchPulser > knapSack.getMaxTorchPulser()) {
				if (torchPulser > knapSack.getMaxTorchPulser() + .1) {
					torchPulser = knapSack.getMaxTorchPulser() + .125f;
				}
				torchPulserUp = false;
			}
		} else { // Flicker torch
			if (torchPulser > knapSack.getMaxTorchPulser() + .1) {
				torchPulser -= .002 * elapsed;
			} else {
				torchPulser -= .0002 * elapsed;
			}
			if (torchPulser < knapSack.getMaxTorchPulser() - .1) {
				if (torchPulser < 1) {
					torchPulser = 1;
				}
				if (torchPulser < knapSack.getMaxTorchPulser() - .2) {
					torchPulser = knapSack.getMaxTorchPulser() - .2f;
				}
				torchPulserUp = true;
			}
		}
		
		
		
		rotator+=(.01*elapsed);
		if(rotator > 360){
			rotator = rotator-360;
		}
		
		// Standing just right of a type 5 tile with a non-empty knapsack sells everything, with
		// the result of empty(true) shown after a $. The playerCorseX > 1 test keeps the left
		// index at 1 or more.
		if(playerCorseX > 1 && grid[playerCorseY][playerCorseX-1].getType() == 5  && !knapSack.isEmpty()){
			playSound(SOUND_BUY);
			text = "$"+knapSack.empty(true);
			textX = (int)(mCanvasWidth/2);
			textY = (int)(mCanvasHeight/2);
			textSize = 1;
			textToCorner = false;
			textLife = 1000;
		}
		
		if(inputMode == INPUT_MODE_NORMAL){ //Player is on the mine map
			// Standing inside a type 10 tile, for example one that has fallen into the player's
			// tile, starts a death; on DIFFICULTY_EXTREME it is permanent.
			if(grid[playerCorseY][playerCorseX].getType() == 10){
				inputMode = INPUT_MODE_DEATH;
				if(difficulty == DIFFICULTY_EXTREME){
					killme();
				}
			}
			
			
			// Held directions become digs only until a step has been walked (haveWalked). For
			// example, holding down (keepGoing 4) over a tile that cannot be walked gives input 8,
			// a dig down.
			if(animating == 0 ){ //Can change movement while not animating
				if( input == 0 && keepGoing != -1){
					input = keepGoing;
					if(input == 4){
						if(!isWalkable(playerCorseX, playerCorseY+1) && !haveWalked){
							input = 8;
						}else{
							haveWalked = true;
						}
					}else if(input == 3){
						if(!isWalkable(playerCorseX, playerCorseY-1) && !haveWalked){
							input = 7;
						}else{
							haveWalked = true;
						}
					}else if(input == 2){
						if(!isWalkable(playerCorseX-1, playerCorseY) && !haveWalked){
							input = 6;
						}else{
							haveWalked = true;
						}
					}else if(input == 1){
						if(!isWalkable(playerCorseX+1, playerCorseY) && !haveWalked){
							input = 5;
						}else{
							haveWalked = true;
						}
					}
				}
				
				// onLift is worked out from the tile under the player on each free frame. Leaving
				// the lift tile types clears it, stepping onto a type 8 or 9 end sets it, and
				// types 16 and 17 also set turboLift. Type 7 alone keeps the current state.
				if( onLift
						&& grid[playerCorseY][playerCorseX].getType() != 8
						&& grid[playerCorseY][playerCorseX].getType() != 9
						&& grid[playerCorseY][playerCorseX].getType() != 7
						&& grid[playerCorseY][playerCorseX].getType() != 17
						&& grid[playerCorseY][playerCorseX].getType() != 16 ){
					onLift = false; // Off lift completley
					turboLift = false;
				} else if(grid[playerCorseY][playerCorseX].getType() == 8
						|| grid[playerCorseY][playerCorseX].getType() == 9){
					onLift = true; //Went on lift
					if(tutorial && !haveShownLiftMessage){
						showBubble(getResources().getStringArray(R.array.tutorial_lift), INPUT_MODE_NORMAL);
						haveShownLiftMessage = true;
					}
				} else if (grid[playerCorseY][playerCorseX].getType() == 17
						|| grid[playerCorseY][playerCorseX].getType() == 16) {
					onLift = true; // Went on lift
					turboLift = true;
				}
					
	
				
				
				// Inputs 9, 11 and 10 open the bag, open the map and cycle the pick; they act even
				// on a lift, before any movement.
				if (input == 9) {
					if (tutorial && !haveShownBackpackMessage) {
						showBubble(
								getResources().getStringArray(R.array.tutorial_inventory),
								INPUT_MODE_BACKPACK);
						haveShownBackpackMessage = true;
					} else {
						bringInBubble(INPUT_MODE_BACKPACK);
						inputMode = INPUT_MODE_BACKPACK;
					}
					bagIndex = 0;
					input = 0;
				} else if (input == 11) {
					inputMode = INPUT_MODE_MAP;
					mapX = playerCorseX;
					mapY = playerCorseY;
					input = 0;
					zoomIn = true;
	
					bringInBubble(INPUT_MODE_MAP);
				} else if (input == 10) {
					// Cycles 1 to 2 to 3 and back to 1, but goes from 2 straight back to 1 while
					// the drill power is 0.
					pickMode++;
					if (pickMode > 2 && knapSack.getCurrentDrillPower() == 0) {
						pickMode = PICKMODE_PICKAXE;
					} else if (pickMode > 3) {
						pickMode = PICKMODE_PICKAXE;
					}
					input = 0;
				} else if (!onLift) {
	
					// A fall overrides any input. Off the surface, with a walkable tile below that
					// is not a ladder (type 13) and not while standing on a walkway (type 18), the
					// player drops one row per 64-unit animation and dropDistance grows.
					if (!isTurf(playerCorseX, playerCorseY)
							&& isWalkable(playerCorseX, playerCorseY + 1) && forcedInput != 3
							&& grid[playerCorseY + 1][playerCorseX].getType() != 13
							&& grid[playerCorseY][playerCorseX].getType() != 18) {
						playerLastX = playerCorseX;
						// Fall
						animating = 64;
						animateAction = WALK_DOWN;
						dropDistance++;
						playerCorseY++;
					} else {
						
						// dropDistance is checked once the fall stops. More than 4 rows kills
						// except on DIFFICULTY_KIDS, and DIFFICULTY_EXTREME makes the death
						// permanent through killme.
						if(dropDistance > 4 && difficulty != DIFFICULTY_KIDS){
							inputMode = INPUT_MODE_DEATH;
							if(difficulty == DIFFICULTY_EXTREME){
								killme();
							}
						}

						dropDistance = 0;
						// A queued follow-up from dig is used only if no new input has arrived;
						// either way it is discarded after this frame.
						if (input == 0 && suggestedInput != 0) {
							input = suggestedInput; // Overwrite input
							suggestedInput = 0;
						} else {
							suggestedInput = 0;
						}
						if (forcedInput != 0) {
							input = forcedInput;
							forcedInput = 0;
						}

						playerLastX = playerCorseX;

						// A step costs 1 stamina and needs at least 1. lastDir and lastXDir update
						// even when the step is blocked, so the player still turns to face the
						// direction.
						if (input == 1) {
							if (isWalkable(playerCorseX + 1, playerCorseY)
									&& stamina >= 1) {
								// Move right
								animating = 64;
								animateAction = WALK_RIGHT;

								if (difficulty != DIFFICULTY_KIDS) {
									stamina -= 1;
								}
								playerCorseX++;
							}
							lastDir = input;
							lastXDir = input;
						} else if (input == 2) {
							if (isWalkable(playerCorseX - 1, playerCorseY)
									&& stamina >= 1) {
								// Move left
								animating = 64;
								animateAction = WALK_LEFT;
								if (difficulty != DIFFICULTY_KIDS) {
									stamina -= 1;
								}
								playerCorseX--;
							}
							lastDir = input;
							lastXDir = input;
						} else if (input == 3) { // Up
							// Up depends on context. A shop to the left opens the shop, a shop one
							// row up and left shows the stealing bubble once, and a type 4 tile
							// opens the camp in standard games. A beacon teleports and a sign
							// turns its arrow. Only on a ladder with walkable space above does the
							// player climb, for 1.5 stamina.
							if (grid[playerCorseY][playerCorseX - 1].getType() == 5) {
								if(tutorial && !haveShownShopMessage){
									showBubble(getResources().getStringArray(R.array.tutorial_shop), INPUT_MODE_SHOP);
									haveShownShopMessage = true;
								}else{
									bringInBubble(INPUT_MODE_SHOP);
									inputMode = INPUT_MODE_SHOP;
								}
							} else if (grid[playerCorseY - 1][playerCorseX - 1]
									.getType() == 5) {
								if (!haveStolenFromShop) {
									showBubble(
											getResources().getStringArray(R.array.steal_from_shop),
											INPUT_MODE_NORMAL);
									haveStolenFromShop = true;
								}
							} else if (grid[playerCorseY][playerCorseX].getType() == 4
									&& gameSettings.getMode() == GameSettings.AIM_STANDARD) {
								inputMode = INPUT_MODE_CAMP;
								bringInBubble(INPUT_MODE_CAMP);
							} else if (grid[playerCorseY][playerCorseX].getType() == 15) {
								inputMode = INPUT_MODE_TELEPORT_SURFACE;
							} else if (grid[playerCorseY][playerCorseX].getType() == 19) {
								// Each press turns the sign through 57, 59, 58, 60, 61 and back to
								// 57, which drawFrame shows as warning, right, left, up and down.
								switch (grid[playerCorseY][playerCorseX].getSprite()) {
								case 58:
									grid[playerCorseY][playerCorseX].setSprite(60);
									break;
								case 59:
									grid[playerCorseY][playerCorseX].setSprite(58);
									break;
								case 60:
									grid[playerCorseY][playerCorseX].setSprite(61);
									break;
								case 61:
									grid[playerCorseY][playerCorseX].setSprite(57);
									break;
								case 57:
									grid[playerCorseY][playerCorseX].setSprite(59);
									break;
								}
							} else if (grid[playerCorseY][playerCorseX].getType() == 13
									&& isWalkable(playerCorseX, playerCorseY - 1)
									&& stamina >= 1.5) {
								// Move up
								animating = 64;
								animateAction = WALK_UP;
								if (difficulty != DIFFICULTY_KIDS) {
									stamina -= 1.5;
								}
								playerCorseY--;
							}
							lastDir = input;
						} else if (input == 4) { // Down
							// Moving down costs nothing. The fall rule above already handles most
							// open tiles below, so this mainly covers stepping down onto a ladder
							// or off a walkway.
							if (!isTurf(playerCorseX, playerCorseY)
									&& isWalkable(playerCorseX, playerCorseY + 1)) {
								// Move down
								animating = 64;
								animateAction = WALK_DOWN;
								playerCorseY++;
							}
							lastDir = input;
						} else if (input == 5) {
							// Dig right
							dig(playerCorseX + 1, playerCorseY, true, DIG_RIGHT,
									WALK_RIGHT);
							lastXDir = 1;
						} else if (input == 6) {
							// dig left
							dig(playerCorseX - 1, playerCorseY, true, DIG_LEFT,
									WALK_LEFT);
							lastXDir = 2;
						} else if (input == 7) {
							// Input 7 still opens the shop, beacon or camp before digging, because
							// touch and keys send 7 whenever the tile above cannot be walked, for
							// example while standing next to the shop under solid ground.
							if (grid[playerCorseY][playerCorseX - 1].getType() == 5) {
								if (tutorial && !haveShownShopMessage) {
									showBubble(
											getResources().getStringArray(R.array.tutorial_shop),
											INPUT_MODE_SHOP);
									haveShownShopMessage = true;
								} else {
									inputMode = INPUT_MODE_SHOP;
								}
							} else if (grid[playerCorseY][playerCorseX].getType() == 15) {
								inputMode = INPUT_MODE_TELEPORT_SURFACE;
							} else if (grid[playerCorseY][playerCorseX].getType() == 4
									&& gameSettings.getMode() == GameSettings.AIM_STANDARD) {
								inputMode = INPUT_MODE_CAMP;
							} else if (!isTurf(playerCorseX, playerCorseY)) {
								// dig up
								dig(playerCorseX, playerCorseY - 1, false, DIG_UP,
										WALK_UP);
							}
							
						} else if (input == 8) {
							if (!isTurf(playerCorseX, playerCorseY)) {
								// dig down
								dig(playerCorseX, playerCorseY + 1, false, DIG_DOWN,
										WALK_DOWN);
							}
							
						}
							
						input = 0; // Clear input
					}
				} else { // On lift
					// A fall that ends on a lift tile lands in this branch, so the fall check is
					// repeated here.
					if(dropDistance > 4 && difficulty != DIFFICULTY_KIDS){
						inputMode = INPUT_MODE_DEATH;
						if(difficulty == DIFFICULTY_EXTREME){
							killme();
						}
					}
					playerLastX = playerCorseX;
					if (input == 0 && suggestedInput != 0) {
						input = suggestedInput; // Overwrite input
						suggestedInput = 0;
					} else {
						suggestedInput = 0;
					}
					switch (input) {
					case 1:
						// Stepping off sideways is refused from shaft tiles (type 7), so a rider
						// can leave only at an end of the lift.
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& isWalkable(playerCorseX + 1, playerCorseY) && stamina >= 1) {
							// Step off the lift to the right
							animating = 64;
							animateAction = WALK_RIGHT;
							if (difficulty != DIFFICULTY_KIDS) {
								stamina -= 1;
							}
							playerCorseX++;
							onLift = false;
							turboLift = false;
							lastXDir = input;
							input = 0;
						}
						lastDir = input;
						break;
					case 2:
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& isWalkable(playerCorseX - 1, playerCorseY) && stamina >= 1) {
							// Step off the lift to the left
							animating = 64;
							if (difficulty != DIFFICULTY_KIDS) {
								stamina -= 1;
							}
							animateAction = WALK_LEFT;
							playerCorseX--;
							onLift = false;
							turboLift = false;
							lastXDir = input;
							input = 0;
						}
						lastDir = input;
						break;
					case 3:
						// Riding costs no stamina. The lift sound plays only when the ride starts
						// up from the bottom end (9 or 16) or down from the top end (8 or 17).
						if (isLift(playerCorseX, playerCorseY - 1)) {
							// Ride the lift up
							animating = 64;
							animateAction = WALK_UP;
							if (grid[playerCorseY][playerCorseX].getType() == 9) {
								playSound(SOUND_LIFT);
							}
							if (grid[playerCorseY][playerCorseX].getType() == 16) {
								playSound(SOUND_TURBO_LIFT);
							}
							playerCorseY--;
						} else {
							input = 0;
						}
						lastDir = input;
						break;
					case 4:
						if (isLift(playerCorseX, playerCorseY + 1)) {
							// Ride the lift down
							animating = 64;
							animateAction = WALK_DOWN;
							if (grid[playerCorseY][playerCorseX].getType() == 8) {
								playSound(SOUND_LIFT);
							}
							if (grid[playerCorseY][playerCorseX].getType() == 17) {
								playSound(SOUND_TURBO_LIFT);
							}
							playerCorseY++;
						} else {
							input = 0;
						}
						lastDir = input;
						break;
					case 5:
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& dig(playerCorseX + 1, playerCorseY, true, DIG_RIGHT, WALK_RIGHT)) {
							onLift = false;
							turboLift = false;
						}
						input = 0;
						break;
					case 6:
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& dig(playerCorseX - 1, playerCorseY, true, DIG_LEFT, WALK_LEFT)) {
							onLift = false;
							turboLift = false;
						}
						input = 0;
						break;
					default:
						break;
					}
				}
	
			} else{ //Is animating, possibly input has been waitting
			
				// Rates in units per ms for the 64-unit move: falling or descending 1 (64 ms), any
				// turbo lift move 3 (about 21 ms), climbing straight up 1/1.5 (96 ms), an upward
				// move with a column change 1/3 (192 ms), digs 1/6 (384 ms), walking 1/4 (256 ms).
				if(animateAction == WALK_DOWN){
					if(onLift && turboLift){
						animating-=(elapsed*3);
					}else{
						animating-=(elapsed);
					}
				} else if(animateAction == WALK_UP && playerLastX == playerCorseX){
					if(onLift && turboLift){
						animating-=(elapsed*3);
					}else{
						animating -= (elapsed/1.5);
					}			
				} else if(animateAction == WALK_UP){
					if(onLift && turboLift){
						animating-=(elapsed*3);
					}else{
						animating -= (elapsed/3);
					}	
				} else if(animateAction == DIG_UP || animateAction == DIG_DOWN ||
							animateAction == DIG_LEFT || animateAction == DIG_RIGHT){
					animating -= (elapsed/6);
				}else{
					animating -= (elapsed/4);
				}
		
				if(animating < 0){
					animating = 0;
					
				}
			}
		} else if (inputMode == INPUT_MODE_MAP) {
			// Map panning moves 2 tiles per frame while a direction is held, keeping mapX and mapY
			// at least 5 tiles from the edges. Input 9 starts the zoom back to the player.
			if(input == 0 && keepGoing != -1){
				input = keepGoing;
			}
			if (input == 3) { // up
				mapY -= 2;
				if (mapY < 5) {
					mapY = 5;
				}
			} else if (input == 4) { // down
				mapY += 2;
				if (mapY > grid.length - 5) {
					mapY = grid.length - 5;
				}
			}
		
			if (input == 1) { // right
				mapX += 2;
				if (mapX > grid[0].length - 5) {
					mapX = grid[0].length - 5;
				}
			} else if (input == 2) { // left
				mapX -= 2;
				if (mapX < 5) {
					mapX = 5;
				}
			}else if(input == 9){
				zoomIn = false;
				retractBubble(INPUT_MODE_MAP);
			}
			
			input = 0;
		} else if (inputMode == INPUT_MODE_SHOP){
			handleShopInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_QUIT){
			handleQuitInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_FORCE_QUIT || inputMode == INPUT_MODE_FORCE_QUIT_DEATH){
			// Finishing is requested on each frame in these modes, and any input is discarded.
			finishUp();
			input = 0;
		} else if (inputMode == INPUT_MODE_CAMP){
			handleCampInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_TUTORIAL){
			handleTutorialInput();
			input = 0;
		} else if (inputMode == INPUT_MODE_BUBBLE || inputMode == INPUT_MODE_BUBBLE_SHOP
				|| inputMode == INPUT_MODE_BUBBLE_BACKPACK
				|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT
				|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
			
			// Input 10 pages through the bubble. After the last page, shop and bag bubbles switch
			// straight back to their screens, and others slide out to their follow-up mode.
			if(input == 10){
				if(showBubblePosition < showBubbleText.length -1){
					showBubblePosition++;
				}else{
					if (inputMode == INPUT_MODE_BUBBLE_SHOP) {
						inputMode = INPUT_MODE_SHOP;
					} else if (inputMode == INPUT_MODE_BUBBLE_BACKPACK) {
						inputMode = INPUT_MODE_BACKPACK;
					} else if (inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT) {
						retractBubble(INPUT_MODE_FORCE_QUIT);
					} else if (inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
						retractBubble(INPUT_MODE_FORCE_QUIT_DEATH);
					} else{
						retractBubble(INPUT_MODE_NORMAL);
					}
				}
			}
			input = 0;
		} else if (inputMode == INPUT_MODE_BACKPACK) {
			handleBackpackInput();
			input = 0;
		}
		
		mLastTime = now;
	}

	/**
	 * Starts the slide out. A bubble at rest (0) or hidden (201) is nudged to 1 so updatePhysics
	 * starts moving it, and afterMode becomes inputMode once the slide passes 200. A panel already
	 * sliding continues from where it is.
	 */
	private void retractBubble(int afterMode) {
		// start retracting a bubble, once completed move to new mode
		if (bubbleSlide < 1 || bubbleSlide > 200) {
			bubbleSlide = 1;
		}
		bubbleSlideDown = false;
		afterBubbleState = afterMode;
	}
	
	/**
	 * Starts a slide in toward 0, from 200 if the panel was at rest or hidden, otherwise from its
	 * current position. drawFrame offsets panels and the HUD by bubbleSlide.
	 */
	private void bringInBubble(int target) {
		// bring in bubble to a certain mode
		bubbleTarget = target;
		if (bubbleSlide < 1 || bubbleSlide > 200) {
			bubbleSlide = 200;
		}
		bubbleSlideDown = true;
	}
	
	/**
	 * Deletes the save in saveSlot as soon as the death happens; the permanent-death fade and the
	 * forced quit follow from the new mode.
	 */
	private void killme() {
		inputMode = INPUT_MODE_PERMANENT_DEATH;
		
		FileAdaptor.deleteSaveFile(saveSlot);
	}

	/**
	 * Bag screen input: 1 and 2 move bagIndex up and down, 3 shows the item text without the
	 * slide-in, 4 uses the item according to its type, and 9 closes the bag. Uses that need a
	 * placement check spend the item only when the placement succeeds.
	 */
	private void handleBackpackInput() {
		//handle Backpack selectable input
		// move up/down
		// examine(a)
		// use(b)
		switch (input) {
		case 1:// UP
			if (bagIndex < knapSack.BAG_ITEMS.length - 1) {
				bagIndex++;
				playSound(SOUND_TURN);
				downButton = BUTTON_RIGHT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case 2:// DOWN
			if (bagIndex > 0) {
				bagIndex--;
				playSound(SOUND_TURN);
				downButton = BUTTON_LEFT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case 3:
			// EXAMINE
			showBubble(knapSack.BAG_ITEMS[bagIndex].getShopDesc(), INPUT_MODE_BACKPACK, false);
			break;
		case 4:
			downButton = BUTTON_MAIN;
			downTimer = BUTTON_DOWN_TIME;
			switch (knapSack.BAG_ITEMS[bagIndex].getType()) {
			case 10:
				addSupport();
				break;
			case 6:
				// blast a shaft 12 tiles down
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					retractBubble(INPUT_MODE_NORMAL);
					// Puts the lift top (type 8) on the player's tile, shaft tiles (type 7) below
					// it, and the bottom (type 9) 12 rows down with type 10 beneath it; type 10
					// beside the bottom is opened to type 11. From row 20 on a 300-row map, the
					// shaft is rows 21 to 31, the bottom row 32, and row 33 becomes type 10.
					if (!isTurf(playerCorseX, playerCorseY)) {
						grid[playerCorseY][playerCorseX].setType(8, grid);
						for(int i = 1; i < 12; i++){
							if(playerCorseY+i < grid.length-4){
								grid[playerCorseY+i][playerCorseX].setType(7, grid);							
							}
						}
						// Shaft tiles stop 4 rows above the map bottom, where the bottom end is
						// placed instead; if row + 12 is already a shaft tile, no new bottom is
						// placed.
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
				// The type 7 item starts the death sequence, which refills stamina and empties the
				// knapsack at the 2 s mark.
				retractBubble(INPUT_MODE_DEATH);
				break;
			case 8:
				addLadder(true);
				break;
			case 9:
				// blast a shaft 24 tiles down
				if(knapSack.BAG_ITEMS[bagIndex].getNumber()>0){
					knapSack.BAG_ITEMS[bagIndex].useNumber(1);
					retractBubble(INPUT_MODE_NORMAL);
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
								grid[playerCorseY+24][playerCorseX+1].setType(11,getToughnessForDepth(playerCorseY+24), grid);
							}
							if(grid[playerCorseY+24][playerCorseX-1].getType()==10){
								grid[playerCorseY+24][playerCorseX-1].setType(11,getToughnessForDepth(playerCorseY+24),grid);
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
					retractBubble(INPUT_MODE_NORMAL);
					// The kit's 120 points are capped at the maximum, and the refill itself runs
					// over later frames through loadstamina.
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
					// Starts the scan at range 1 and closes the bag into the map view centred on
					// the player, through INPUT_MODE_START_MAP.
					seismicRange = 1;
					seismicRangeCounter = 0;
					retractBubble(INPUT_MODE_START_MAP);
					playSound(SOUND_SONAR);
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
					// Usable only while on an ordinary lift. It turns the nearest type 9 at or
					// below the player into 16, and the nearest type 8 at or above the player,
					// down to row 1, into 17.
					if(onLift&&!turboLift){
						knapSack.BAG_ITEMS[bagIndex].useNumber(1);
						retractBubble(INPUT_MODE_NORMAL);
						turboLift =true;
						int i = 0;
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
			retractBubble(INPUT_MODE_NORMAL);
			break;
		}
	}
	
	/**
	 * Places a ladder (type 13) on the player's tile from bag slot 1. The tile must be underground
	 * and not part of a lift, with the player not riding one, and not already a ladder, walkway,
	 * beacon or sign; the tile above must be walkable and not surface.
	 */
	private void addLadder(boolean fromMenu){
		if(knapSack!=null&&knapSack.BAG_ITEMS[1]!=null&&knapSack.BAG_ITEMS[1].getNumber()>0){
			// can you use ladder here?
			if(fromMenu){retractBubble(INPUT_MODE_NORMAL);}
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
					showBubble(getResources().getStringArray(R.array.tutorial_ladder),INPUT_MODE_NORMAL);
					haveShownQuickLadderMessage = true;
				}
			}
		}
		// input is set to 3 even when no ladder was placed, so the player tries to move up next,
		// climbing a ladder placed just now.
		input =3;
	}
	
	/**
	 * Builds a walkway (type 18) from bag slot 9, one tile ahead in the facing direction, or on
	 * the player's own tile while lastXDir is 0. The target tile must be underground, walkable,
	 * not part of a lift and free of placed items.
	 */
	private void addWalkway(){
		if(knapSack!=null&&knapSack.BAG_ITEMS[9]!=null&&knapSack.BAG_ITEMS[9].getNumber()>0){
			retractBubble(INPUT_MODE_NORMAL);
			int x = playerCorseX;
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
				playSound(SOUND_HAMMER);
				
			}
		}
	}
	
	/**
	 * Puts a sign (type 19) on the player's tile from bag slot 10 when the tile is underground,
	 * walkable, not part of a lift and not already a ladder, walkway, beacon or sign.
	 */
	private void addSign(){
		if(knapSack!=null&&knapSack.BAG_ITEMS[10]!=null&&knapSack.BAG_ITEMS[10].getNumber()>0){
			retractBubble(INPUT_MODE_NORMAL);
			if (!(!isTurf(playerCorseX, playerCorseY) && !isLift(playerCorseX, playerCorseY) && 
					isWalkable(playerCorseX, playerCorseY)) ||
					grid[playerCorseY][playerCorseX].getType()==13||grid[playerCorseY][playerCorseX].getType()==18
					||grid[playerCorseY][playerCorseX].getType()==15||grid[playerCorseY][playerCorseX].getType()==19) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)

			}
			else{
				knapSack.BAG_ITEMS[10].useNumber(1);
				grid[playerCorseY][playerCorseX].setType(19, grid);
				playSound(SOUND_HAMMER);
			}
		}
	}

	/**
	 * Picks up what the player stands on. A sign goes back to slot 10 without needing the saw;
	 * with the saw, a ladder goes to slot 1, a support to slot 0 and a walkway to slot 9. The tile
	 * returns to type 3, except for a support, which only loses its flag.
	 */
	private void removeLadderOrSupportOrWalkway(){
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
				playSound(SOUND_SAW);
			}
			else if(grid[playerCorseY][playerCorseX].hasSupport()){
				knapSack.BAG_ITEMS[0].addNumber(1);
				grid[playerCorseY][playerCorseX].setHasSupport(false);
				int i = 0;
				// Removing a support clears the flag up and down the column through open, ladder,
				// walkway and sign tiles, and starts the timer of the first type 10 tile above,
				// which can then fall.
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
				playSound(SOUND_SAW);
			}
			else if(grid[playerCorseY][playerCorseX].getType()==18){
				knapSack.BAG_ITEMS[9].addNumber(1);
				grid[playerCorseY][playerCorseX].setType(3, grid);
				showMessage(getContext().getString(R.string.walkway), true, 0.8f);
				playSound(SOUND_SAW);
			}
		}
	}

	/**
	 * Sets a beacon (type 15) from slot 7 under the same conditions as addSign, and also not while
	 * on a lift. Pressing up on it later starts INPUT_MODE_TELEPORT_SURFACE.
	 */
	private void addBeacon(){
		if(knapSack.BAG_ITEMS[7].getNumber()>0){
			retractBubble(INPUT_MODE_NORMAL);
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

	/**
	 * Spends one support from slot 0 when underground. The single item marks the whole connected
	 * run of open, ladder, walkway and sign tiles in the player's column, up and down, as
	 * supported.
	 */
	private void addSupport(){
		//add support if you can
		if(knapSack.BAG_ITEMS[0].getNumber()>0){
			retractBubble(INPUT_MODE_NORMAL);
			if (!(!isTurf(playerCorseX, playerCorseY))) {
				//no, but because player already here OR here is solid rock (and you have no idea what is above!)

			}
			else{
				knapSack.BAG_ITEMS[0].useNumber(1);
				playSound(SOUND_HAMMER);
				// updateLocalArea holds a type 10 tile in place while the tile below it is
				// supported, so this run keeps the tiles above the column from falling into it.
				int i = 0;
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

	/**
	 * Called each frame in normal play. It reveals the area around the player, then updates every
	 * tile in rows -5 to +4 and columns -6 to +6 around the player and applies gravity. Ladders
	 * and signs drop into an open tile below; a type 10 tile over an unsupported open tile falls
	 * once its timer reaches 0, and until then its shake feeds the screen shake. Tiles outside
	 * this window do not change.
	 */
	private void updateLocalArea(double elapsed){
		shake = 0;
		// Reveals radius 1, or radius 2 once the torch maximum reaches 1.375; each lantern upgrade
		// adds 0.1.
		if(knapSack.getMaxTorchPulser() < 1.375){
			discoverLocalArea(1);
		}
		else{
			discoverLocalArea(2);
		}
		for(int y = playerCorseY - 5; y <= playerCorseY+4; y++){
			// y stops one row short of the bottom, so grid[y + 1] is always in range.
			if(y < grid.length-1&&y>=0){
				for(int i = playerCorseX + 6; i >= playerCorseX - 6; i--){
					if(i < grid[y].length&&i>=0){
						grid[y][i].update(elapsed);
						//falling
						if(grid[y][i].getType()==13){
							// Ladders and signs (type 19 below) drop only into type 3 tiles; the
							// tile they leave becomes type 3.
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
							// A type 10 tile falls only into an open tile, after its timer, which
							// digging beneath it or removing a support starts. Falling plays the
							// crash sound.
							if(grid[y+1][i].getType() == 3){
								if(grid[y][i].getTimer()==0){
									grid[y + 1][i].setType(10, grid);
									grid[y][i].setType(3, grid);
									grid[y + 1][i].setFalling();
									playSound(SOUND_CRASH);
								}
								else if(grid[y][i].getShake()>shake){
									shake = grid[y][i].getShake();
									if(tutorial&&!haveShownDigUnderMessage){
										showBubble(getResources().getStringArray(R.array.tutorial_rock),INPUT_MODE_NORMAL);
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

	/**
	 * Shows a bubble with the slide-in.
	 */
	private void showBubble(String[] strings, int type) {
		showBubble(strings, type, true);
		
	}

	/**
	 * Loads the pages, goes back to the first page and clears the ore picture, then sets the
	 * bubble mode that remembers the follow-up screen. With swish false there is no bringInBubble;
	 * the shop and bag descriptions and messages call it that way.
	 */
	private void showBubble(String[] strings, int type, boolean swish) {
		showBubbleText = strings;
		showBubblePosition = 0;
		// Callers that picture an ore set bubbleOre after this call, because it is cleared here.
		bubbleOre = 0;
		if(swish){
			bringInBubble(INPUT_MODE_BUBBLE);
		}
		if(type==INPUT_MODE_SHOP){
			inputMode = INPUT_MODE_BUBBLE_SHOP;
		}
		// Show backpack with this bubble
		else if(type == INPUT_MODE_BACKPACK){
			inputMode = INPUT_MODE_BUBBLE_BACKPACK;
		}
		else if(type == INPUT_MODE_FORCE_QUIT){
			inputMode = INPUT_MODE_BUBBLE_FORCE_QUIT;
		}
		else if(type ==INPUT_MODE_FORCE_QUIT_DEATH){
			inputMode = INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH;
		}
		else{
			inputMode = INPUT_MODE_BUBBLE;
		}
	}
	
	/**
	 * Writes the grid, difficulty and knapsack to saveSlot; it does nothing for slot -1. On
	 * success it returns to normal play with the panel hidden at once (201) instead of sliding
	 * out; on failure it shows the save_failed bubble. drawFrame calls it one frame after the
	 * saving sprite appears.
	 */
	private void saveGame(){
		if (saveSlot != -1) {
			SaveGame save = new SaveGame();
			
			save.setId(saveSlot);
			save.setGrid(grid);
			save.setDifficulty(difficulty);
			save.setKnapsack(knapSack);

			boolean bOK = FileAdaptor.saveGameFile(save);

			if (!bOK) {
				showBubble(getResources().getStringArray(R.array.save_failed), INPUT_MODE_NORMAL);
			} else {
				// move out of bubble
				inputMode = INPUT_MODE_NORMAL;
				bubbleTarget = INPUT_MODE_NORMAL;
				bubbleSlide = 201;
			}
		}
		
	}
	
	/**
	 * Centres the message on the canvas.
	 */
	private void showMessage(String string, boolean toBottom, float size) {
		showMessage(string, toBottom, size, (int) ((mCanvasWidth / 2)), textY = (int) ((mCanvasHeight / 2)), true);
	}
	
	/**
	 * Starts a 1000 ms floating message. toBottom makes it drift down and left while shrinking,
	 * and otherwise it rises (see updatePhysics).
	 */
	private void showMessage(String string, boolean toBottom, float size, int x, int y, boolean centre) {
		text = string;
		textCentre = centre;
		textX = x;
		textY = y;
		textToCorner = toBottom;
		textSize = size;
		textLife = 1000;
	}
	
	/**
	 * Toughness rises by 3 every 20 rows: rows 0 to 19 give 2, rows 20 to 39 give 5, row 100 gives
	 * 17 and row 349 gives 53.
	 */
	private int getToughnessForDepth(int depth) {
		return depth / 20 * 3 + 2;
	}
	
	/**
	 * A lower-right touch or controller button 8 gives 1, which cancels and resumes play. A
	 * lower-left touch or a short press of button 5 gives 2, which quits.
	 */
	private void handleQuitInput() {
		switch (input) {
		case 1:
			retractBubble(INPUT_MODE_NORMAL);
			break;
		case 2:
			// QUIT
			finishUp();
			break;
		}
	}

	/**
	 * Shop input: 1 and 2 move through SHOP_ITEMS, 3 shows the description, 4 buys, and 9 leaves.
	 * A purchase needs a cost other than -1 and enough cash; the NO_SUPPORTS and NO_LADDERS
	 * conditions refuse supports and ladders before any cash is taken.
	 */
	private void handleShopInput() {
		switch (input) {
		case 1:
			if (shopIndex < knapSack.SHOP_ITEMS.length - 1) {
				shopIndex++;
				playSound(SOUND_TURN);
				downButton = BUTTON_RIGHT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case 2:
			if (shopIndex > 0) {
				shopIndex--;
				playSound(SOUND_TURN);
				downButton = BUTTON_LEFT;
				downTimer = BUTTON_DOWN_TIME;
			}
			break;
		case 3:
			showBubble(knapSack.SHOP_ITEMS[shopIndex].getShopDesc(), INPUT_MODE_SHOP,
					false);
			break;
		case 4:
			if (knapSack.SHOP_ITEMS[shopIndex].getCost() == -1
					|| knapSack.getCash() < knapSack.SHOP_ITEMS[shopIndex]
							.getCost()) {
				break;
			}
			playSound(SOUND_BUY);
			downButton = BUTTON_MAIN;
			downTimer = BUTTON_DOWN_TIME;
			// check for tutorial restrictions
			if ((gameSettings.getCondition() == GameSettings.CONDITION_NO_SUPPORTS && knapSack.SHOP_ITEMS[shopIndex]
					.getType() == 10)
					|| (gameSettings.getCondition() == GameSettings.CONDITION_NO_LADDERS && knapSack.SHOP_ITEMS[shopIndex]
							.getType() == 8)) {
				break;
			}
			knapSack.removeCash(knapSack.SHOP_ITEMS[shopIndex].getCost());
			showMessage("$" + knapSack.SHOP_ITEMS[shopIndex].getCost(), false,
					1.0f, 350, 308, false);

			// Count items add to the matching bag slot, ladders five at a time; staged items
			// advance one stage while they are upgradable. The switch below then applies the
			// effect by type: bigger bag, torch +0.1, drill +4, pickaxe +2, max stamina +200, or
			// the saw message.
			if (!knapSack.SHOP_ITEMS[shopIndex].isStageType()) {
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
					// The sign hint appears only when the count becomes exactly 1, that is, on the
					// first sign held.
					if (knapSack.BAG_ITEMS[10].getNumber() == 1) {
						showBubble(getResources().getStringArray(
								R.array.tutorial_sign), INPUT_MODE_SHOP, false);
					}
					break;
				default:

				}
			} else {
				if (knapSack.SHOP_ITEMS[shopIndex].isUpgradable()) {
					knapSack.SHOP_ITEMS[shopIndex].incrementStage();

				}

			}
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
						INPUT_MODE_SHOP, false);
				break;
			case 3:
				knapSack.setMax_stamina(knapSack.getMax_stamina() + 200);
				break;
			}
			break;
		case 9:
			retractBubble(INPUT_MODE_NORMAL);
			break;

		}

	}

	/**
	 * Lower right (1) leaves the camp. Lower left (2) saves: READY_TO_SAVE lets drawFrame show the
	 * saving sprite for one frame before SAVING calls saveGame.
	 */
	private void handleCampInput() {
		switch (input) {
		case 1:
			retractBubble(INPUT_MODE_NORMAL);
			break;
		case 2:
			inputMode = INPUT_MODE_READY_TO_SAVE;
			break;
		}

	}

	/**
	 * Lower right (1) turns the tutorial down and lower left (2) accepts it, matching the no and
	 * yes buttons drawn there; DIFFICULTY_KIDS gets free-play bubbles either way.
	 */
	private void handleTutorialInput() {
		switch (input) {
		case 1:
			tutorial = false;
			retractBubble(INPUT_MODE_NORMAL);
			if (difficulty == DIFFICULTY_KIDS) {
				showBubble(getResources().getStringArray(
						R.array.tutorial_freeplay), INPUT_MODE_NORMAL);
			}
			break;
		case 2:
			tutorial = true;
			inputMode = INPUT_MODE_NORMAL;
			if (difficulty == DIFFICULTY_KIDS) {
				showBubble(getResources().getStringArray(
						R.array.tutorial_freeplay_start), INPUT_MODE_NORMAL);
			} else {
				showBubble(getResources().getStringArray(
						R.array.tutorial_start), INPUT_MODE_NORMAL);
			}
			break;
		}

	}

	/**
	 * Digs the tile at (x, y) with the current pick: it checks bounds, pick mode and stamina,
	 * plays the sound, and lets Tile.dig report a result. 1 queues the same dig as the next input;
	 * 2 or more breaks the tile, 3 collecting an ore and 9 revealing radius 5; a negative result
	 * moves the player onto the tile. Any positive result costs stamina. It returns true only when
	 * the tile broke.
	 */
	private boolean dig(int x, int y, boolean moveIfPoss, int action,
			int nextAction) {
		if (y < 0 || y >= grid.length) {
			return false;
		}
		if (x < 0 || x >= grid[y].length) {
			return false;
		}
		if (pickMode == PICKMODE_NONE) {
			return false;
		}

		if ((pickMode == PICKMODE_PICKAXE && stamina >= STAMINA_DIG)
				|| (pickMode == PICKMODE_DRILL && stamina >= STAMINA_DRILL)) {
			if (pickMode == PICKMODE_PICKAXE) {
				if (Math.random() > 0.5) {
					playSound(SOUND_PICKAXE);
				} else {
					playSound(SOUND_PICKAXE2);
				}
			} else {
				playSound(SOUND_DRILL);
			}
			// Under CONDITION_ONLY_FROM_BELOW, the last argument is false for every direction
			// except up.
			int result = grid[y][x].dig(
					getContext(),
					(pickMode == PICKMODE_DRILL) ? knapSack.getCurrentDrillPower()
							: knapSack.getCurrentAxePower(), knapSack, grid,
					!(gameSettings.getCondition() == GameSettings.CONDITION_ONLY_FROM_BELOW && action != DIG_UP));
			if (result > 0) {
				if (difficulty != DIFFICULTY_KIDS) {
					stamina -= (pickMode == PICKMODE_DRILL) ? STAMINA_DRILL : STAMINA_DIG;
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
								INPUT_MODE_NORMAL);
					} else if (result == 3) {
						// With no free space, the ore name is replaced by the backpack-full
						// message and the once-only tutorial hint.
						if (knapSack.getFreeSpace() == 0) {
							showMessage("backpack full", false, 1.0f);
							if (tutorial && !haveShownFullMessage) {
								showBubble(
										getResources().getStringArray(
												R.array.tutorial_backpack_full),
										INPUT_MODE_NORMAL);
								haveShownFullMessage = true;
							}
						} else {
							Ore last = knapSack.getLastOre();

							// Discovery bubbles appear only when setDiscoveredOre returns true for
							// this type; the floating name appears in either case.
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
											INPUT_MODE_NORMAL);
									haveShownOreMessage = true;
								} else {
									// In a standard game, breaking a type 50 or 51 tile shows the
									// completion bubble; DIFFICULTY_HARD and DIFFICULTY_EXTREME
									// also record setCompletedHard.
									if ((last.getType() == 50
											|| last.getType() == 51)
											&& gameSettings.getMode() == GameSettings.AIM_STANDARD) {
										if (difficulty == DIFFICULTY_KIDS) {
											showBubble(
													getResources()
															.getStringArray(
																	R.array.complete_easy),
													INPUT_MODE_NORMAL);
										} else if (difficulty == DIFFICULTY_MEDIUM
												|| difficulty == DIFFICULTY_EASY) {
											showBubble(
													getResources()
															.getStringArray(
																	R.array.complete_easy),
													INPUT_MODE_NORMAL);
										} else {
											showBubble(
													getResources()
															.getStringArray(
																	R.array.complete_hard),
													INPUT_MODE_NORMAL);
											// update user settings

											DbAdaptor db = new DbAdaptor(
													getContext());
											db.open();
											db.setCompletedHard(true);
											db.close();
										}

									} else if (gameSettings.getMode() == GameSettings.AIM_STANDARD) {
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
												INPUT_MODE_NORMAL);
									}
									// Set after showBubble, which clears it, so the bubble
									// pictures the ore; drawBubble leaves out 50 and 51.
									bubbleOre = last.getType();
								}
							}

							showMessage(last.getName(), true, 0.8f);
						}
					}
					if (tutorial && action == DIG_DOWN
							&& !haveShownDigDownMessage) {
						showBubble(
								getResources().getStringArray(
										R.array.tutorial_dig_down),
								INPUT_MODE_NORMAL);
						haveShownDigDownMessage = true;
					}
					// A sideways dig takes the player off any lift and, if more than 1 stamina is
					// left, queues the walk into the cleared tile for 1 more stamina.
					if (moveIfPoss) {
						// set up next move after animation
						if (nextAction == WALK_DOWN) {
							animating = 0;
						} else {
							if (stamina > 1) {
								animating = 64.0f;
								if (difficulty != DIFFICULTY_KIDS) {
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
				// The hit did not break the tile, so the same dig is queued to repeat after the
				// animation.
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
	 * Marks a (2r + 1)-wide square around the player as discovered, clipped to the grid; radius 2
	 * covers 25 tiles. In drawFrame only the map view checks the flag, hiding undiscovered tiles
	 * below row 4.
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
	 * Types 2, 4, 5 and 14 count as surface; off-grid cells do not. Surface stops falls, digging
	 * up or down, and most placements, and raises the torch to full.
	 */
	private boolean isTurf(int x, int y) {

		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				if (grid[y][x].getType() == 2
						|| grid[y][x].getType() == 4
						|| grid[y][x].getType() == 14
						|| grid[y][x].getType() == 5) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lift tiles: the ends (8 and 9), the shaft (7) and the turbo ends (16 and 17) that replace
	 * them.
	 */
	private boolean isLift(int x, int y) {
		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				if (grid[y][x].getType() == 17
						|| grid[y][x].getType() == 16
						|| grid[y][x].getType() == 9
						|| grid[y][x].getType() == 7
						|| grid[y][x].getType() == 8) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tiles the player can occupy: surface, lift, ladder, walkway, sign, beacon, open and type 1.
	 * Anything else, including types 10 and 11 and every ore, must be dug. Off-grid cells or a
	 * missing grid give false.
	 */
	private boolean isWalkable(int x, int y) {
		if (grid == null) {
			return false;
		}
		if (y >= 0 && y < grid.length) {
			if (x >= 0 && x < grid[y].length) {
				if (grid[y][x].getType() == 3
						|| grid[y][x].getType() == 2
						|| grid[y][x].getType() == 14
						|| grid[y][x].getType() == 4
						|| grid[y][x].getType() == 5
						|| grid[y][x].getType() == 7
						|| grid[y][x].getType() == 17
						|| grid[y][x].getType() == 16
						|| grid[y][x].getType() == 8
						|| grid[y][x].getType() == 9
						|| grid[y][x].getType() == 13
						|| grid[y][x].getType() == 15
						|| grid[y][x].getType() == 1
						|| grid[y][x].getType() == 18
						|| grid[y][x].getType() == 19) {
					return true;
				}
			}
		}
		return false;
	}
    
    
	/**
	 * Creates each sprite with its pixel size; the glyph widths given here set the spacing
	 * drawString uses. It needs the GL context that init runs with. If the knapsack already asks
	 * for the cow, the player frames are swapped for it after loading.
	 */
	private boolean setupSprites(final GL10 gl, int theme, Context context) {
		
         alphabet = new GLSprite[26];
         alphabet[0] = createSprite(gl, context, R.drawable.a, 19, 32);
         alphabet[1] = createSprite(gl, context, R.drawable.b, 18, 32);
         alphabet[2] = createSprite(gl, context, R.drawable.c, 19, 32);
         alphabet[3] = createSprite(gl, context, R.drawable.d, 18, 32);
         alphabet[4] = createSprite(gl, context, R.drawable.e, 16, 32);
         alphabet[5] = createSprite(gl, context, R.drawable.f, 16, 32);
         alphabet[6] = createSprite(gl, context, R.drawable.g, 19, 32);
         alphabet[7] = createSprite(gl, context, R.drawable.h, 18, 32);
         alphabet[8] = createSprite(gl, context, R.drawable.i, 6, 32);
         alphabet[9] = createSprite(gl, context, R.drawable.j, 13, 32);
         alphabet[10] = createSprite(gl, context, R.drawable.k, 16, 32);
         alphabet[11] = createSprite(gl, context, R.drawable.l, 15, 32);
         alphabet[12] = createSprite(gl, context, R.drawable.m, 19, 32);
         alphabet[13] = createSprite(gl, context, R.drawable.n, 18, 32);
         alphabet[14] = createSprite(gl, context, R.drawable.o, 19, 32);
         alphabet[15] = createSprite(gl, context, R.drawable.p, 17, 32);
         alphabet[16] = createSprite(gl, context, R.drawable.q, 19, 32);
         alphabet[17] = createSprite(gl, context, R.drawable.r, 17, 32);
         alphabet[18] = createSprite(gl, context, R.drawable.s, 16, 32);
         alphabet[19] = createSprite(gl, context, R.drawable.t, 17, 32);
         alphabet[20] = createSprite(gl, context, R.drawable.u, 17, 32);
         alphabet[21] = createSprite(gl, context, R.drawable.v, 19, 32);
         alphabet[22] = createSprite(gl, context, R.drawable.w, 27, 32);
         alphabet[23] = createSprite(gl, context, R.drawable.x, 18, 32);
         alphabet[24] = createSprite(gl, context, R.drawable.y, 17, 32);
         alphabet[25] = createSprite(gl, context, R.drawable.z, 16, 32);

         numbers = new GLSprite[10];
         numbers[0] = createSprite(gl, context, R.drawable.zero, 16, 32);
         numbers[1] = createSprite(gl, context, R.drawable.one, 8, 32);
         numbers[2] = createSprite(gl, context, R.drawable.two, 17, 32);
         numbers[3] = createSprite(gl, context, R.drawable.three, 16, 32);
         numbers[4] = createSprite(gl, context, R.drawable.four, 17, 32);
         numbers[5] = createSprite(gl, context, R.drawable.five, 17, 32);
         numbers[6] = createSprite(gl, context, R.drawable.six, 16, 32);
         numbers[7] = createSprite(gl, context, R.drawable.seven, 16, 32);
         numbers[8] = createSprite(gl, context, R.drawable.eight, 17, 32);
         numbers[9] = createSprite(gl, context, R.drawable.nine, 17, 32);
                
         mDollar = createSprite(gl, context, R.drawable.cash, 32, 32);
         
         mComma = createSprite(gl, context, R.drawable.comma, 6, 32);
         mQm = createSprite(gl, context, R.drawable.qm, 12, 32);
         mFs = createSprite(gl, context, R.drawable.fs, 6, 32);
         mEm = createSprite(gl, context, R.drawable.em, 7, 32);
         
         mBubble = createSprite(gl, context, R.drawable.bubble, 512, 512);

         
         /** Buttons */
         
         mMenuBack = createSprite(gl, context, R.drawable.back, 64, 64);
         
         mMenuRightOff = createSprite(gl, context, R.drawable.right, 64, 64);
         mMenuLeftOff = createSprite(gl, context, R.drawable.left, 64, 64);
         mMenuRightOn = createSprite(gl, context, R.drawable.righton, 64, 64);
         mMenuLeftOn = createSprite(gl, context, R.drawable.lefton, 64, 64);
         
         mUi = createSprite(gl, context, R.drawable.menu_tl, 480, 75);
         mStaminaBar = createSprite(gl, context, R.drawable.stamina, 386, 82);

         mBackpack = createSprite(gl, context, R.drawable.bp, 64, 64);
         mLadder = createSprite(gl, context, R.drawable.ladderimg, 64, 64);
         
         mMenuBg =  createSprite(gl, context, R.drawable.menu_bg, 512, 512);

         mMap =  createSprite(gl, context, R.drawable.map, 64, 64);
         mSeismic =  createSprite(gl, context, R.drawable.seismic, 64, 64);
         mSurvivalKit =  createSprite(gl, context, R.drawable.survival, 64, 64);
         mBeacon =  createSprite(gl, context, R.drawable.beacon, 64, 64);
         mWalkway =  createSprite(gl, context, R.drawable.walkway, 64, 64);
         
         mSign =  createSprite(gl, context, R.drawable.sign_warning, 64, 64);
         mSignRight =  createSprite(gl, context, R.drawable.sign_right, 64, 64);
         mSignUp =  createSprite(gl, context, R.drawable.sign_up, 64, 64);
         mSignLeft =  createSprite(gl, context, R.drawable.sign_left, 64, 64);
         mSignDown =  createSprite(gl, context, R.drawable.sign_down, 64, 64);
         
         mSaw =  createSprite(gl, context, R.drawable.saw, 64, 64);
         
         mShopIcon = createSprite(gl, context, R.drawable.go_in, 64, 64);
         
         mBigGem = createSprite(gl, context, R.drawable.biggem, 128, 128);
         mSaving = createSprite(gl, context, R.drawable.saving, 128, 128);
         mLantern = createSprite(gl, context, R.drawable.lantern, 64, 64);
         mDrill = createSprite(gl, context, R.drawable.drill, 64, 64);
         mPickaxe = createSprite(gl, context, R.drawable.pickaxe, 64, 64);
         mSave = createSprite(gl, context, R.drawable.save, 234, 69);
         mQuit = createSprite(gl, context, R.drawable.quit, 234 , 69);
         
         mCancel = createSprite(gl, context, R.drawable.cancel, 234, 69);
         mYes = createSprite(gl, context, R.drawable.yes, 234, 69);
         mNo  = createSprite(gl, context, R.drawable.no, 234, 69);
        
         mNoPickaxe = createSprite(gl, context, R.drawable.nopickaxe, 64, 64);
         mPurchaseOff = createSprite(gl, context, R.drawable.purchase, 211, 61);
         mUseOff = createSprite(gl, context, R.drawable.use, 211 , 61);
         mUseOn = createSprite(gl, context, R.drawable.useon, 211 , 61);
         mPurchaseOn = createSprite(gl, context, R.drawable.purchaseon, 211 , 61);

         mShop = createSprite(gl, context, R.drawable.shop, 256 , 256);
         mCamp = createSprite(gl, context, R.drawable.camp, 128 , 128);
         mTorch = createSprite(gl, context, R.drawable.torch, 512 , 512);
         
        // Define player walking animation frames
         mPlayerR = new GLSprite[5];
         mPlayerR[4] = createSprite(gl, context, R.drawable.miner3_r, 49 , 50); /* Normal pose */
         mPlayerR[0] = createSprite(gl, context, R.drawable.miner3r_2, 49 , 50);
         mPlayerR[1] = createSprite(gl, context, R.drawable.miner3r_3, 49 , 50);
         mPlayerR[2] = createSprite(gl, context, R.drawable.miner3r_4, 49 , 50);
         mPlayerR[3] = createSprite(gl, context, R.drawable.miner3r_5, 49 , 50);
         
         mPlayerL = new GLSprite[5];
         mPlayerL[4] = createSprite(gl, context, R.drawable.miner3_l, 49 , 50); /* Normal pose */
         mPlayerL[0] = createSprite(gl, context, R.drawable.miner3l_2, 49 , 50);
         mPlayerL[1] = createSprite(gl, context, R.drawable.miner3l_3, 49 , 50);
         mPlayerL[2] = createSprite(gl, context, R.drawable.miner3l_4, 49 , 50);
         mPlayerL[3] = createSprite(gl, context, R.drawable.miner3l_5, 49 , 50);
         
         mPlayerRNP = createSprite(gl, context, R.drawable.miner3_rnp, 49 , 50);
         mPlayerLNP = createSprite(gl, context, R.drawable.miner3_lnp, 49 , 50);
         
         mCowR = createSprite(gl, context, R.drawable.cowr, 49 , 50);
         mCowL = createSprite(gl, context, R.drawable.cowrl, 49 , 50);
         
         // The cow replaces every player frame
         if(knapSack != null) {
        	// The cow replaces both the walking frames and the no-pick poses, so digging also
        	// shows the cow.
        	if (knapSack.getUseCow()) {
	          	 mPlayerL[0] = mCowL;
		         mPlayerL[1] = mCowL;
		         mPlayerL[2] = mCowL;
		         mPlayerL[3] = mCowL;
		         mPlayerL[4] = mCowL;
		         mPlayerLNP = mCowL;
	         
		         mPlayerR[0] = mCowR;
		         mPlayerR[1] = mCowR;
		         mPlayerR[2] = mCowR;
		         mPlayerR[3] = mCowR;
		         mPlayerR[4] = mCowR;
		         mPlayerRNP = mCowR;
        	}
         }
         mPickLeft = createSprite(gl, context, R.drawable.pickaxe_l, 32 , 32);
         mPickRight = createSprite(gl, context, R.drawable.pickaxe_r, 32 , 32);
        
         mTunnel = createSprite(gl, context, R.drawable.tunnel, 64 , 64);
         mDirt = createSprite(gl, context, R.drawable.block_dirt, 64 , 64);
         mDirt2 = createSprite(gl, context, R.drawable.block_dirt2, 64 , 64);
         mDirt3 = createSprite(gl, context, R.drawable.block_dirt3, 64 , 64);

         mRock = createSprite(gl, context, R.drawable.block_stone, 64 , 64);
         mLiftShaft = createSprite(gl, context, R.drawable.lift_shaft, 64 , 64);
         mLiftCage = createSprite(gl, context, R.drawable.lift_cage, 64 , 64);
         
         mLiftCageUpgrade= createSprite(gl, context, R.drawable.lift_cageupgrade, 64 , 64);


         mMenuBL = createSprite(gl, context, R.drawable.menu_bp, 128 , 128);
         mMenuBR = createSprite(gl, context, R.drawable.menu_br, 128 , 128);
         
         mLiftBottom = createSprite(gl, context, R.drawable.lift_bottom, 64 , 64);
         mLiftTop = createSprite(gl, context, R.drawable.lift_top, 64 , 64);

         // Only the ore ids listed below get sprites; the other slots stay null.
         oreSprite = new GLSprite[60];
         
     	   // SILICA
     	   oreSprite[45] = createSprite(gl, context, R.drawable.block_sblack, 64 , 64);
          
     	   oreSprite[42] = createSprite(gl, context, R.drawable.block_swhite, 64 , 64);
          
         // GEMS         
         oreSprite[35] = createSprite(gl, context, R.drawable.block_blue, 64 , 64);
         oreSprite[36] = createSprite(gl, context, R.drawable.block_green, 64 , 64);
         oreSprite[37] = createSprite(gl, context, R.drawable.block_red, 64 , 64);

         oreSprite[38] = createSprite(gl, context, R.drawable.block_gold, 64 , 64);
         oreSprite[46] = createSprite(gl, context, R.drawable.block_coal, 64 , 64);
         
         oreSprite[44] = createSprite(gl, context, R.drawable.block_sred, 64 , 64);
         oreSprite[43] = createSprite(gl, context, R.drawable.block_sgreen, 64 , 64);

         oreSprite[39] = createSprite(gl, context, R.drawable.block_silver, 64 , 64);
         oreSprite[40] = createSprite(gl, context, R.drawable.block_iron, 64 , 64);

         oreSprite[47] = createSprite(gl, context, R.drawable.fossil, 64 , 64);
         
         oreSprite[48] = createSprite(gl, context, R.drawable.block_map, 64 , 64); // MAP
         
         // GEMS
         
         oreSprite[41] = createSprite(gl, context, R.drawable.block_diamond, 64 , 64);
         oreSprite[49] = createSprite(gl, context, R.drawable.block_uranium, 64 , 64);
         
         oreSprite[52] = createSprite(gl, context, R.drawable.block_platinum, 64 , 64);
         
         
         mTurfA = createSprite(gl, context, R.drawable.turf1, 64 , 64);
         mTurfB = createSprite(gl, context, R.drawable.turf2, 64 , 64);
        
         mSky = createSprite(gl, context, R.drawable.sky, 64 , 64);
         
         mEntrance = createSprite(gl, context, R.drawable.entrance, 64 , 64);

         mSupport = createSprite(gl, context, R.drawable.support, 64 , 64);
         mPing = createSprite(gl, context, R.drawable.ping, 128 , 128);
         
         mTunnelUp = createSprite(gl, context, R.drawable.roof, 64 , 64);
         mTunnelDown = createSprite(gl, context, R.drawable.floor, 64 , 64);
         mTunnelMiddle = createSprite(gl, context, R.drawable.roof_floor, 64 , 64);
         
         mCracksSmall = createSprite(gl, context, R.drawable.crackssmall, 64, 64);
         mCracksMedium = createSprite(gl, context, R.drawable.cracksmid, 64 , 64);
         mCracksLarge = createSprite(gl, context, R.drawable.crackslarge, 64 , 64);


		return true;
	}
    
    /**
     * Releases the current pool; initSounds, called from doStart, restoreState and resume, builds
     * the next one.
     */
    public void releaseResources() {
    	soundPool.release();
	}

	/**
	 * Sets up GL for 2D textured sprites with alpha blending and no depth or lighting, and maps
	 * canvas units onto the viewport. It then shows the loading splash, builds every sprite and
	 * fills the shop and bag catalogues.
	 */
	@Override
	protected void init(final GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		gl.glDisable(GL10.GL_LIGHTING);
		
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();	
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		

		GLSprite mLoadingsplash = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
	
	    // In this projection y grows upward from the bottom edge, which is why drawString and
	    // drawFrame convert screen rows with mCanvasHeight - y.
	    GLU.gluOrtho2D(gl, 0, mCanvasWidth , 0, mCanvasHeight);
 
		// Show the loading splash on black while the sprites load
		
        gl.glClearColor(0, 0, 0, 1);
        
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		drawSprite(gl, mLoadingsplash, mCanvasWidth / 2, 1, mCanvasHeight / 2,
				1, 0, 1, 1, false);
		
		
		// The splash is swapped onto the screen now so it stays visible while setupSprites loads
		// below.
		egl.eglSwapBuffers(dpy, surface);
	
        // Brown background for the game
        gl.glClearColor((float)0.33, (float)0.176, (float)0.039, 1);
        
        gl.glLoadIdentity();	

        setupSprites(gl, 0, getContext());
		
		finishInit();
	}
	
	/**
	 * For a new knapsack it builds the shop (16 items) and bag (11 slots). For an existing one it
	 * grows shorter arrays to those sizes, fills empty slots and points every item at the sprites
	 * setupSprites just made; existing items keep their stages and counts.
	 */
	private void finishInit() {

		// set up the shop items and bag items
		
		// SECTION GAME SHOP CREATION AND INIT
		
		if (knapSack.SHOP_ITEMS == null) {
			// Slot order matters. getBagIndexForShopItem, handleShopInput and the add and remove
			// helpers address bag slots by fixed index (0 supports, 1 ladders, 7 beacons, 9
			// walkways, 10 signs), and a shop item's type decides the slot it fills.
			knapSack.SHOP_ITEMS = new ShopItem[16];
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


			
			// Count items bought repeatedly are marked not staged, so buying adds to the bag; the
			// rest are upgrades that step through their price and name lists.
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
			
			// New games start with 10 supports and 20 ladders, unless the condition withholds
			// them, plus 2 seismic charges, 1 survival kit, 1 type 7 item and 1 walkway.
			if (gameSettings.getCondition() != GameSettings.CONDITION_NO_SUPPORTS) {
				knapSack.BAG_ITEMS[0].addNumber(10);
			}
			if (gameSettings.getCondition() != GameSettings.CONDITION_NO_LADDERS) {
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
				// Old items stay at their indexes, and only the new slots are created.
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
			
			// The same fill runs again for arrays that already had 16 slots but still have empty
			// ones.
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
					
			// Rebinding every slot replaces whatever sprite objects the knapsack held with those
			// from this GL setup.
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
				// Old bag slots keep their counts, and missing ones are created empty.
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
	 * Draws text without word wrap.
	 */
	private void drawString(GL10 gl, float x, float y, String strToDraw, boolean center, float scale) {
		drawString(gl, x, y, strToDraw, center, scale, false);
	}
	
	/**
	 * Draws text with x and y measured from the top left. center moves the start left by half the
	 * total width. word_wrap, used only without center, first measures the string and records
	 * where each new line starts, and each later line is drawn 25 units lower. The breakCount
	 * table has six slots, so wrapped text must stay short enough to fit them.
	 */
	private void drawString(GL10 gl, float x, float y, String strToDraw, boolean center, float scale, boolean word_wrap) {
		float startX = x;
		
		// character indexes where a new line starts, -1 if unused
		int[] breakCount = {-1,-1,-1,-1,-1, -1};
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
					// Characters without a glyph, space included, count 7.5 here, half of the 15
					// the drawing loop advances. For example, "ef" centred at 240 at scale 1
					// starts at 240 - 8 - 8 = 224.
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
						x += 15*scale;
					}

					// 375 is an absolute x, so the usable line width shrinks as startX grows: text
					// started at 55 wraps after about 320 units, at the last space seen.
					if (x > 375) {
						breakCount[line] = lastSpace + 1;
						i = lastSpace + 1;
						x = startX;
						line++;
					}
				}
				
				x = startX;
			}
		}
		int breaks = 0;
		for (int i = 0; i < strToDraw.length(); i++) {

			// Unused slots hold -1, which never equals an index, so lines break only where the
			// measuring pass recorded.
			if (breakCount[breaks] == i) {
				x = startX;
				breaks++;
				y += 25;
			}
			
			if (strToDraw.charAt(i) >= 'a' && strToDraw.charAt(i) <= 'z') {
				drawSprite(gl, alphabet[strToDraw.charAt(i) - 'a'], x, 0, mCanvasHeight - y, 2, 0, scale, scale );
				x += alphabet[strToDraw.charAt(i) - 'a'].getWidth() * scale;
			} else if (strToDraw.charAt(i) >= '0' && strToDraw.charAt(i) <= '9') {
				drawSprite(gl, numbers[strToDraw.charAt(i) - '0'], x, 0, mCanvasHeight - y, 2, 0, scale, scale );
				x += numbers[strToDraw.charAt(i) - '0'].getWidth() * scale;
			} else if (strToDraw.charAt(i) == '$') {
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
				x += 15*scale;
			}
		}
	}

	/**
	 * Renders one frame from the state updatePhysics left: the zoomable map view, or the close-up
	 * mine view in back-to-front layers, then the overlay for inputMode and the aim timer. It also
	 * moves the save through its two frames and keeps the camp refill going, so it changes game
	 * state as well as drawing.
	 */
	@Override
	protected void drawFrame(GL10 gl) {

		if (mCanvasHeight == 1 || mMode == STATE_PAUSE)
			return;
		if (grid == null)
			return;
		
		float xShift = 0;
		float yShift = 0;
		
		if (shake > 0){
			xShift += Math.random()*shake;
		}
		
		// Angle of the pick swing
		float tweak = 0;
		
		// The player stays centred, and moves are shown by offsetting the tiles by the distance
		// left, so a walk right starts 64 units back and slides to 0. Pickaxe digs swing the pick
		// by tweak degrees instead, and drill digs jitter the view by animating mod 3.
		if (animating > 0) {
			switch (animateAction) {
			case 1:
				xShift = animating; // shift the screen
				break;
			case 2:
				xShift = -animating; // shift the screen
				break;
			case 3:
				if (playerLastX < playerCorseX) {
					xShift = animating; // shift the screen
				} else if (playerLastX > playerCorseX) {
					xShift = -animating; // shift the screen
				}
				yShift = animating; // shift the screen
				break;
			case 4:
				yShift = -animating; // shift the screen
				break;
			case 5:
				if (pickMode == PICKMODE_PICKAXE) tweak = -animating+64;
				else xShift = animating%3;
				break;
			case 6:
				if (pickMode == PICKMODE_PICKAXE) tweak = animating-64;
				else xShift = animating%3;
				break;
			case 7:
				if (pickMode == PICKMODE_PICKAXE) tweak = animating;
				else yShift = animating%3;
				break;
			case 8:
				if (pickMode == PICKMODE_PICKAXE) tweak = animating;
				else yShift = animating%3;
				break;
			}
		}
	

		if (inputMode == INPUT_MODE_MAP) { // Map view
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT); // Clear the screen
			// Find out how much to draw ..
			int xCount = (int) (mCanvasWidth / (64 * mapScale));
			int yCount = (int) (mCanvasHeight / (64 * mapScale));

			int ycc = 0;

			// Background layer of the map
			for (int y = mapY - yCount / 2 - 2; y <= mapY + yCount / 2 + 2; y++) {
				int xcc = xCount;
				ycc++;
				if (y >= grid.length || y < 0)
					continue;
				for (int x = mapX + xCount / 2 + 1; x >= mapX - xCount / 2 - 3; x--) {
					xcc--;
					if (x >= grid[0].length || x < 0)
						continue;

					GLSprite et = null;

					// Only draw if discovered (the surface rows are always shown)
					if (y > 4 && !grid[y][x].isDiscovered())
						continue;

					// Offsets the tile from the screen centre by its distance from (mapX, mapY) in
					// scaled tiles. The row term is subtracted because rows grow downward while GL
					// y grows upward.
					float xo = (mCanvasWidth / 2) + (x - mapX) * (64 * mapScale)
							+ xShift - 32;
					float yo = (mCanvasHeight / 2) - (y - mapY)
							* (64 * mapScale) + yShift - 32;
					// This pass draws the back layers: sky and turf under surface items, the
					// tunnel under dug tiles and the support frame where flagged. et is the top
					// layer of this pass, drawn after the switch at the tile's vertical offset.
					// Solid tiles, ores and the player follow in the second pass.
					switch (grid[y][x].getSprite()) {
					case 1:
						et = mSky;
						break;
					case 2:
						drawSprite(gl, mSky, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mTurfA;
						break;
					case 3:
						drawSprite(gl, mSky, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mTurfB;
						break;
					case 4:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mTunnelMiddle;
						break;
					case 8:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mTunnelUp;
						break;
					case 10:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mTunnelDown;
						break;
					case 12:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						break;
					case 18:
						drawSprite(gl, mSky, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mCamp,
								xo - 32 * (1f - mapScale),
								0,
								yo - 32 * (1f - mapScale),
								2, 0, mapScale,
								mapScale);
						break;
					case 19:
						drawSprite(gl, mSky, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mTurfB, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mShop,
								xo - 96 * (1f - mapScale),
								0,
								yo - 96 * (1f - mapScale),
								2, 0, mapScale,
								mapScale);
						break;
					case 22:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mLiftShaft;
						break;
					case 23:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mLiftTop, xo, 0, yo + grid[y][x].getOffset(),
								2, 0, mapScale,
								mapScale);
						et = mLiftCage;
						break;
					case 24:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mLiftBottom, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mLiftCage;
						break;
					case 31:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mLadder;
						break;
					case 32:
						drawSprite(gl, mSky, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mEntrance, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mTurfA;
						break;
					case 33:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mBeacon;
						break;
					case 54:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mLiftTop, xo, 0, yo + grid[y][x].getOffset(),
								2, 0, mapScale,
								mapScale);
						et = mLiftCageUpgrade;
						break;
					case 55:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mLiftBottom, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mLiftCageUpgrade;
						break;
					case 56:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						et = mWalkway;
						break;
					case 57:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mSign, xo, 0, yo, 2, 0, mapScale, mapScale);
						break;
					case 58:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mSignLeft, xo, 0, yo, 2, 0, mapScale, mapScale);
						break;
					case 59:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mSignRight, xo, 0, yo, 2, 0, mapScale, mapScale);
						break;
					case 60:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mSignUp, xo, 0, yo, 2, 0, mapScale, mapScale);
						break;
					case 61:
						drawSprite(gl, mTunnel, xo, 0, yo, 2, 0, mapScale, mapScale);
						if (grid[y][x].hasSupport())
							drawSprite(gl, mSupport, xo, 0, yo, 2, 0, mapScale, mapScale);
						drawSprite(gl, mSignDown, xo, 0, yo, 2, 0, mapScale, mapScale);
						break;
					default:
						break;
					}
					if (et != null)
						drawSprite(gl, et, xo, 0, yo + grid[y][x].getOffset(),
								2, 0, mapScale,
								mapScale);

				}

			}

			float pscrX = 0;
			float pscrY = 0;
			// Foreground layer of the map, with the player
			ycc = 0;
			for (int y = mapY - yCount / 2 - 2; y <= mapY + yCount / 2 + 2; y++) {
				int xcc = xCount;
				ycc++;
				if (y >= grid.length || y < 0)
					continue;
				for (int x = mapX + xCount / 2 + 1; x >= mapX - xCount / 2 - 1; x--) {
					xcc--;
					if (x >= grid[y].length || x < 0)
						continue;

					GLSprite et = null;
					float xo = (mCanvasWidth / 2) + (x - mapX) * (64 * mapScale)
							+ xShift - 32;
					float yo = (mCanvasHeight / 2) - (y - mapY)
							* (64 * mapScale) + yShift - 32;

					// Only draw if discovered (the surface rows are always shown)
					if (y > 4 && !grid[y][x].isDiscovered())
						continue;

					switch (grid[y][x].getSprite()) {
					case 15:
						et = mDirt;
						break;
					case 20:
						et = mRock;
						break;
					case 25:
						et = mDirt2;
						break;
					case 26:
						et = mDirt3;
						break;
					case 35:
					case 36:
					case 37:
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 52:
						et = oreSprite[grid[y][x].getSprite()];
						break;
					case 50:
						et = mBigGem;
						break;
					default:
						break;
					}
					// The player is drawn inside the tile loop, before that tile's top layer, so
					// solid tiles drawn later can cover the player.
					if (playerCorseX == x && playerCorseY == y) {
						pscrX = xo + 8;
						pscrY = yo+grid[y][x].getOffset()-(mapScale-1)*5; 

						if (lastXDir == 2) {
							drawSprite(gl, mPlayerL[4], pscrX, 0, pscrY,
									2, 0,
									mapScale, mapScale);
						} else
							drawSprite(gl, mPlayerR[4], pscrX, 0, pscrY,
									2, 0,
									mapScale, mapScale);

					}
					if (et != null)
						drawSprite(gl, et, xo, 0, yo + grid[y][x].getOffset(),
								2, 0, mapScale,
								mapScale);

				}

			}

			// The ping grows with each seismic step: 0.0004 x (500 x range + counter + 500), so
			// range 2 with 250 ms elapsed gives scale 0.7. pscrX stays 0 when the player was off
			// the drawn area.
			if (seismicRange > 0 && pscrX != 0) {
				float scale = 0.0004f * (seismicRange * 500
						+ seismicRangeCounter + 500);
				drawSprite(gl, mPing, pscrX + 25, 1, pscrY + 25, 1, 0, scale, scale);
			}

			// At mapScale 1 the factor is 1; at 0.25 it is 4 - 0.75 = 3.25 times torchPulser.
			if (torchPulser < 4 && !debug)
				drawSprite(
						gl,
						mTorch,
						mCanvasWidth / 2,
						1,
						(mCanvasHeight / 2) - 12,
						1,
						0,
						torchPulser * (4 - 3 * mapScale ),
						torchPulser * (4 - 3 * mapScale ));
			
			drawSprite(gl, mMenuBack, 10, 0, 10, 2,
					0, 1, 1);

			drawUi(gl);
			return;

		}
		
		gl.glClearColor(0.33f, 0.176f, 0.039f, 1); // Brownish
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT); // Clear the screen

		// The mine view is a window of rows from 2 above to 3 below the player, and columns from 5
		// right to 6 left. xcc and ycc are the screen cell; the player's tile falls on xcc 4 (x
		// 208) and ycc 3.
		int ycc = 0;

		// Background tiles first
		for (int y = playerCorseY - 2; y <= playerCorseY + 3; y++) {
			int xcc = 10;
			ycc++;
			if (y >= grid.length || y < 0)
				continue;
			for (int x = playerCorseX + 5; x >= playerCorseX - 6; x--) {
				xcc--;
				if (x >= grid[y].length || x < 0)
					continue;

				GLSprite et = null;

				// Support tiles first.
				if (grid[y][x].hasSupport())
					drawSprite(gl, mSupport, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
				
				switch (grid[y][x].getSprite()) {
				case 1:
					et = mSky;
					break;
				case 2:
					drawSprite(gl, mSky, -48 + xcc * 64 + xShift, 0, mCanvasHeight
							- ycc * 64 + yShift, 2, 0, 1, 1);
					et = mTurfA;
					break;
				case 3:
					drawSprite(gl, mSky, -48 + xcc * 64 + xShift, 0, mCanvasHeight
							- ycc * 64 + yShift, 2, 0, 1, 1);
					et = mTurfB;
					break;
				case 18:
					drawSprite(gl, mSky, -48 + xcc * 64 + xShift, 0, mCanvasHeight
							- ycc * 64 + yShift, 2, 0, 1, 1);
					et = mCamp;
					break;
				case 19:
					drawSprite(gl, mSky, -48 + xcc * 64 + xShift, 0, mCanvasHeight
							- ycc * 64 + yShift, 2, 0, 1, 1);
					drawSprite(gl, mTurfB, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					et = mShop;
					break;
				case 22:
					et = mLiftShaft;
					break;
				case 23:
					if (onLift && playerCorseX == x)
						et = mLiftTop;
					else {
						drawSprite(gl, mLiftTop, -48 + xcc * 64 + xShift, 0,
								mCanvasHeight - ycc * 64 + yShift
										+ grid[y][x].getOffset(), 2, 0, 1, 1);
						et = mLiftCage;
					}

					break;
				case 24:
					if (onLift && playerCorseX == x)
						et = mLiftBottom;
					else {
						drawSprite(gl, mLiftBottom, -48 + xcc * 64 + xShift, 0,
								mCanvasHeight - ycc * 64 + yShift
										+ grid[y][x].getOffset(), 2, 0, 1, 1);
						et = mLiftCage;
					}
					break;
				case 31:
					et = mLadder;
					break;
				case 32:
					drawSprite(gl, mSky, -48 + xcc * 64 + xShift, 0, mCanvasHeight
							- ycc * 64 + yShift, 2, 0, 1, 1);
					drawSprite(gl, mEntrance, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					et = mTurfA;
					break;
				case 33:
					et = mBeacon;
					break;
				case 54:
					if (onLift && playerCorseX == x)
						et = mLiftTop;
					else {
						drawSprite(gl, mLiftTop, -48 + xcc * 64 + xShift, 0,
								mCanvasHeight - ycc * 64 + yShift
										+ grid[y][x].getOffset(), 2, 0, 1, 1);
						et = mLiftCageUpgrade;
					}
					break;
				case 55:
					if (onLift && playerCorseX == x)
						et = mLiftBottom;
					else {
						drawSprite(gl, mLiftBottom, -48 + xcc * 64 + xShift, 0,
								mCanvasHeight - ycc * 64 + yShift
										+ grid[y][x].getOffset(), 2, 0, 1, 1);
						et = mLiftCageUpgrade;
					}
					break;
				case 57:
					et = mSign;
					break;
				case 58:
					et = mSignLeft;
					break;
				case 59:
					et = mSignRight;
					break;
				case 60:
					et = mSignUp;
					break;
				case 61:
					et = mSignDown;
					break;
				default:
					break;
				}
				// et goes on top of the supports and sky drawn above, at the tile's vertical
				// offset.
				if (et != null)
					drawSprite(gl, et, -48 + xcc * 64
							+ xShift, 0, mCanvasHeight - ycc * 64 + yShift
							+ grid[y][x].getOffset(), 2, 0, 1, 1);

			}
		}

		// Then draw the player
		if (lastXDir == 2) {
			// Swinging the pick
			if (tweak != 0) {
				switch (animateAction) {
				case 5:
					drawSprite(gl, mPickRight, (mCanvasWidth / 2) + 15, 1,
							(mCanvasHeight / 2) - 10, 1, tweak, 1, 1);
					// Then the player
					drawSprite(gl, mPlayerRNP,mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					break;
				case 6:
					drawSprite(gl, mPickLeft, (mCanvasWidth / 2) - 20, 1,
							(mCanvasHeight / 2) - 10, 1, tweak, 1, 1);
					// Then the player
					drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					break;
				case 7:
					drawSprite(gl, mPickLeft, (mCanvasWidth / 2) - 20, 1,
							(mCanvasHeight / 2) - 5, 1, tweak, 1, 1);
					// Then the player
					drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					break;
				case 8:
					drawSprite(gl, mPickLeft, (mCanvasWidth / 2) - 20, 1,
							(mCanvasHeight / 2) - 15, 1, tweak, 1, 1);
					drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					break;
				}
			} else {
				// The frame index 4 - floor(animating / 13) is 0 while animating is above 52 and 4
				// at rest. An index outside 0 to 4 falls back to a fixed pose.
				try {
					drawSprite(gl, mPlayerL[4 - (int) Math.floor(animating / 13)], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				} catch (ArrayIndexOutOfBoundsException e) {
					drawSprite(gl, mPlayerL[4], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				}
				// The drill is drawn at half size and rotated toward the dig: 0 for right, 180 for
				// left, 90 for up and -90 for down.
				if (pickMode == PICKMODE_DRILL && animating != 0) {
					switch (animateAction) {
					case 5:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) + 15, 1,
								(mCanvasHeight / 2) - 10, 1, 0, 0.5f, 0.5f);
						break;
					case 6:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) - 20, 1,
								(mCanvasHeight / 2) - 10, 1, 180, 0.5f, 0.5f);
						break;
					case 7:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) - 15, 1,
								(mCanvasHeight / 2) - 5, 1, 90, 0.5f, 0.5f);
						break;
					case 8:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) - 15, 1,
								(mCanvasHeight / 2) - 15, 1, -90, 0.5f, 0.5f);
						break;
					}
				}

			}

		} else {
			if (tweak != 0) {
				switch (animateAction) {
				case 5:
					drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					// Then the pick
					drawSprite(gl, mPickRight, (mCanvasWidth / 2) + 15, 1,
							(mCanvasHeight / 2) - 10, 1, tweak, 1, 1);
					break;
				case 6:
					drawSprite(gl, mPlayerLNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					drawSprite(gl, mPickLeft, (mCanvasWidth / 2) - 20, 1,
							(mCanvasHeight / 2) - 10, 1, tweak, 1, 1);
					break;
				case 7:
					drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					drawSprite(gl, mPickRight, (mCanvasWidth / 2) + 15, 1,
							(mCanvasHeight / 2) - 5, 1, tweak, 1, 1);
					break;
				case 8:
					drawSprite(gl, mPlayerRNP, mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
					drawSprite(gl, mPickRight, (mCanvasWidth / 2) + 15, 1,
							(mCanvasHeight / 2) - 15, 1, tweak, 1, 1);
					break;
				}
			} else {
				try {
					drawSprite(gl, mPlayerR[4 - (int) Math.floor(animating / 13)], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				} catch (ArrayIndexOutOfBoundsException e) {
					drawSprite(gl, mPlayerR[0], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				}

				if (pickMode == PICKMODE_DRILL && animating != 0) {
					switch (animateAction) {
					case 5:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) + 15, 1,
								(mCanvasHeight / 2) - 10, 1, 0, 0.5f, 0.5f);
						break;
					case 6:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) - 20, 1,
								(mCanvasHeight / 2) - 10, 1, 180, 0.5f, 0.5f);
						break;
					case 7:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) + 15, 1,
								(mCanvasHeight / 2) - 5, 1, 90, 0.5f, 0.5f);
						break;
					case 8:
						drawSprite(gl, mDrill, (mCanvasWidth / 2) + 15, 1,
								(mCanvasHeight / 2) - 15, 1, -90, 0.5f, 0.5f);
						break;
					}
				}
			}

		}

		// This pass covers the player with solid tiles, ores, walkways and the tunnel edges, then
		// with crack overlays for levels 1 to 3. Its columns stop 5 to the left, one fewer than
		// the back pass.
		ycc = 0;

		// Foreground tiles and cracks next
		for (int y = playerCorseY - 2; y <= playerCorseY + 3; y++) {
			int xcc = 10;
			ycc++;
			if (y >= grid.length || y < 0)
				continue;
			for (int x = playerCorseX + 5; x >= playerCorseX - 5; x--) {
				xcc--;
				if (x >= grid[y].length || x < 0)
					continue;

				GLSprite et = null;
				switch (grid[y][x].getSprite()) {
				case 4:
					drawSprite(gl, mTunnelMiddle, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					break;
				case 8:
					drawSprite(gl, mTunnelUp, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					break;
				case 10:
					drawSprite(gl, mTunnelDown, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					break;
				case 15:
					et = mDirt;
					break;
				case 20:
					et = mRock;
					break;
				case 25:
					et = mDirt2;
					break;
				case 26:
					et = mDirt3;
					break;
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				case 52:
					et = oreSprite[grid[y][x].getSprite()];
					break;
				case 50:
					et = mBigGem;
					break;
				case 56:
					et = mWalkway;
					break;
				default:
					break;
				}
				if (et != null)
					drawSprite(gl, et, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift
									+ grid[y][x].getOffset(), 2, 0, 1, 1);

				// hasCracks returns the crack level to draw; 0 and any other value draw nothing.
				switch (grid[y][x].hasCracks()) {
				case 1:
					drawSprite(gl, mCracksSmall, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					break;
				case 2:
					drawSprite(gl, mCracksMedium, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					break;
				case 3:
					drawSprite(gl, mCracksLarge, -48 + xcc * 64 + xShift, 0,
							mCanvasHeight - ycc * 64 + yShift, 2, 0, 1, 1);
					break;
				default:
					break;
				}
			}
		}

		if (torchPulser < 4 && !debug)
			drawSprite(gl, mTorch, (mCanvasWidth / 2),
					1,
					(mCanvasHeight / 2) - 12,
					1, 0,
					torchPulser, torchPulser);
		
		// The cage is drawn over the player while riding, the turbo cage on upgraded lifts.
		if (onLift) {
			if (turboLift)
				drawSprite(gl, mLiftCageUpgrade, (mCanvasWidth / 2), 1,
						(mCanvasHeight / 2), 1,
						0, 1, 1);
			else
				drawSprite(gl, mLiftCage, (mCanvasWidth / 2), 1,
						(mCanvasHeight / 2), 1,
						0, 1, 1);
		}
		// The pulsing icon shows when the player stands right of the shop, or on the camp in
		// standard games.
		if ((playerCorseX > 1 && grid[playerCorseY][playerCorseX - 1].getType() == 5)
				|| grid[playerCorseY][playerCorseX].getType() == 4) {
			
			if (grid[playerCorseY][playerCorseX].getType() == 4){
				
				// In the tutorial, explain saving once
				if (tutorial && !haveShownSaveMessage && knapSack.getCash()>0){
					showBubble(getResources().getStringArray(R.array.tutorial_save), INPUT_MODE_NORMAL);
					haveShownSaveMessage = true;
				}
				// Refill the stamina at the camp
				staminaTarget = knapSack.getMax_stamina();
				// This is set again on every frame spent on the camp, so resting tops stamina up
				// at 0.2 per ms through updatePhysics.
				loadstamina = true;
				
			} 
			if (gameSettings.getMode()==GameSettings.AIM_STANDARD || grid[playerCorseY][playerCorseX-1].getType() == 5)
				drawSprite(gl, mShopIcon, mCanvasWidth / 2, 1,
					(mCanvasHeight / 2) + 80, 1,
					0, buttonPulser, buttonPulser);
		}
		// The save is spread over two frames so the saving sprite reaches the screen before
		// saveGame runs.
		if (inputMode == INPUT_MODE_READY_TO_SAVE){
			drawSprite(gl, mSaving, mCanvasWidth / 2, 1,
					(mCanvasHeight / 2), 1, 0,
					1,1);
			// Save on the next frame, once the saving sprite is shown
			inputMode = INPUT_MODE_SAVING;
		} else if (inputMode == INPUT_MODE_SAVING){
			saveGame();
		} else if (inputMode == INPUT_MODE_SHOP || inputMode == INPUT_MODE_BUBBLE_SHOP)

		{
			drawUi(gl);
			// Shop parts move down by bubbleSlide x 2, so the hidden value 201 puts them 402 units
			// off screen and 0 puts them in place. Text positions add the same amount because
			// drawString's y runs downward.
			drawSprite(gl, mMenuBg,0,
					0,0 - bubbleSlide * 2,
					2, 0, 1, 1);
			drawSprite(gl, knapSack.SHOP_ITEMS[shopIndex].getImage(),
					138,  1, 215 - bubbleSlide * 2, 1, 0, 1, 1);
			drawString(gl, 304, 147 + bubbleSlide * 2, knapSack.SHOP_ITEMS[shopIndex]
					.getShopText(), true, 0.7f);

			if (downButton == BUTTON_MAIN && downTimer > 0) {
				drawSprite(gl, mPurchaseOn, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);
			} else
				drawSprite(gl, mPurchaseOff, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);

			if (shopIndex > 0) {
				if (downButton == BUTTON_LEFT && downTimer > 0) {
					drawSprite(gl, mMenuLeftOn, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
				} else
					drawSprite(gl, mMenuLeftOff, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
			}

			if (shopIndex < knapSack.SHOP_ITEMS.length - 1) {
				if (downButton == BUTTON_RIGHT && downTimer > 0) {
					drawSprite(gl, mMenuRightOn, 440, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
				} else {
					drawSprite(gl, mMenuRightOff,
							440, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1,
							0, 1, 1);
				}
			}
			
			drawSprite(gl, mMenuBack, 40, 1, 40 - bubbleSlide * 2, 1, 0, 1,
					1);

            if (knapSack.SHOP_ITEMS[shopIndex].getCost()!=-1)
			    drawString(gl, 303, 90 + bubbleSlide * 2,
					"$" + knapSack.SHOP_ITEMS[shopIndex].getCost(), true, 1);

			drawString(gl, 350, 308 + bubbleSlide * 2, "$" + knapSack.getCash(),
					false, 1);
			
			// Tell the player how much of this item they already own
			if (!knapSack.SHOP_ITEMS[shopIndex].isStageType()){
				// Count items show how many are held, looked up through getBagIndexForShopItem;
				// staged items are skipped because that lookup would report the supports slot.
				drawString(gl, 244, 197 + bubbleSlide * 2, "(you currently own "+
					knapSack.BAG_ITEMS[getBagIndexForShopItem(shopIndex)].getNumber()+")",  true, 0.6f);
				
			}
			if (inputMode == INPUT_MODE_BUBBLE_SHOP) {
				drawBubble(gl);
			}

			// Shop messages keep their own centring flag; the backpack and mine screens always
			// centre theirs.
			if (textLife>0){
				gl.glColor4f(1f, 1f, 1f, textLife/1000f);
				drawString(gl, textX, textY, text, textCentre, textSize);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
			
		} else if (inputMode == INPUT_MODE_BACKPACK || inputMode == INPUT_MODE_BUBBLE_BACKPACK) {

			drawUi(gl);

			if (textLife>0){
				gl.glColor4f(1f, 1f, 1f, textLife/1000f);
				drawString(gl, textX, textY, text, true, textSize);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}

			drawSprite(gl, mMenuBg, 0,
					0,0 - bubbleSlide * 2,
					2, 0, 1, 1);
			drawSprite(gl, knapSack.BAG_ITEMS[bagIndex].getImage(), 138, 1,
					215 - bubbleSlide * 2, 1, 0, 1, 1);
			drawString(gl, 304, 147 + bubbleSlide * 2, knapSack.BAG_ITEMS[bagIndex]
					.getBagText(), true, 0.8f);

			if (bagIndex > 0) {
				if (downButton == BUTTON_LEFT && downTimer > 0) {
					drawSprite(gl, mMenuLeftOn, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
				} else
					drawSprite(gl, mMenuLeftOff, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
			}

			if (bagIndex < knapSack.BAG_ITEMS.length - 1) {
                if (downButton == BUTTON_RIGHT && downTimer > 0) {
                    drawSprite(gl, mMenuRightOn,
                            440, 1,
                            (mCanvasHeight / 2) - bubbleSlide * 2, 1,
                            0, 1, 1);
                } else {
                    drawSprite(gl, mMenuRightOff,
                            440, 1,
                            (mCanvasHeight / 2) - bubbleSlide * 2, 1,
                            0, 1, 1);
                }
			}

			drawSprite(gl, mMenuBack, 40, 1, 40 - bubbleSlide * 2, 1, 0, 1,
					1);
			if (downButton == BUTTON_MAIN && downTimer > 0) {
				drawSprite(gl, mUseOn, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);
			} else
				drawSprite(gl, mUseOff, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);

			drawString(gl, 303, 90 + bubbleSlide * 2,
					"" + knapSack.BAG_ITEMS[bagIndex].getNumber(), false, 1);

			if (inputMode == INPUT_MODE_BUBBLE_BACKPACK) {
				drawBubble(gl);
			}
		} else if (inputMode == INPUT_MODE_QUIT) {

			// The dimmed backdrop is the oversized torch sprite at alpha 0.75 - 0.00375 x
			// bubbleSlide: 0.75 with the panel in place and about 0 at 200.
			gl.glColor4f(1f, 1f, 1f, 0.75f - 0.00375f * bubbleSlide);
			drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
					mCanvasHeight + 50, 2, 0, 4,
					4);
			gl.glColor4f(1f, 1f, 1f, 1f);
			
			drawUi(gl);

			drawSprite(gl, mBubble, -15, 0, 70 - bubbleSlide,
					2, 0, 1, 1.3f);
			drawSprite(gl, mQuit, 25, 0, 20 - bubbleSlide, 2, 0, 1,
					1);
			drawSprite(gl, mCancel, mCanvasWidth - 25, 2, 20 - bubbleSlide,
					2, 0, 1, 1);
			
			drawString(gl, 55, 190 + bubbleSlide,
					getContext().getString(R.string.surequit), false, 0.7f, true);
			
		}else if (inputMode == INPUT_MODE_CAMP) {

			gl.glColor4f(1f, 1f, 1f, 0.75f - 0.00375f * bubbleSlide);
			drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
					mCanvasHeight + 50, 2, 0, 4,
					4);
			gl.glColor4f(1f, 1f, 1f, 1f);
			
			drawUi(gl);

			drawSprite(gl, mBubble, -15, 0, 70 - bubbleSlide,
					2, 0, 1, 1.3f);
			drawSprite(gl, mSave, 25, 0, 20 - bubbleSlide, 2, 0, 1,
					1);
			drawSprite(gl, mCancel, mCanvasWidth - 25, 2, 20 - bubbleSlide,
					2, 0, 1, 1);
			
			drawString(gl, 55, 190 + bubbleSlide,
					getContext().getString(R.string.suresave), false, 0.7f, true);
			
		} else if (inputMode == INPUT_MODE_TUTORIAL) {

			gl.glColor4f(1f, 1f, 1f, 0.75f - 0.00375f * bubbleSlide);
			drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
					mCanvasHeight + 50, 2, 0, 4,
					4);
			gl.glColor4f(1f, 1f, 1f, 1f);
			
			drawUi(gl);

			drawSprite(gl, mBubble, -15, 0, 70 - bubbleSlide,
					2, 0, 1, 1.3f);
			drawSprite(gl, mYes, 25, 0, 20 - bubbleSlide, 2, 0, 1,
					1);
			drawSprite(gl, mNo, mCanvasWidth - 25, 2, 20 - bubbleSlide,
					2, 0, 1, 1);
			
			drawString(gl, 55, 190 + bubbleSlide,
					getContext().getString(R.string.enable_tutorial), false, 0.7f, true);
			
		} else if (inputMode == INPUT_MODE_BUBBLE
				|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT || inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
			if (inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
				gl.glColor4f(1f, 1f, 1f, 0.75f - 0.00375f * bubbleSlide);
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
			drawUi(gl);
			drawBubble(gl);

		} else {
			drawUi(gl);
			if (textLife>0){
				gl.glColor4f(1f, 1f, 1f, textLife/1000f);
				drawString(gl, textX, textY, text, true, textSize);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
			if (inputMode == INPUT_MODE_DEATH || inputMode == INPUT_MODE_TELEPORT_SURFACE) {
				// Fade out, then back in
				animating = 0;
				// The alpha rises 0.0005 per ms to 1 at 2000 ms, when updatePhysics moves the
				// player, then falls back to 0 at 4000 ms.
				if (deathCounter<2000){
					gl.glColor4f(1f, 1f, 1f, 0.0005f * (float) deathCounter);
					drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
					gl.glColor4f(1f, 1f, 1f, 1f);
				} else {
					gl.glColor4f(1f, 1f, 1f, 0.0005f * (float) (2000-(deathCounter-2000)));
					drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
					gl.glColor4f(1f, 1f, 1f, 1f);
				}
			} else if (inputMode == INPUT_MODE_PERMANENT_DEATH) {
				animating = 0;
				// Permanent death only darkens, up to full at 2000 ms.
				gl.glColor4f(1f, 1f, 1f, 0.0005f * (float) deathCounter);
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
				gl.glColor4f(1f, 1f, 1f, 1f);
			} else if (inputMode == INPUT_MODE_FORCE_QUIT_DEATH) {
				gl.glColor4f(1f, 1f, 1f, 0f);
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
			// Bubbles for other screens draw in their own branches above.
			if (bubbleSlide != 201 && bubbleTarget == INPUT_MODE_BUBBLE)
				drawBubble(gl);
		}
		
		// Whole seconds left, truncated, for timed aims.
		if (gameSettings.getAimBronze()>0){
			drawString(gl, 390, 88, new StringBuilder(String.valueOf(getContext().getString(R.string.time))).append(" ").append(timeLeft/1000L)
					.toString(), false, 0.7f,false);
		}

	}

	/**
	 * Maps a shop item's type to the bag slot that holds it.
	 */
	private int getBagIndexForShopItem(int i) {
		int getIndex = 0;
		switch (knapSack.SHOP_ITEMS[i].getType()) {
		case 6:
			getIndex = 2;
			break;
		case 8:
			getIndex = 1;
			break;
		case 9:
			getIndex = 3;
			break;
		case 10:
			getIndex = 0;
			break;
		case 12:
			getIndex = 4;
			break;
		case 13:
			getIndex = 5;
			break;
		case 14:
			getIndex = 7;
			break;
		case 16:
			getIndex = 8;
			break;
		case 17:
			getIndex = 9;
			break;
		case 18:
			getIndex = 10;
			break;
		// Any other type, including every staged upgrade, gives slot 0, the supports slot;
		// drawFrame asks only about count items.
		default:
			getIndex = 0;
			break;
		}
		return getIndex;
	}

	/*
	 * draws the sliding message bubble with the darkened torch overlay
	 */
	private void drawBubble(GL10 gl) {
		// Same dimming as the other panels: alpha 0.75 fully in, about 0 when hidden.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.75f - (0.00375f * bubbleSlide));
		drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2,
				0.0f, 4.0f, 4.0f);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		// The text and ore picture move by bubbleSlide from their resting positions, so at 201
		// they are off screen.
		drawSprite(gl, mBubble, -15, 0, 20 - bubbleSlide, 2, 0.0f, 1.0f, 1.0f);
		// show the ore next to the text unless there is none to show
		if (bubbleOre != 0 && bubbleOre != 50 && bubbleOre != 51) {
			drawSprite(gl, oreSprite[bubbleOre], 65, 0, 75 - bubbleSlide, 2, 0.0f, 1.0f, 1.0f);
			drawString(gl, 140f, 200f + bubbleSlide, showBubbleText[showBubblePosition], false, 0.7f, true);
		} else {
			drawString(gl, 55f, 190f + bubbleSlide, showBubbleText[showBubblePosition], false, 0.7f, true);
		}
		// The arrow marks the bottom-right zone, where input 10 pages forward or closes.
		drawSprite(gl, mMenuRightOff, 400, 0,  40 - bubbleSlide, 2, 0.0f, 1.0f, 1.0f);
	}

	/*
	 * this method creates the graphics for the heads up display
	 */
	private void drawUi(GL10 gl) {
		// Each HUD part is offset by 201 - bubbleSlide, so it is in place only while no panel is
		// out (201) and slides away as a panel comes in.
		drawSprite(gl, mUi, 0, 0, mCanvasHeight + (201 - bubbleSlide), 3, 0.0f,
				1.0f, 1.0f);

		// this part deals with the green - red transition
		// for the stamina bar
		float greenAmount = 0;
		float yellowAmount = 0;

		// The fraction of stamina left both tints the bar and sets its width: full is green, empty
		// red, and half gives (0.5, 0.5, 0).
		greenAmount = (1 / (float) knapSack.getMax_stamina()) * stamina;

		yellowAmount = greenAmount;

		gl.glColor4f(1 - yellowAmount, greenAmount, 0, 1.0f);

		// when stamina is low the bar blinks with the button pulser
		if (stamina > knapSack.getMax_stamina() / 5 || buttonPulserUp) {
			// Below a fifth of the maximum, the bar is drawn only while buttonPulserUp is true, so
			// it blinks.
			drawSprite(gl, mStaminaBar, 37, 0, mCanvasHeight - 26
					+ (201 - bubbleSlide), 2, 0.0f, stamina
					/ knapSack.getMax_stamina(), 1.0f, true);
		}

		// this draws the UI over the top

		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		drawSprite(gl, mMenuBL, 0, 0, 0 - (201 - bubbleSlide), 2, 0.0f, 1.0f,
				1.0f);
		drawSprite(gl, mMenuBR, 352, 0, 0 - (201 - bubbleSlide), 2, 0.0f, 1.0f,
				1.0f);

		switch (pickMode) {
		case 1:
			drawSprite(gl, mPickaxe, 406, 0, 5 - (201 - bubbleSlide), 2, 0.0f,
					1.0f, 1.0f);
			break;
		case 2:
			drawSprite(gl, mNoPickaxe, 406, 0, 5 - (201 - bubbleSlide), 2,
					0.0f, 1.0f, 1.0f);
			break;
		case 3:
			drawSprite(gl, mDrill, 406, 0, 5 - (201 - bubbleSlide), 2, 0.0f,
					1.0f, 1.0f);
			break;
		default:
			break;
		}

		// Free bag space at the top and cash at the bottom move with the same HUD offset.
		drawString(gl, 75f, 310f + (201 - bubbleSlide), "" + knapSack.getFreeSpace(), false,1.0f);
		drawString(gl, 270f, 28f - (201 - bubbleSlide), knapSack.getCash() + "", false, 1.0f);
	}

	/**
	 * Turns touches into input codes for updatePhysics. Long-press timing starts on a touch-down
	 * outside the map when the player owns a saw or stands on a sign. Taps are read on release,
	 * but on the map every event is read, so holding or dragging keeps panning. The bottom-left
	 * zone is 9, bottom-right 10 and top-right 11; elsewhere the stronger axis from the centre
	 * picks a direction.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent msg) {

		long time_now = System.currentTimeMillis();

		// start timing a possible long press
		if (inputMode != INPUT_MODE_MAP
				&& msg.getAction() == MotionEvent.ACTION_DOWN
				&& (knapSack.hasSaw() == true || grid[playerCorseY][playerCorseX]
						.getType() == 19)) {
			longpresstimer = time_now;
		} else if (msg.getAction() == MotionEvent.ACTION_UP) {
			longpresstimer = -1;
		}

		if (inputMode == INPUT_MODE_MAP
				|| msg.getAction() == MotionEvent.ACTION_UP) {
			doubleTap = 0;

			// Distance from the centre on each axis; the larger one decides between horizontal and
			// vertical. For example, a tap 100 px right and 40 px above centre is a move right.
			float scrollXChance = Math.abs((width / 2) - msg.getX());
			float scrollYChance = Math.abs((height / 2) - msg.getY());

			// Two-button panels answer only in the lower half: right gives 1 and left gives 2.
			if (inputMode == INPUT_MODE_TUTORIAL
					|| inputMode == INPUT_MODE_CAMP
					|| inputMode == INPUT_MODE_QUIT) {
				// only the lower half of the screen answers, left or right
				if (msg.getY() > height / 2) {
					if (msg.getX() > width / 2)
						input = 1;
					else
						input = 2;
				}

			} else if (inputMode == INPUT_MODE_MAP
					|| inputMode == INPUT_MODE_BUBBLE) {
				// While the map zooms back, touches are ignored. On the map, 9 waits for the
				// release so that a drag passing the corner does not close it.
				if (inputMode == INPUT_MODE_MAP && !zoomIn) {
					return true;
				}
				if (msg.getX() < width * 0.2
						&& msg.getY() > height * 0.75) {
					if (inputMode != INPUT_MODE_MAP || msg.getAction() == MotionEvent.ACTION_UP) {
						input = 9;
					}
				} else if (msg.getX() > width * 0.8
						&& msg.getY() > height * 0.75) {
					input = 10;
				} else if (msg.getX() > width * 0.8
						&& msg.getY() < height * 0.25) {
					input = 11;
				} else if (scrollXChance > scrollYChance) {
					if (msg.getX() > width / 2)
						input = 1;
					else
						input = 2;
				} else {
					if (msg.getY() > height / 2)
						input = 4;
					else
						input = 3;
				}

			} else if (inputMode == INPUT_MODE_SHOP
					|| inputMode == INPUT_MODE_BACKPACK) {

				if (msg.getX() < width * 0.2
						&& msg.getY() > height * 0.75) {
					input = 9;
				} else if (msg.getX() > width * 0.8
						&& msg.getY() > height * 0.75) {
					input = 10;
				} else if (msg.getX() > width * 0.8
						&& msg.getY() < height * 0.25) {
					input = 11;
				} else if (msg.getX() > width * 0.75) {
					input = 1;
				} else if (msg.getX() < width * 0.25) {
					input = 2;
				} else if (msg.getY() > height / 2) {
					input = 4;
				} else {
					input = 3;
				}

			} else {
				// A release that ended a long press is skipped once. Otherwise each direction
				// walks when the tile is walkable and digs when it is not. An upward tap also
				// moves toward a type 10 tile above instead of digging it.
				if (havelongpressed == false) {

					if (msg.getX() < width * 0.2
							&& msg.getY() > height * 0.75) {
						input = 9;
					} else if (msg.getX() > width * 0.8
							&& msg.getY() > height * 0.75) {
						input = 10;
					} else if (msg.getX() > width * 0.8
							&& msg.getY() < height * 0.25) {
						input = 11;
					} else {
						if (scrollXChance > scrollYChance) {
							// scrolling left or right
							if (msg.getX() > width / 2) {
								if (isWalkable(playerCorseX + 1,
										playerCorseY)) {
									input = 1;
								} else {
									input = 5;
								}
							} else {
								if (isWalkable(playerCorseX - 1,
										playerCorseY)) {
									input = 2;
								} else {
									input = 6;
								}
							}
						} else {
							// scrolling up or down
							if (msg.getY() > height / 2) {
								if (isWalkable(playerCorseX, playerCorseY
										+ 1)) {
									input = 4;
								} else {
									input = 8;
								}
							} else {
								// A second upward tap within 300 ms of an up move asks for a
								// ladder instead of moving.
								if ((time_now - lastClicked) < 300
										&& lastDir == 3) {
									doubleTap = 3;
								} else if (isWalkable(playerCorseX,
										playerCorseY - 1)
										|| grid[playerCorseY - 1][playerCorseX]
												.getType() == 10) {
									input = 3;
								} else {
									input = 7; // if a rock is in the way
								}
							}
						}
					}
				}
				havelongpressed = false;
			}

			// Recorded on release and on every map event, for the double-tap timing.
			lastClicked = time_now;
		}
		return true;
	}

	public void setSound(boolean hasSound) {
		soundEnabled = hasSound;
	}

	/**
	 * Only asks the activity to finish; the caller's frame continues.
	 */
	private void finishUp() {
		mParent.finish();
	}

	public void togglepause() {

	}

	public void setVibrator(Vibrator mVibrator) {
		vibrator = mVibrator;
	}

	/**
	 * Stores the aim; a null aim becomes a default GameSettings, so later reads never see null. A
	 * real aim starts the timer at getAimBronze seconds in ms and applies its condition to the
	 * current knapsack: collect target type, 5500 starting cash or +0.2 torch. If doStart then
	 * loads a save, the saved knapsack replaces this one and these changes with it.
	 */
	public void setAim(GameSettings aim) {
		gameSettings = aim;
		if (aim == null) {
			gameSettings = new GameSettings(-1, "", 1, 0, 0, 0, "", 0, 0, 0);
		} else {
			timeLeft = aim.getAimBronze() * 1000;

			if (aim.getMode() == GameSettings.AIM_SPEED_COLLECT_ITEM) {
				knapSack.setTargetType(aim.getTargetType());
			}

			if (aim.getCondition() == GameSettings.CONDITION_CASH_START) {
				knapSack.addCash(5500);
			}

			if (aim.getCondition() == GameSettings.CONDITION_BIG_GEM) {
				knapSack.setMaxTorchPulser(knapSack.getMaxTorchPulser() + 0.2f);
			}

		}
	}

	/**
	 * -1 means no slot: doStart then starts a fresh game and saveGame does nothing.
	 */
	public void setSaveSlot(int saveSlot) {
		this.saveSlot = saveSlot;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Records the choice in the knapsack and, when true, points every player frame at the cow
	 * sprites. Before init those sprites are still null, and setupSprites applies the cow again
	 * from the knapsack.
	 */
	public void setUseCow(boolean useCow) {
		if (knapSack != null)
			knapSack.setUseCow(useCow);

		if (useCow) {
			mPlayerL = new GLSprite[5];
			mPlayerL[0] = mCowL;
			mPlayerL[1] = mCowL;
			mPlayerL[2] = mCowL;
			mPlayerL[3] = mCowL;
			mPlayerL[4] = mCowL;
			mPlayerLNP = mCowL;

			mPlayerR = new GLSprite[5];
			mPlayerR[0] = mCowR;
			mPlayerR[1] = mCowR;
			mPlayerR[2] = mCowR;
			mPlayerR[3] = mCowR;
			mPlayerR[4] = mCowR;
			mPlayerRNP = mCowR;
		}

	}

	/**
	 * Keys set input the same way touches do. Back closes the shop, bag or map (9) or opens the
	 * quit panel. Directions walk or dig depending on the target tile, and centre places a ladder.
	 * Returns true for every key it handles.
	 */
	public boolean onKeyDown(int keyCode) {

		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inputMode == INPUT_MODE_SHOP
					|| inputMode == INPUT_MODE_BACKPACK
					|| inputMode == INPUT_MODE_MAP) {
				input = 9;
			} else if (inputMode != INPUT_MODE_QUIT) {
				bringInBubble(INPUT_MODE_QUIT);
				inputMode = INPUT_MODE_QUIT;
			}

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			// On the map, directions always pan instead of digging.
			if (inputMode != INPUT_MODE_MAP
					&& isWalkable(playerCorseX, playerCorseY + 1) != true) {
				input = 8;
			} else {
				input = 4;
			}

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			if (inputMode != INPUT_MODE_MAP
					&& isWalkable(playerCorseX, playerCorseY - 1) != true) {
				input = 7; // if a rock is in the way
			} else {
				input = 3;
			}

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			addLadder(false);
			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			// In the bag, left and right stay plain moves so they page through items instead of
			// becoming digs.
			if (inputMode != INPUT_MODE_MAP
					&& inputMode != INPUT_MODE_BACKPACK
					&& isWalkable(playerCorseX - 1, playerCorseY) != true) {
				input = 6;

			} else {
				input = 2;
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			if (inputMode != INPUT_MODE_MAP
					&& inputMode != INPUT_MODE_BACKPACK
					&& isWalkable(playerCorseX + 1, playerCorseY) != true) {
				input = 5;
			} else {
				input = 1;

			}
			handled = true;
		}

		return handled;
	}

	/**
	 * Marks the game running and rebuilds the sounds; unlike unpause it leaves the frame clock as
	 * it was.
	 */
	public void resume() {

		mMode = STATE_RUNNING;
		initSounds();
	}

	/**
	 * Controller actions 1 to 4 are up, down, left and right. On the mine or map screen they set
	 * keepGoing so the direction repeats until release; elsewhere they act as one d-pad key, and 4
	 * pages a bubble. 5 starts timing a press, 6 sends 9, 7 opens or closes the map, and 8 opens
	 * or cancels the quit panel.
	 */
	@Override
	public void buttonPressed(ButtonEvent e) {
		switch (e.getButtonGameAction()) {
		case 1:
			if (inputMode != INPUT_MODE_NORMAL && inputMode != INPUT_MODE_MAP) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
			} else {
				haveWalked = false;
				keepGoing = 3;
			}
			break;
		case 2:
			if (inputMode != INPUT_MODE_NORMAL && inputMode != INPUT_MODE_MAP) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
			} else {
				keepGoing = 4;
				haveWalked = false;
			}
			break;
		case 3:
			if (inputMode != INPUT_MODE_NORMAL && inputMode != INPUT_MODE_MAP) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
			} else {
				haveWalked = false;
				keepGoing = 2;
			}
			break;
		case 4:
			if (inputMode == INPUT_MODE_BUBBLE
					|| inputMode == INPUT_MODE_BUBBLE_SHOP
					|| inputMode == INPUT_MODE_BUBBLE_BACKPACK
					|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT
					|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
				input = 10;
			} else if (inputMode != INPUT_MODE_NORMAL && inputMode != INPUT_MODE_MAP) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
			} else {
				keepGoing = 1;
				haveWalked = false;
			}
			break;
		case 5:
			// timed so that a short press can be told apart on release
			joystickPressTimer = System.currentTimeMillis();
			// Read by updatePhysics for the long-press removal and by buttonReleased to tell a
			// click from a hold.
			break;
		case 6:
			input = 9;
			break;
		case 7:
			if (inputMode == INPUT_MODE_MAP) {
				input = 9;
			} else if (inputMode == INPUT_MODE_NORMAL) {
				input = 11;
			}
			break;
		case 8:
			if (inputMode == INPUT_MODE_QUIT) {
				input = 1;
			} else if (inputMode == INPUT_MODE_NORMAL) {
				bringInBubble(INPUT_MODE_QUIT);
				inputMode = INPUT_MODE_QUIT;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any release stops the repeating direction. A button 5 release within 700 ms is a click: a
	 * ladder on the mine screen, buy or use in the shop and bag, the next page in a bubble, and 2
	 * (quit or save) on the quit and camp panels.
	 */
	@Override
	public void buttonReleased(ButtonEvent e) {
		keepGoing = -1;

		switch (e.getButtonGameAction()) {
		case 5:
			long nowBack = System.currentTimeMillis();
			// only a short press counts as a click
			if ((nowBack - joystickPressTimer) < 700) {
				// A click can set several of these in turn, because addLadder itself sets input to
				// 3 before the mode checks below.
				if (inputMode == INPUT_MODE_NORMAL) {
					addLadder(false);
				}
				if (inputMode == INPUT_MODE_BACKPACK
						|| inputMode == INPUT_MODE_SHOP) {
					input = 4;
				}
				if (inputMode == INPUT_MODE_BUBBLE
						|| inputMode == INPUT_MODE_BUBBLE_SHOP
						|| inputMode == INPUT_MODE_BUBBLE_BACKPACK
						|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT
						|| inputMode == INPUT_MODE_BUBBLE_FORCE_QUIT_DEATH) {
					input = 10;
				}
				if (inputMode == INPUT_MODE_CAMP
						|| inputMode == INPUT_MODE_QUIT) {
					input = 2;
				}
			}
			joystickPressTimer = 0;
			break;
		default:
			break;
		}
	}

}
