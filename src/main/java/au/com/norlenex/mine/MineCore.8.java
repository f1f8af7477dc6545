package au.com.norlenex.mine;

import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.framework.GLSprite;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;
import com.ixrilia.zc.event.IButtonListener;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main game view. drawFrame renders either the zoomable map view or the close-up mine view around
 * the player, followed by the overlay for the current inputMode.
 */
public class MineCore extends AndroidGLGame implements IButtonListener {


	GLSprite mPlayerR[];
	GLSprite mPlayerRNP;
	GLSprite mPlayerL[];
	GLSprite mPlayerLNP;

	GLSprite mPickLeft;
	GLSprite mPickRight;
	GLSprite mDrill;

	GLSprite mTurfA;
	GLSprite mTurfB;
	GLSprite mSky;
	GLSprite mCamp;
	GLSprite mTunnelUp;
	GLSprite mTunnelMiddle;
	GLSprite mTunnelDown;
	GLSprite mTunnel;
	GLSprite mDirt;
	GLSprite mDirt2;
	GLSprite mDirt3;
	GLSprite mRock;
	GLSprite mBigGem;
	GLSprite mCracksSmall;
	GLSprite mCracksMedium;
	GLSprite mCracksLarge;
	GLSprite mSupport;
	GLSprite mShop;
	GLSprite mLadder;
	GLSprite mEntrance;
	GLSprite mBeacon;
	GLSprite mWalkway;

	GLSprite mSignUp;
	GLSprite mSignDown;
	GLSprite mSignLeft;
	GLSprite mSignRight;
	GLSprite mSign;

	GLSprite mTorch;
	GLSprite mMenuBack;
	GLSprite mMenuLeftOff;
	GLSprite mMenuLeftOn;
	GLSprite mMenuRightOff;
	GLSprite mMenuRightOn;
	GLSprite mPing;

	GLSprite mMenuBg;
	GLSprite mUseOff;
	GLSprite mUseOn;
	GLSprite mPurchaseOff;
	GLSprite mPurchaseOn;
	GLSprite mBubble;

	GLSprite mShopIcon;
	GLSprite mSaving;

	GLSprite mYes;
	GLSprite mNo;

	GLSprite mLiftBottom;
	GLSprite mLiftTop;
	GLSprite mLiftCage;
	
	GLSprite mLiftShaft;
	GLSprite mLiftCageUpgrade;
	
	GLSprite mSave;
	GLSprite mCancel;
	GLSprite mQuit;

	private float mapScale = 1;
	private boolean tutorial = false;

	private int playerCorseX;
	private int playerCorseY;
	private int playerLastX;
	private int mapX;  // Where on the map are we?
	private int mapY;

	private float mCanvasHeight = 320;
	private float mCanvasWidth = 480;

	private int mMode;

	private Tile grid[][];
	/**
	 * Remaining animation amount. Its meaning depends on animateAction: a screen shift, a pick
	 * angle or a walk frame.
	 */
	private float animating = 0;
	private int shake;

	private int animateAction = 0;

	private int seismicRange = 0;
	private float seismicRangeCounter = 0;

	private int pickMode = 1;

	/**
	 * The torch is drawn only below 4.
	 */
	private float torchPulser = 4;
	private float buttonPulser = 1.1f;

	private double deathCounter;

	private int inputMode = 1;
	private boolean textCentre = true;

	private String text;
	private float textSize = 1f;
	private int textX;
	private int textY;
	private int textLife;

	private KnapSack knapSack = new KnapSack();
	private boolean onLift = false;
	private int shopIndex = 0;
	private int bagIndex = 0;
	/**
	 * 201 is the resting, hidden value of the slide-in panels and bubbles.
	 */
	private float bubbleSlide = 201;
	private int bubbleTarget;

	private int lastXDir;

	private boolean debug = false;

	private GLSprite[] oreSprite;

	private double downTimer = 0;
	private int downButton = 0;
	private boolean haveShownSaveMessage = false;
	GameSettings gameSettings;
	private long timeLeft;
	private boolean turboLift;
	private boolean loadstamina = false;
	private float staminaTarget = 0;

	/**
	 * Draws one frame. Nothing is drawn until the canvas size is known, and nothing while there is
	 * no grid.
	 */
	@Override
	protected void drawFrame(GL10 gl) {

		if (mCanvasHeight == 1 || mMode == 2)
			return;
		if (grid == null)
			return;
		
		float xShift = 0;
		float yShift = 0;
		
		// Random horizontal jitter of up to shake pixels each frame.
		if (shake > 0){
			xShift += Math.random()*shake;
		}
		
		// Angle of the pick swing
		float tweak = 0;
		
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
				// With the pick (pickMode 1), animating becomes a rotation angle. Here animating
				// 10 gives tweak 54. When tweak is exactly 0 the swing branch below is skipped and
				// the normal player sprite is drawn. Other pick modes only jitter the screen by
				// animating%3.
				if (pickMode == 1) tweak = -animating+64;
				else xShift = animating%3;
				break;
			case 6:
				if (pickMode == 1) tweak = animating-64;
				else xShift = animating%3;
				break;
			case 7:
				if (pickMode == 1) tweak = animating;
				else yShift = animating%3;
				break;
			case 8:
				if (pickMode == 1) tweak = animating;
				else yShift = animating%3;
				break;
			}
		}
	

		if (inputMode == 9) { // Map view
			// Black clear, so undiscovered tiles in the map show as black.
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
					// The bound is row 0's length, so every row is taken to be as long as the
					// first.
					if (x >= grid[0].length || x < 0)
						continue;

					GLSprite et = null;

					// Only draw if discovered (the surface rows are always shown)
					if (y > 4 && !grid[y][x].isDiscovered())
						continue;

					// Tile mapX,mapY lands at the canvas centre minus half a tile. Larger y gives
					// a smaller yo, so deeper rows appear lower on screen.
					float xo = (mCanvasWidth / 2) + (x - mapX) * (64 * mapScale)
							+ xShift - 32;
					float yo = (mCanvasHeight / 2) - (y - mapY)
							* (64 * mapScale) + yShift - 32;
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
						// The camp is pulled back by 32*(1-mapScale) so it stays aligned when
						// zoomed out. At mapScale 0.5 that is 16 pixels. The shop below uses 96.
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
					// The main sprite goes last, over any layers drawn in the switch, shifted by
					// the tile's offset.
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
						// The ore sprite is looked up by the tile's sprite code itself, so
						// oreSprite needs at least 53 entries to reach code 52.
						et = oreSprite[grid[y][x].getSprite()];
						break;
					case 50:
						et = mBigGem;
						break;
					default:
						break;
					}
					if (playerCorseX == x && playerCorseY == y) {
						pscrX = xo + 8;
						// Small vertical correction for zoom. At mapScale 0.5 it adds 2.5.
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

			// pscrX stays 0 when the player's tile is outside the drawn area, and then no ping is
			// shown. The ping scale is 0.0004*(seismicRange*500 + counter + 500). For example,
			// range 1 with counter 0 gives 0.4, and range 2 with counter 250 gives 0.7.
			if (seismicRange > 0 && pscrX != 0) {
				float scale = 0.0004f * (seismicRange * 500
						+ seismicRangeCounter + 500);
				drawSprite(gl, mPing, pscrX + 25, 1, pscrY + 25, 1, 0, scale, scale);
			}

			// The torch is shown only while torchPulser is below 4. In the map it grows as the
			// zoom shrinks: mapScale 1 keeps torchPulser as is, while 0.5 multiplies it by 2.5.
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
			// The map view ends the frame here, so none of the close-up layers or dialogs are
			// drawn.
			return;

		}
		
		// Cells off the grid are skipped, so they show this clear colour.
		gl.glClearColor(0.33f, 0.176f, 0.039f, 1); // Brownish
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT); // Clear the screen

		int ycc = 0;

		// Background tiles first
		for (int y = playerCorseY - 2; y <= playerCorseY + 3; y++) {
			int xcc = 10;
			// ycc and xcc advance before the bounds check, so rows and columns off the grid still
			// use up their screen slot and the view does not shift at the map edges.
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
					// When the player rides this lift column, only the top or bottom is drawn
					// here. The cage is drawn later at the screen centre, so it stays with the
					// player.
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
				try {
					// Walk frame index is 4 - floor(animating/13). For example, animating 0 gives
					// frame 4, 13 gives 3 and 52 gives 0. From 65 up the index goes negative and
					// the catch falls back to a fixed frame.
					drawSprite(gl, mPlayerL[4 - (int) Math.floor(animating / 13)], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				} catch (ArrayIndexOutOfBoundsException e) {
					drawSprite(gl, mPlayerL[4], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				}
				if (pickMode == 3 && animating != 0) {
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
					// The right-facing fallback is frame 0, while the left-facing one is frame 4.
					drawSprite(gl, mPlayerR[0], mCanvasWidth / 2, 1,
							(mCanvasHeight / 2) - 7, 1, 0, 1, 1);
				}

				if (pickMode == 3 && animating != 0) {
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

				// Crack overlays 1 to 3 go on top of the tile and ignore the tile offset.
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
		
		// Cage drawn over the player at the screen centre. It pairs with the lift tiles that skip
		// their own cage for the player's column.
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
		if ((playerCorseX > 1 && grid[playerCorseY][playerCorseX - 1].getType() == 5)
				|| grid[playerCorseY][playerCorseX].getType() == 4) {
			
			if (grid[playerCorseY][playerCorseX].getType() == 4){
				
				// In the tutorial, explain saving once
				if (tutorial && !haveShownSaveMessage && knapSack.getCash()>0){
					showBubble(getResources().getStringArray(R.array.tutorial_save), 1);
					haveShownSaveMessage = true;
				}
				// Refill the stamina at the camp
				staminaTarget = knapSack.getMax_stamina();
				loadstamina = true;
				
			} 
			if (gameSettings.getMode()==1 || grid[playerCorseY][playerCorseX-1].getType() == 5)
				drawSprite(gl, mShopIcon, mCanvasWidth / 2, 1,
					(mCanvasHeight / 2) + 80, 1,
					0, buttonPulser, buttonPulser);
		}
		// Modes 7 and 8 form a two-frame sequence: one frame draws the saving sprite, and the save
		// runs on a later frame.
		if (inputMode == 7){
			drawSprite(gl, mSaving, mCanvasWidth / 2, 1,
					(mCanvasHeight / 2), 1, 0,
					1,1);
			// Save on the next frame, once the saving sprite is shown
			inputMode = 8;
		} else if (inputMode == 8){
			saveGame();
		} else if (inputMode == 2 || inputMode == 10)

		{
			drawUi(gl);
			// Each panel element is offset by twice bubbleSlide so the whole panel slides as one.
			// At bubbleSlide 0 it is at rest; at the default of 201 the background sits 402 pixels
			// down, off a 320-high screen.
			drawSprite(gl, mMenuBg,0,
					0,0 - bubbleSlide * 2,
					2, 0, 1, 1);
			drawSprite(gl, knapSack.SHOP_ITEMS[shopIndex].getImage(),
					138,  1, 215 - bubbleSlide * 2, 1, 0, 1, 1);
			drawString(gl, 304, 147 + bubbleSlide * 2, knapSack.SHOP_ITEMS[shopIndex]
					.getShopText(), true, 0.7f);

			// downButton marks the pressed control while downTimer is positive: 1 is left, 2 is
			// right, 3 is the purchase or use button.
			if (downButton == 3 && downTimer > 0) {
				drawSprite(gl, mPurchaseOn, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);
			} else
				drawSprite(gl, mPurchaseOff, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);

			// Arrows are hidden at the first and last item so the index cannot leave the list.
			if (shopIndex > 0) {
				if (downButton == 1 && downTimer > 0) {
					drawSprite(gl, mMenuLeftOn, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
				} else
					drawSprite(gl, mMenuLeftOff, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
			}

			if (shopIndex < knapSack.SHOP_ITEMS.length - 1) {
				if (downButton == 2 && downTimer > 0) {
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

            // A cost of -1 means no price line is shown.
            if (knapSack.SHOP_ITEMS[shopIndex].getCost()!=-1)
			    drawString(gl, 303, 90 + bubbleSlide * 2,
					"$" + knapSack.SHOP_ITEMS[shopIndex].getCost(), true, 1);

			drawString(gl, 350, 308 + bubbleSlide * 2, "$" + knapSack.getCash(),
					false, 1);
			
			// Tell the player how much of this item they already own
			if (!knapSack.SHOP_ITEMS[shopIndex].isStageType()){
				drawString(gl, 244, 197 + bubbleSlide * 2, "(you currently own "+
					knapSack.BAG_ITEMS[getBagIndexForShopItem(shopIndex)].getNumber()+")",  true, 0.6f);
				
			}
			if (inputMode == 10) {
				drawBubble(gl);
			}

			if (textLife>0){
				// Text fades with textLife, for example 500 gives alpha 0.5. The colour is reset
				// afterwards so later sprites are not faded.
				gl.glColor4f(1f, 1f, 1f, textLife/1000f);
				drawString(gl, textX, textY, text, textCentre, textSize);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
			
		} else if (inputMode == 3 || inputMode == 11) {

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
				if (downButton == 1 && downTimer > 0) {
					drawSprite(gl, mMenuLeftOn, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
				} else
					drawSprite(gl, mMenuLeftOff, 40, 1,
							(mCanvasHeight / 2) - bubbleSlide * 2, 1, 0, 1, 1);
			}

			if (bagIndex < knapSack.BAG_ITEMS.length - 1) {
                if (downButton == 2 && downTimer > 0) {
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
			if (downButton == 3 && downTimer > 0) {
				drawSprite(gl, mUseOn, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);
			} else
				drawSprite(gl, mUseOff, mCanvasWidth / 2, 1,
						(mCanvasHeight / 2) - 70 - bubbleSlide * 2, 1, 0, 1,
						1);

			drawString(gl, 303, 90 + bubbleSlide * 2,
					"" + knapSack.BAG_ITEMS[bagIndex].getNumber(), false, 1);

			if (inputMode == 11) {
				drawBubble(gl);
			}
		} else if (inputMode == 13) {

			// Dim overlay tied to the bubble slide. Alpha is 0.75 at bubbleSlide 0 and 0 at 200.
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
			
		}else if (inputMode == 4) {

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
			
		} else if (inputMode == 6) {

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
			
		} else if (inputMode == 5
				|| inputMode == 15 || inputMode == 19) {
			if (inputMode == 19) {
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
			if (inputMode == 12 || inputMode == 16) {
				// Fade out, then back in
				animating = 0;
				// Two-part fade driven by deathCounter. Alpha rises from 0 to 1 over the first
				// 2000, then equals 0.0005*(4000-deathCounter). For example, 3000 gives 0.5 and
				// 4000 gives 0. animating is zeroed so no screen shift is applied meanwhile.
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
			} else if (inputMode == 17) {
				animating = 0;
				gl.glColor4f(1f, 1f, 1f, 0.0005f * (float) deathCounter);
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
				gl.glColor4f(1f, 1f, 1f, 1f);
			} else if (inputMode == 18) {
				gl.glColor4f(1f, 1f, 1f, 0f);
				drawSprite(gl, mTorch, mCanvasWidth + 50, 0,
						mCanvasHeight + 50, 2, 0, 4,
						4);
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
			// The bubble is kept on screen while it is still sliding, and is only dropped once
			// bubbleSlide is back at 201.
			if (bubbleSlide != 201 && bubbleTarget == 5)
				drawBubble(gl);
		}
		
		if (gameSettings.getAimBronze()>0){
			// timeLeft is in milliseconds and is shown as whole seconds, so 65432 shows 65.
			drawString(gl, 390, 88, new StringBuilder(String.valueOf(getContext().getString(R.string.time))).append(" ").append(timeLeft/1000L)
					.toString(), false, 0.7f,false);
		}

	}
}
