package au.com.norlenex.mine;

import android.app.Activity;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.framework.GLSprite;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;

import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.IButtonListener;
import javax.microedition.khronos.opengles.GL10;

public class MineCore extends AndroidGLGame implements IButtonListener {

	GLSprite mStaminaBar;
	GLSprite mBubble;
	GLSprite mUi;
	GLSprite mTorch;
	GLSprite mDrill;
	GLSprite mPickaxe;
	GLSprite mNoPickaxe;
	GLSprite mMenuBL;
	GLSprite mMenuBR;
	GLSprite mMenuRightOff;

	GLSprite mCowL;
	GLSprite mCowR;

	GLSprite[] mPlayerL;
	GLSprite[] mPlayerR;
	GLSprite mPlayerLNP;
	GLSprite mPlayerRNP;

	private GLSprite[] oreSprite;

	private Tile[][] grid;

	private int playerCorseX;
	private int playerCorseY;

	private float mCanvasHeight = 320;
	private float mCanvasWidth = 480;

	private int pickMode = 1;
	private boolean haveWalked;

	private int mMode;

	private boolean buttonPulserUp = true;

	private boolean soundEnabled = true;

	private int inputMode = 1;

	private int lastDir;
	private long lastClicked;

	private KnapSack knapSack = new KnapSack();

	private float stamina = 400;

	private String[] showBubbleText;
	private int showBubblePosition = 0;

	private float bubbleSlide = 201;

	private Vibrator vibrator = null;

	private int difficulty = 1;

	private int saveSlot = 1;

	private int doubleTap = 0;

	private int bubbleOre = 0;

	private long longpresstimer = -1;

	private boolean havelongpressed;

	private int keepGoing = -1;

	GameSettings gameSettings;
	private long timeLeft;

	private boolean zoomIn = true;

	private Activity mParent;

	private int getBagIndexForShopItem(int i) {
		// Maps a shop item's type to its bag slot; unlisted types fall back to slot 0, the same as
		// type 10.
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
		// Alpha fades with the slide: 0.75 - 0.00375 * 200 = 0, so at the resting bubbleSlide of
		// 201 the torch overlay is fully transparent and at 0 it is 0.75.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.75f - (0.00375f * bubbleSlide));
		drawSprite(gl, mTorch, mCanvasWidth + 50, 0, mCanvasHeight + 50, 2,
				0.0f, 4.0f, 4.0f);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		drawSprite(gl, mBubble, -15, 0, 20 - bubbleSlide, 2, 0.0f, 1.0f, 1.0f);
		// show the ore next to the text unless there is none to show
		if (bubbleOre != 0 && bubbleOre != 50 && bubbleOre != 51) {
			drawSprite(gl, oreSprite[bubbleOre], 65, 0, 75 - bubbleSlide, 2, 0.0f, 1.0f, 1.0f);
			drawString(gl, 140f, 200f + bubbleSlide, showBubbleText[showBubblePosition], false, 0.7f, true);
		} else {
			drawString(gl, 55f, 190f + bubbleSlide, showBubbleText[showBubblePosition], false, 0.7f, true);
		}
		drawSprite(gl, mMenuRightOff, 400, 0,  40 - bubbleSlide, 2, 0.0f, 1.0f, 1.0f);
	}

	/*
	 * this method creates the graphics for the heads up display
	 */
	private void drawUi(GL10 gl) {
		// The (201 - bubbleSlide) term is 0 while the bubble is hidden and grows to 201 as it
		// slides in, pushing every HUD piece off screen.
		drawSprite(gl, mUi, 0, 0, mCanvasHeight + (201 - bubbleSlide), 3, 0.0f,
				1.0f, 1.0f);

		// this part deals with the green - red transition
		// for the stamina bar
		float greenAmount = 0;
		float yellowAmount = 0;

		// Fraction of stamina left, e.g. 100 of 400 gives 0.25, coloured (0.75, 0.25, 0); red is
		// always one minus green.
		greenAmount = (1 / (float) knapSack.getMax_stamina()) * stamina;

		yellowAmount = greenAmount;

		gl.glColor4f(1 - yellowAmount, greenAmount, 0, 1.0f);

		// when stamina is low the bar blinks with the button pulser
		if (stamina > knapSack.getMax_stamina() / 5 || buttonPulserUp) {
			// Bar width is scaled by the same fraction, so 200 of 400 draws it half width.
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

		drawString(gl, 75f, 310f + (201 - bubbleSlide), "" + knapSack.getFreeSpace(), false,1.0f);
		drawString(gl, 270f, 28f - (201 - bubbleSlide), knapSack.getCash() + "", false, 1.0f);
	}

	private int input;

	@Override
	public boolean onTouchEvent(MotionEvent msg) {

		long time_now = System.currentTimeMillis();

		// start timing a possible long press
		if (inputMode != 9
				&& msg.getAction() == MotionEvent.ACTION_DOWN
				&& (knapSack.hasSaw() == true || grid[playerCorseY][playerCorseX]
						.getType() == 19)) {
			longpresstimer = time_now;
		} else if (msg.getAction() == MotionEvent.ACTION_UP) {
			longpresstimer = -1;
		}

		// Mode 9 handles every touch action, other modes act only on release.
		if (inputMode == 9
				|| msg.getAction() == MotionEvent.ACTION_UP) {
			doubleTap = 0;

			// Distance from screen centre on each axis; the larger one decides whether a tap means
			// horizontal or vertical.
			float scrollXChance = Math.abs((width / 2) - msg.getX());
			float scrollYChance = Math.abs((height / 2) - msg.getY());

			if (inputMode == 6
					|| inputMode == 4
					|| inputMode == 13) {
				// only the lower half of the screen answers, left or right
				if (msg.getY() > height / 2) {
					if (msg.getX() > width / 2)
						input = 1;
					else
						input = 2;
				}

			} else if (inputMode == 9
					|| inputMode == 5) {
				// In mode 9, touches are ignored entirely while not zoomed in.
				if (inputMode == 9 && !zoomIn) {
					return true;
				}
				if (msg.getX() < width * 0.2
						&& msg.getY() > height * 0.75) {
					// Mode 9 sees presses and moves too, so the corner button fires only on
					// release there.
					if (inputMode != 9 || msg.getAction() == MotionEvent.ACTION_UP) {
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

			} else if (inputMode == 2
					|| inputMode == 3) {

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
				// A release that ends a long press is swallowed without setting input; the flag is
				// cleared below either way.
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
								// Inputs 1 to 4 move right, left, up, down; when the neighbour is
								// not walkable, 5 to 8 are set for the same directions instead.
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
								// Two upward taps within 300 ms set doubleTap instead of input;
								// doubleTap is cleared on every handled touch.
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

			lastClicked = time_now;
		}
		return true;
	}

	public void setSound(boolean hasSound) {
		soundEnabled = hasSound;
	}

	private void finishUp() {
		mParent.finish();
	}

	public void togglepause() {

	}

	public void setVibrator(Vibrator mVibrator) {
		vibrator = mVibrator;
	}

	public void setAim(GameSettings aim) {
		gameSettings = aim;
		if (aim == null) {
			// A null aim is replaced by a default so later reads of gameSettings need no null
			// check; timeLeft is left as it was.
			gameSettings = new GameSettings(-1, "", 1, 0, 0, 0, "", 0, 0, 0);
		} else {
			// Scaled by 1000, so a bronze aim of 90 gives 90000.
			timeLeft = aim.getAimBronze() * 1000;

			if (aim.getMode() == 3) {
				knapSack.setTargetType(aim.getTargetType());
			}

			if (aim.getCondition() == 5) {
				knapSack.addCash(5500);
			}

			if (aim.getCondition() == 6) {
				knapSack.setMaxTorchPulser(knapSack.getMaxTorchPulser() + 0.2f);
			}

		}
	}

	public void setSaveSlot(int saveSlot) {
		this.saveSlot = saveSlot;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setUseCow(boolean useCow) {
		if (knapSack != null)
			knapSack.setUseCow(useCow);

		// Every walking frame and the no-pickaxe sprites become the single cow image; the cow
		// sprites must already be set or the arrays hold null. False leaves the sprites as they
		// are.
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

	public boolean onKeyDown(int keyCode) {

		boolean handled = false;
		// In modes 2, 3 and 9, back acts as input 9; elsewhere it opens bubble 13 once, and in
		// mode 13 it only reports handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inputMode == 2
					|| inputMode == 3
					|| inputMode == 9) {
				input = 9;
			} else if (inputMode != 13) {
				bringInBubble(13);
				inputMode = 13;
			}

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			// Mode 9 never turns a direction into its blocked variant.
			if (inputMode != 9
					&& isWalkable(playerCorseX, playerCorseY + 1) != true) {
				input = 8;
			} else {
				input = 4;
			}

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			if (inputMode != 9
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

			if (inputMode != 9
					&& inputMode != 3
					&& isWalkable(playerCorseX - 1, playerCorseY) != true) {
				input = 6;

			} else {
				input = 2;
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			if (inputMode != 9
					&& inputMode != 3
					&& isWalkable(playerCorseX + 1, playerCorseY) != true) {
				input = 5;
			} else {
				input = 1;

			}
			handled = true;
		}

		return handled;
	}

	public void resume() {

		mMode = 4;
		initSounds();
	}

	private long joystickPressTimer;

	@Override
	public void buttonPressed(ButtonEvent e) {
		// In modes 1 and 9 joystick directions set keepGoing (same codes as input: right 1, left
		// 2, up 3, down 4) for continuous movement instead of a single step.
		switch (e.getButtonGameAction()) {
		case 1:
			if (inputMode != 1 && inputMode != 9) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
			} else {
				haveWalked = false;
				keepGoing = 3;
			}
			break;
		case 2:
			if (inputMode != 1 && inputMode != 9) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
			} else {
				keepGoing = 4;
				haveWalked = false;
			}
			break;
		case 3:
			if (inputMode != 1 && inputMode != 9) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
			} else {
				haveWalked = false;
				keepGoing = 2;
			}
			break;
		case 4:
			if (inputMode == 5
					|| inputMode == 10
					|| inputMode == 11
					|| inputMode == 15
					|| inputMode == 19) {
				input = 10;
			} else if (inputMode != 1 && inputMode != 9) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
			} else {
				keepGoing = 1;
				haveWalked = false;
			}
			break;
		case 5:
			// timed so that a short press can be told apart on release
			joystickPressTimer = System.currentTimeMillis();
			break;
		case 6:
			input = 9;
			break;
		case 7:
			if (inputMode == 9) {
				input = 9;
			} else if (inputMode == 1) {
				input = 11;
			}
			break;
		case 8:
			if (inputMode == 13) {
				input = 1;
			} else if (inputMode == 1) {
				inputMode = 13;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void buttonReleased(ButtonEvent e) {
		// Any button release stops continuous movement.
		keepGoing = -1;

		switch (e.getButtonGameAction()) {
		case 5:
			long nowBack = System.currentTimeMillis();
			// only a short press counts as a click
			if ((nowBack - joystickPressTimer) < 700) {
				if (inputMode == 1) {
					addLadder(false);
				}
				if (inputMode == 3
						|| inputMode == 2) {
					input = 4;
				}
				if (inputMode == 5
						|| inputMode == 10
						|| inputMode == 11
						|| inputMode == 15
						|| inputMode == 19) {
					input = 10;
				}
				if (inputMode == 4
						|| inputMode == 13) {
					input = 2;
				}
			}
			// Reset so a later release without a new press measures from 0.
			joystickPressTimer = 0;
			break;
		default:
			break;
		}
	}
}
