package au.com.norlenex.mine;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import au.com.norlenex.mine.filesystem.FileAdaptor;
import au.com.norlenex.mine.filesystem.SaveGame;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.framework.GLSprite;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;
import com.ixrilia.zc.event.IButtonListener;
import java.util.HashMap;

public class MineCore extends AndroidGLGame implements IButtonListener {
	private static final int STATE_PAUSE = 2;
	private static final int STATE_RUNNING = 4;

	public static final int SOUND_DRIP = 1;
	public static final int SOUND_DRIP2 = 2;
	public static final int SOUND_BUY = 3;
	public static final int SOUND_PICKAXE = 4;
	public static final int SOUND_PICKAXE2 = 5;
	public static final int SOUND_LIFT = 6;
	/**
	 * This shares key 6 with SOUND_LIFT, so it plays the lift sample; initSounds loads nothing
	 * separate for it.
	 */
	public static final int SOUND_TURBO_LIFT = 6;
	public static final int SOUND_TURN = 7;
	public static final int SOUND_DRILL = 8;
	public static final int SOUND_SONAR = 9;
	public static final int SOUND_HAMMER = 10;
	public static final int SOUND_CRASH = 11;
	public static final int SOUND_SAW = 12;
	/**
	 * The INPUT_MODE_ values 1 to 20 are each used once. A new mode needs an unused number, or two
	 * modes become indistinguishable.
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
	private final static int INPUT_MODE_READY_TO_SAVE = 7;
	private final static int INPUT_MODE_SAVING = 8;
	private final static int INPUT_MODE_SHOP = 2;
	private final static int INPUT_MODE_START_MAP = 20;
	private final static int INPUT_MODE_TELEPORT_SURFACE = 16;

	private final static int INPUT_MODE_TUTORIAL = 6;
	// key names for the state bundle
	private static final String KEY_PLAYER_CORSEX = "playerX";
	private static final String KEY_PLAYER_CORSEY = "playerY";
	private static final String KEY_STAMINA = "stamina";
	private static final String KEY_TUTORIAL = "tutorial";
	private static final String KEY_KNAPSACK = "knapsack";

	private HashMap<Integer, Integer> soundPoolMap;
	private SoundPool soundPool;

	private static final float STAMINA_WALK_UP = 1.5f;
	GameSettings gameSettings;
	// left hand controller buttons
	private static final int BUTTON_MAIN = 3;
	private static final int BUTTON_LEFT = 1;
	private static final int BUTTON_RIGHT = 2;
	
	// hidden corners of mobile devices
	private static final int LEFT_CORNER_PRESS = 9;
	private static final int RIGHT_CORNER_PRESS = 10;
	private static final int RIGHT_UPPER_CORNER_PRESS = 11;
	
	// how long to wait between button repeats
	private static final int BUTTON_DOWN_TIME = 120;
	private Activity mParent;
	// seismic range indicator
	private int seismicRange = 0;
	private float seismicRangeCounter = 0.0f;
	// one of the PICKMODE_ constants
	private int pickMode = 1;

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
	GLSprite[] alphabet;
	GLSprite[] numbers;
	private GLSprite[] oreSprite;
	
	GLSprite mPlayerLNP;
	GLSprite mPlayerRNP;
	
	
	private int bubbleTarget;
	// walking animation frames
	GLSprite[] mPlayerR;
	GLSprite[] mPlayerL;

	private double deathCounter;

	// map zoom scale
	private float mapScale = 1.0f;
	private float mapScaleLimit = 0.25f;

	private boolean tutorial = false; // has the player been through the tutorial?
	// saved location on map
	private int mapX, mapY;
	// actual size not scaled size
	private float mCanvasHeight = 320;
	private float mCanvasWidth = 480;

	// map generation chances, indexed by difficulty
	private final static double CHANCE_OF_ORE[] = { 0.85, 0.88, 0.9, 0.83, 0.9 };
	/**
	 * Indexes follow the DIFFICULTY_ constants: 0 easy, 1 medium, 2 hard, 3 kids, 4 extreme. A new
	 * difficulty value needs an entry in each of these arrays.
	 */
	private final static double CHANCE_OF_SAME[] = { 0.57, 0.59, 0.62, 0.57, 0.62 };
	private final static double CHANCE_OF_ROCK[] = { 0.94, 0.9, 0.87, 1, 0.87 };
	private final static double CHANCE_OF_PIT_AT_THIS_LEVEL[] = { 0.7, 0.6, 0.5, 1, 0.5 };
	private float rotator = 0.0f;

	private long mPausedTime = 0;
	private int shake;
	private boolean soundEnabled = true;
	private int forcedInput;
	private boolean onLift = false;
	/**
	 * This starting value applies only until restoreState overwrites it from the bundle.
	 */
	private float stamina = 400.0f;

	/**
	 * The pool mixes at most 4 streams at once. load is asynchronous, so a play issued before a
	 * sample finishes loading may be silent. This runs from both doStart and restoreState, and
	 * each call builds a new pool and map.
	 */
	private void initSounds() {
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

	public void playSound(int soundID) {
		if (soundEnabled && soundPool != null && soundPoolMap != null) {
			AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

			soundPool.play(soundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
		}
	}

	public MineCore(Activity parent, float canvasWidth, float canvasHeight) {
		super(parent, 40, canvasWidth, canvasHeight);
		// These replace the 480 x 320 defaults with the sizes passed in.
		mCanvasHeight = canvasHeight;
		mCanvasWidth = canvasWidth;
		mParent = parent;

		scrollXOffset = 0;
		scrollYOffset = 0;

		scrollXDir = 0;
		scrollYDir = 0;

	}

	private Vibrator vibrator = null;

	/**
	 * Keys must match saveState. A Bundle lacking them yields 0, false and null, so stamina
	 * becomes 0 and knapSack null. The grid is not in the bundle; when it is null, finishUp runs
	 * before stamina and knapsack are read.
	 */
	public synchronized void restoreState(Bundle savedState) {
		playerCorseX = savedState.getInt(KEY_PLAYER_CORSEX);
		playerCorseY = savedState.getInt(KEY_PLAYER_CORSEY);
		tutorial = savedState.getBoolean(KEY_TUTORIAL);

		if (grid == null) {
			finishUp();
		}
		stamina = savedState.getFloat(KEY_STAMINA);
		knapSack = (KnapSack) savedState.getSerializable(KEY_KNAPSACK);
		initSounds();
	}

	/**
	 * Only position, stamina, tutorial flag and knapsack go into the bundle. Renaming a KEY_
	 * constant stops restoreState from reading bundles written under the old name.
	 */
	public Bundle saveState(Bundle map) {
		map.putInt(KEY_PLAYER_CORSEX, playerCorseX);
		map.putInt(KEY_PLAYER_CORSEY, playerCorseY);
		map.putFloat(KEY_STAMINA, stamina);
		map.putBoolean(KEY_TUTORIAL, tutorial);
		// KnapSack must be Serializable for putSerializable and the cast back in restoreState.
		map.putSerializable(KEY_KNAPSACK, knapSack);
		return map;
	}

	private int difficulty = 1;


	public void doStart() {
		SaveGame save = null;

		// A slot of -1 skips loading, so the branch below builds a fresh map.
		if (saveSlot == -1) {
			// do nothing
		} else {
			save = FileAdaptor.loadSaveFromFile(saveSlot);
		}

		int size = 350;
		if (save != null) {
			// Saves with fewer than 310 rows get a 300 map; everything else, including a new game,
			// gets 350.
			if (save.getGridTypes().length < 310)
				size = 300;
		}

		createMap(size);

		// override the grid with a save game if possible

		if (save != null) {

			difficulty = save.getDifficulty();
			int[][] gt = save.getGridTypes();
			// Rows come first ([y][x]), and every row is assumed to be as wide as row 0. The grid
			// built by createMap must be at least this large.
			for (int y = 0; y < gt.length; y++) {
				for (int x = 0; x < gt[0].length; x++) {
					// Save cells pack three facts into one int: tile type, plus 100 if supported,
					// plus 1000 if discovered. For example, 1103 is a discovered, supported type
					// 3; 1003 is a discovered type 3; 103 is a supported type 3. Types must stay
					// below 100 or they would read as supported.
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
			knapSack = save.getKnapsack();
		} else {
			// In a new game, difficulty keeps whatever value the field already holds; only the
			// save branch assigns it.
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

			if (gameSettings.getCondition() == 6) {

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

				// This runs for k = 18 down to 15, inclusive.
				for (int k = 18; k > 14; k--) {
					grid[7][k].setType(10, grid);
					grid[6][k].setType(10, grid);
					grid[5][k].setType(11, grid);
					grid[4][k].setType(11, grid);
				}

				// This fills column 15 from row 7 to row 19.
				for (int k = 7; k < 20; k++) {
					grid[k][15].setType(10, grid);
				}
			}

			if (gameSettings.getCondition() == 7) {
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

				// This fills rows 5 to 29 across columns 27 to 30.
				for (int k = 5; k < 30; k++) {
					grid[k][27].setType(3, grid);
					grid[k][28].setType(3, grid);
					grid[k][29].setType(3, grid);
					grid[k][30].setType(3, grid);
				}
			}

			if (gameSettings.getCondition() == 2) {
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

			if (gameSettings.getMode() == 1) {
				if (difficulty == DIFFICULTY_EXTREME) {
					// warning for extreme mode
					showBubble(new String[] { "warning, if you die in extreme mode your save game will be deleted! no second chances!",
							"if you run out of stamina or get stuck you can still be rescued from the mine as normal.",
							"...but if you fall too far or get crushed your game will end permanently!" }, INPUT_MODE_NORMAL);
					// This is set after showBubble, so it overrides whatever slide value
					// showBubble leaves.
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

		// These run for loaded saves too, so every start, new or loaded, puts the player at column
		// 18, row 3.
		playerCorseX = 18;
		playerCorseY = 3;
		playerLastX = 0;

		initSounds();

		// start the timer
		mLastTime = System.currentTimeMillis() + 100;
		setState(STATE_RUNNING);
	}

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
	private static final int STAMINA_WALK = 1;
	private static final int STAMINA_DIG = 3;
	private static final int STAMINA_DRILL = 1;

	private static final int PICKMODE_PICKAXE = 1;
	private static final int PICKMODE_NONE = 2;
	private static final int PICKMODE_DRILL = 3;

	private double downTimer = 0;
	private int downButton = 0;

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

	private Tile[][] grid;
	private boolean haveWalked;
	private boolean havelongpressed;
	private int input;
	private long joystickPressTimer;
	private long lastClicked;
	private int lastDir;
	private int lastXDir;
	private long mLastTime;
	private int mMode;
	private double nextDrip;
	private double nextShake;
	private int playerCorseX;
	private int playerCorseY;
	private int playerLastX;
	private int suggestedInput;
	private String text;
	private int textLife;
	private int textX;
	private int textY;
	private long timeLeft;
	private boolean turboLift;
	private float animating = 0.0f;
	private int animateAction = 0;
	private float torchPulser = 4.0f;
	private boolean torchPulserUp = true;
	private float buttonPulser = 1.1f;
	private boolean buttonPulserUp = true;
	/**
	 * 1 is INPUT_MODE_NORMAL.
	 */
	private int inputMode = 1;
	private boolean textToCorner = false;
	private boolean textCentre = true;
	private float textSize = 1.0f;
	private KnapSack knapSack = new KnapSack();
	private int dropDistance = 0;
	private float maxButtonPulser = 1.1f;
	private float minButtonPulser = 1.0f;
	private int shopIndex = 0;
	private int bagIndex = 0;
	private int showBubblePosition = 0;
	/**
	 * doStart sets this to 0 whenever it opens a bubble.
	 */
	private float bubbleSlide = 201.0f;
	private int afterBubbleState = 1;
	private boolean bubbleSlideDown = true;
	private boolean debug = false;
	/**
	 * doStart treats -1 as "no save to load".
	 */
	private int saveSlot = 1;
	private int doubleTap = 0;
	private int bubbleOre = 0;
	private boolean loadstamina = false;
	private float staminaTarget = 0.0f;
	private long longpresstimer = -1;
	private int keepGoing = -1;
	private boolean zoomIn = true;
	float scrollXOffset;
	float scrollYOffset;
	int scrollXDir;
	int scrollYDir;

}
