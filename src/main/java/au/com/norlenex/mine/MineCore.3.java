package au.com.norlenex.mine;
import android.os.Vibrator;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Ore;
import au.com.norlenex.mine.types.Tile;
import com.ixrilia.zc.event.IButtonListener;

/**
 * Main game state for the mine map, shop, backpack, camp and overview screens; updatePhysics
 * advances it once per frame by the wall-clock time since the last frame.
 */
public class MineCore extends AndroidGLGame implements IButtonListener {
	
	private long mLastTime;
	private int mMode;
	
	private boolean haveWalked = false;
	private int playerCorseX;
	private int playerCorseY;
	private int playerLastX;
	/**
	 * Indexed as grid[y][x], so every lookup below passes the row (playerCorseY) first.
	 */
	private Tile[][] grid; 		//[row][columns]
	
	
	
	private float mapScale = 1;
	private float mapScaleLimit = .25f;
	private int mapX;
	private int mapY;
	
	private boolean tutorial = false;
	private float mCanvasHeight=320;
	private float mCanvasWidth=480;
	
	
	private float rotator = 0; // rotation angle, wraps at 360
	private float animating = 0; //Distance left for the current move animation
	private int animateAction = 0; //Constant Action for aminating, same as input sets
	private int seismicRange = 0; //range used for anition effect, hardwired to 4
	private float seismicRangeCounter = 0; //time accumulated towards the next seismic range step
	private int pickMode = 1;
	private float torchPulser = 4;
	private boolean torchPulserUp = true;
	private float buttonPulser = 1.1f;
	private boolean buttonPulserUp = true;
	
	private String text;
	private int textLife;
	private int textX;
	private int textY;
	private int input;
	
	private int inputMode = 1; //1 = mine map, 2 = store map
	private boolean textToCorner = false; //used for collect text
	private float textSize = 1f;
	private KnapSack knapSack = new KnapSack();
	
	
	private int dropDistance = 0;
	
	
	
	private boolean onLift = false;
	private float stamina = 400;
	
	
	
	private float maxButtonPulser = 1.1f;
	private float minButtonPulser = 1;
	private long joystickPressTimer; 
	
	
	
	private int bagIndex=0;
	
	
	private String[] showBubbleText;
	private int showBubblePosition=0;
	/**
	 * 201 means no bubble is on screen; 0 means fully shown; values between are mid-slide.
	 */
	private float bubbleSlide = 201;
	private int afterBubbleState = 1;
	private boolean bubbleSlideDown = true; //Bubble is slideing down
	
	private Vibrator vibrator = null;
	private int shake = 0;
	private double nextShake;
	
	
	private int difficulty = 1;

	
	
	private double downTimer = 0;
	private int downButton = 0;
	
	
	
	private int doubleTap = 0;
	
	private double deathCounter;
	
	
	
	private boolean haveShownLowStaminaMessage = false;
	private boolean haveShownNoStaminaMessage = false;
	private boolean haveShownLiftMessage = false;
	private boolean haveShownSeismicMessage = false;
	private boolean haveShownShopMessage = false;
	private boolean haveShownBackpackMessage = false;
	private boolean haveStolenFromShop = false;
	
	private boolean loadstamina = false;
	private float staminaTarget = 0;
	private double nextDrip;
	private long longpresstimer = -1;
	private boolean havelongpressed;
	GameSettings gameSettings;
	private long timeLeft;
	
	
	/**
	 * -1 means no held direction; otherwise the input to repeat on every frame while nothing else
	 * is pressed.
	 */
	private int keepGoing = -1;

	private int suggestedInput;
	private int forcedInput;

	private boolean turboLift;
	private boolean zoomIn = true;

	private int lastDir;
	private int lastXDir;
	
	@Override
	protected void updatePhysics(){
		// mLastTime is not advanced while returning here, so the first frame after leaving mode 2
		// sees the whole gap as elapsed.
		if (mMode == 2){
			return;
		}
		
		long now = System.currentTimeMillis();
		double elapsed = now - mLastTime;
		
	
		
		if(bubbleSlide != 201 && bubbleSlide > 0){ //Adjust bubble position
			if(bubbleSlideDown){
				// Moves 200 units in 300 ms.
				bubbleSlide-=(elapsed/1.5);
				if(bubbleSlide < 0){
					bubbleSlide = 0;
				}
			}else{
				bubbleSlide+=(elapsed/1.5);
				if(bubbleSlide > 200){
					// Snapping to the 201 sentinel stops this block from running again and hands
					// control to the state queued in afterBubbleState.
					bubbleSlide = 201;
					inputMode = afterBubbleState;
					// State 20 reopens the overview map centred on the player after the bubble has
					// gone.
					if(inputMode == 20){
						inputMode = 9;
						mapX = playerCorseX;
						mapY = playerCorseY;
						input = 0;
						zoomIn = true;
						bringInBubble(9);
					}
				}
			}
		}
		
		if(inputMode == 9){
			if (zoomIn) {
				// Zooms out at 1.0 scale per second, so from 1 down to the 0.25 limit takes 750
				// ms.
				mapScale-=(elapsed/1000);
				if (mapScale < mapScaleLimit) {
					mapScale = mapScaleLimit;
				}
			} else {
				mapScale+=(elapsed/1000);
				if (mapX > playerCorseX) {
					// The integer division below yields 0 for a gap of 1, so that gap is snapped
					// directly.
					if(mapX - playerCorseX == 1){
						mapX = playerCorseX;
					}else{
						// The result is truncated back to int, so any fraction still moves the map
						// at least one tile, e.g. gap 10 over 16 ms: 5 * 0.032 = 0.16, so 20
						// becomes 19.
						mapX -= ((mapX - playerCorseX) / 2 * (elapsed/500));
					}
				} else if (mapX < playerCorseX) {
					if(playerCorseX - mapX == 1){
						mapX = playerCorseX;
					}else{
						// ceil gives the same one-tile minimum step when panning in this
						// direction.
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
				// The player view returns only once the scale has grown back past 1, whether or
				// not panning has finished.
				if (mapScale > 1) {
					mapScale = 1;
					inputMode = 1;
				}
			}
		}
		
		if(inputMode == 1){
			// A 700 ms touch hold removes the ladder, support or walkway once; havelongpressed
			// blocks repeats for the same press.
			if(longpresstimer != -1 && havelongpressed == false && now - longpresstimer > 700){
				removeLadderOrSupportOrWalkway();
				havelongpressed = true;
				longpresstimer = -1;
			}else if(joystickPressTimer != 0 && now - joystickPressTimer > 700){
				removeLadderOrSupportOrWalkway();
			}
		}
		
		// A positive bronze aim marks a timed game; the clock is paused while a bubble or finish
		// screen (5, 14, 15, 18, 19) is showing.
		if (gameSettings.getAimBronze() > 0) {
			if(	inputMode != 5 &&
				inputMode != 14 &&
				inputMode != 15 &&
				inputMode != 18 &&
				inputMode != 19){
				timeLeft -= elapsed;
			}
			// Excluding states 14, 15, 18 and 19 stops the end-of-game bubble from being raised
			// again while it is already up.
			if(timeLeft <= 0 &&
				inputMode != 14 &&
				inputMode != 15 &&
				inputMode != 18 &&
				inputMode != 19){
				timeLeft = 0;
				showBubble(new String[]{getContext().getString(R.string.out_of_time)}, 14);
			} else if (gameSettings.getMode() == 2 &&
								knapSack.getCash() >= gameSettings.getTarget() &&
								inputMode != 14 &&
								inputMode != 15 &&
								inputMode != 18 &&
								inputMode != 19) {
				DbAdaptor dbHelper = new DbAdaptor(getContext());
				dbHelper.open();
				// Progress is stored as the milliseconds still left on the clock.
				dbHelper.submitGameProgress(gameSettings.getId(), (int)timeLeft);
				dbHelper.close();
				showBubble(new String[]{"congratulations! you earned " + gameSettings.getTarget() + " with "+timeLeft/1000+" seconds to spare!"}, 14);
			} else if (gameSettings.getMode() == 3 &&
					knapSack.getCollectCount() >= gameSettings.getTarget() &&
					inputMode != 14 &&
					inputMode != 15 &&
					inputMode != 18 &&
					inputMode != 19) {
				DbAdaptor dbHelper = new DbAdaptor(getContext());
				dbHelper.open();
				dbHelper.submitGameProgress(gameSettings.getId(), (int)timeLeft);
				dbHelper.close();
				showBubble(new String[]{"congratulations! you collected " + gameSettings.getTarget() + " " +
						Ore.getNameForType(gameSettings.getTargetType()) + 
						" with "+timeLeft/1000+" seconds to spare!"}, 14);
			}
		}
		
		if(textLife > 0){ //Adjust text
			textLife -= elapsed;
			if(textLife < 0){
				textLife = 0;
			}
			if(textToCorner){
				// Collected text drifts down and left while shrinking by 1 every 3 seconds.
				textY += (elapsed/8);
				textX -= (elapsed/6);
				textSize -= elapsed/3000;
			}else{
				textY -= (elapsed/12);
			}
		}
		
		if (seismicRange > 0){
			seismicRangeCounter += elapsed;
			// Every 500 ms the seismic ring grows by one; the area is revealed at ranges 2 to 4,
			// then the effect ends at 5.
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
			// Refills at 200 stamina per second until staminaTarget is reached.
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
		
		// nextShake keeps counting down while shake is 0, so a new shake vibrates on its very next
		// frame.
		nextShake-=elapsed;
		if(nextShake <= 0 && shake > 0){
			if(vibrator != null){
				vibrator.vibrate(shake*10);
			}
			// Stronger shakes vibrate longer and more often, e.g. shake 3 buzzes for 30 ms and
			// repeats after 200 to 600 ms.
			nextShake = (Math.random()*400)+500-(shake*100);
		}
		
		nextDrip -=elapsed;
		if(nextDrip <= 0){
			// Drip sounds play at random intervals of up to 30 seconds and only below the surface.
			nextDrip = Math.random()*30000;
			if(!isTurf(playerCorseX, playerCorseY)){
				if(Math.random() > .5){
					playSound(1);
				}else{
					playSound(2);
				}
			}
		} 
		
		if (tutorial && playerCorseY > 15 && !haveShownSeismicMessage) {
			showBubble(getResources().getStringArray(R.array.tutorial_seismic), 1);
			haveShownSeismicMessage = true;
		}
		
		
		if (inputMode == 1) { //Discover area immediately around player
			updateLocalArea(elapsed);
		}	
		if (inputMode == 12 || inputMode == 16){
			// The respawn below runs on every frame from 2 s to 4 s, so the player is held at the
			// surface start (18, 3) until the state returns to 1.
			deathCounter += elapsed;
			if(deathCounter >= 2000){
				if (inputMode == 12) {
					// Only state 12 refills stamina and drops the bag contents; empty(false) pays
					// nothing for them.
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
				inputMode = 1;
				if (inputMode == 12) {
					showBubble(
							getResources().getStringArray(R.array.tutorial_stuck),
							1);
				}

			}

		} else if (inputMode == 17){
			if(deathCounter <= 2000){
				deathCounter += elapsed;
			}else{
				showBubble(new String[]{"oh no, you died! because you are playing on extreme difficulty your save game was deleted!"}, 18);
			}
		}
		if(stamina <= 0){
			if(tutorial && !haveShownNoStaminaMessage){
				showBubble(getResources().getStringArray(R.array.tutorial_stamina), 1);
				haveShownNoStaminaMessage = true;
			}
		}else if(stamina <= knapSack.getMax_stamina()/5 && (textLife == 0) && tutorial && !haveShownLowStaminaMessage){
			showBubble(getResources().getStringArray(R.array.tutorial_low_stamina), 1);
			haveShownLowStaminaMessage = true;
		}
		
		
		// Pending double taps are cleared even when not on the mine map, so they never carry over
		// into another state.
		if(doubleTap == 3){ //Only happens on tap the double tap
			if(inputMode == 1){
				addLadder(false);
			}
			doubleTap = 0;
		}else if(doubleTap == 4){ 
			if(inputMode == 1){
				addSupport();
			}
			doubleTap = 0;
		}
		
		if(buttonPulserUp){ //Pulse the button scale between its min and max
			buttonPulser+=.0002*elapsed;
			if(buttonPulser > maxButtonPulser){
				// Overshoot is capped at 0.1 beyond either bound before the direction flips.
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
			// Above the 0.1 overshoot the torch fades ten times faster, so the flicker stays close
			// to the bag's torch strength.
			if (torchPulser > knapSack.getMaxTorchPulser() + .1) {
				torchPulser -= .002 * elapsed;
			} else {
				torchPulser -= .0002 * elapsed;
			}
			if (torchPulser < knapSack.getMaxTorchPulser() - .1) {
				// The lower clamp of max minus 0.2 is applied last, so it wins over the floor of
				// 1.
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
		
		// Standing just right of a shop tile (type 5) sells the bag automatically; x > 1 keeps the
		// x - 1 lookup inside the grid.
		if(playerCorseX > 1 && grid[playerCorseY][playerCorseX-1].getType() == 5  && !knapSack.isEmpty()){
			playSound(3);
			text = "$"+knapSack.empty(true);
			textX = (int)(mCanvasWidth/2);
			textY = (int)(mCanvasHeight/2);
			textSize = 1;
			textToCorner = false;
			textLife = 1000;
		}
		
		if(inputMode == 1){ //Player is on the mine map
			// Tile type 10 ends the life at once; on difficulty 4 killme() is also called.
			if(grid[playerCorseY][playerCorseX].getType() == 10){
				inputMode = 12;
				if(difficulty == 4){
					killme();
				}
			}
			
			
			if(animating == 0 ){ //Can change movement while not animating
				// A held direction walks when it can; if the first step is blocked it becomes the
				// matching dig (1 to 5, 2 to 6, 3 to 7, 4 to 8), but once a walk has happened
				// during the hold, it never switches to digging.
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
				
				// Tile types 7, 8, 9, 16 and 17 count as lift; 16 and 17 also set turboLift, which
				// runs lift animations three times faster.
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
						showBubble(getResources().getStringArray(R.array.tutorial_lift), 1);
						haveShownLiftMessage = true;
					}
				} else if (grid[playerCorseY][playerCorseX].getType() == 17
						|| grid[playerCorseY][playerCorseX].getType() == 16) {
					onLift = true; // Went on lift
					turboLift = true;
				}
					
	
				
				
				if (input == 9) {
					if (tutorial && !haveShownBackpackMessage) {
						showBubble(
								getResources().getStringArray(R.array.tutorial_inventory),
								3);
						haveShownBackpackMessage = true;
					} else {
						bringInBubble(3);
						inputMode = 3;
					}
					bagIndex = 0;
					input = 0;
				} else if (input == 11) {
					inputMode = 9;
					mapX = playerCorseX;
					mapY = playerCorseY;
					input = 0;
					zoomIn = true;
	
					bringInBubble(9);
				} else if (input == 10) {
					pickMode++;
					// Pick modes cycle 1 to 2, or 1 to 3 when a drill is owned.
					if (pickMode > 2 && knapSack.getCurrentDrillPower() == 0) {
						pickMode = 1;
					} else if (pickMode > 3) {
						pickMode = 1;
					}
					input = 0;
				} else if (!onLift) {
	
					// Falling is skipped on the surface, when the tile below is type 13, when
					// standing on type 18, or while forcedInput is 3.
					if (!isTurf(playerCorseX, playerCorseY)
							&& isWalkable(playerCorseX, playerCorseY + 1) && forcedInput != 3
							&& grid[playerCorseY + 1][playerCorseX].getType() != 13
							&& grid[playerCorseY][playerCorseX].getType() != 18) {
						playerLastX = playerCorseX;
						// Fall
						animating = 64;
						animateAction = 4;
						dropDistance++;
						playerCorseY++;
					} else {
						
						// Landing after a fall of more than 4 tiles counts as a death unless
						// difficulty is 3, which also makes movement cost no stamina.
						if(dropDistance > 4 && difficulty != 3){
							inputMode = 12;
							if(difficulty == 4){
								killme();
							}
						}

						dropDistance = 0;
						// suggestedInput applies only to a frame with no other input, and
						// forcedInput then overrides both.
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

						if (input == 1) {
							if (isWalkable(playerCorseX + 1, playerCorseY)
									&& stamina >= 1) {
								// Move right
								animating = 64;
								animateAction = 1;

								if (difficulty != 3) {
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
								animateAction = 2;
								if (difficulty != 3) {
									stamina -= 1;
								}
								playerCorseX--;
							}
							lastDir = input;
							lastXDir = input;
						} else if (input == 3) { // Up
							if (grid[playerCorseY][playerCorseX - 1].getType() == 5) {
								if(tutorial && !haveShownShopMessage){
									showBubble(getResources().getStringArray(R.array.tutorial_shop), 2);
									haveShownShopMessage = true;
								}else{
									bringInBubble(2);
									inputMode = 2;
								}
							} else if (grid[playerCorseY - 1][playerCorseX - 1]
									.getType() == 5) {
								if (!haveStolenFromShop) {
									showBubble(
											getResources().getStringArray(R.array.steal_from_shop),
											1);
									haveStolenFromShop = true;
								}
							} else if (grid[playerCorseY][playerCorseX].getType() == 4
									&& gameSettings.getMode() == 1) {
								inputMode = 4;
								bringInBubble(4);
							} else if (grid[playerCorseY][playerCorseX].getType() == 15) {
								inputMode = 16;
							} else if (grid[playerCorseY][playerCorseX].getType() == 19) {
								// Each press on a type 19 tile steps its sprite through 57, 59,
								// 58, 60, 61 and back to 57.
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
								animateAction = 3;
								if (difficulty != 3) {
									stamina -= 1.5;
								}
								playerCorseY--;
							}
							lastDir = input;
						} else if (input == 4) { // Down
							if (!isTurf(playerCorseX, playerCorseY)
									&& isWalkable(playerCorseX, playerCorseY + 1)) {
								// Move down
								animating = 64;
								animateAction = 4;
								playerCorseY++;
							}
							lastDir = input;
						} else if (input == 5) {
							// Dig right
							dig(playerCorseX + 1, playerCorseY, true, 5,
									1);
							lastXDir = 1;
						} else if (input == 6) {
							// dig left
							dig(playerCorseX - 1, playerCorseY, true, 6,
									2);
							lastXDir = 2;
						} else if (input == 7) {
							if (grid[playerCorseY][playerCorseX - 1].getType() == 5) {
								if (tutorial && !haveShownShopMessage) {
									showBubble(
											getResources().getStringArray(R.array.tutorial_shop),
											2);
									haveShownShopMessage = true;
								} else {
									inputMode = 2;
								}
							} else if (grid[playerCorseY][playerCorseX].getType() == 15) {
								inputMode = 16;
							} else if (grid[playerCorseY][playerCorseX].getType() == 4
									&& gameSettings.getMode() == 1) {
								inputMode = 4;
							} else if (!isTurf(playerCorseX, playerCorseY)) {
								// dig up
								dig(playerCorseX, playerCorseY - 1, false, 7,
										3);
							}
							
						} else if (input == 8) {
							if (!isTurf(playerCorseX, playerCorseY)) {
								// dig down
								dig(playerCorseX, playerCorseY + 1, false, 8,
										4);
							}
							
						}
							
						// Cleared even when the move was blocked, so a blocked press is dropped
						// rather than retried.
						input = 0; // Clear input
					}
				} else { // On lift
					if(dropDistance > 4 && difficulty != 3){
						inputMode = 12;
						if(difficulty == 4){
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
					// On a lift, suggestedInput is still used but forcedInput is ignored; stepping
					// or digging sideways is refused on type 7 lift tiles.
					switch (input) {
					case 1:
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& isWalkable(playerCorseX + 1, playerCorseY) && stamina >= 1) {
							// Step off the lift to the right
							animating = 64;
							animateAction = 1;
							if (difficulty != 3) {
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
							if (difficulty != 3) {
								stamina -= 1;
							}
							animateAction = 2;
							playerCorseX--;
							onLift = false;
							turboLift = false;
							lastXDir = input;
							input = 0;
						}
						lastDir = input;
						break;
					case 3:
						if (isLift(playerCorseX, playerCorseY - 1)) {
							// Ride the lift up
							animating = 64;
							animateAction = 3;
							if (grid[playerCorseY][playerCorseX].getType() == 9) {
								playSound(6);
							}
							if (grid[playerCorseY][playerCorseX].getType() == 16) {
								playSound(6);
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
							animateAction = 4;
							if (grid[playerCorseY][playerCorseX].getType() == 8) {
								playSound(6);
							}
							if (grid[playerCorseY][playerCorseX].getType() == 17) {
								playSound(6);
							}
							playerCorseY++;
						} else {
							input = 0;
						}
						lastDir = input;
						break;
					case 5:
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& dig(playerCorseX + 1, playerCorseY, true, 5, 1)) {
							onLift = false;
							turboLift = false;
						}
						input = 0;
						break;
					case 6:
						if (grid[playerCorseY][playerCorseX].getType() != 7
								&& dig(playerCorseX - 1, playerCorseY, true, 6, 2)) {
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
			
				// animating starts at 64, so a step lasts about 64 ms when falling, 96 ms climbing
				// straight up, 192 ms for other upward moves, 384 ms for dig actions 5 to 8, 256
				// ms for anything else, and about 21 ms on a turbo lift.
				if(animateAction == 4){
					if(onLift && turboLift){
						animating-=(elapsed*3);
					}else{
						animating-=(elapsed);
					}
				} else if(animateAction == 3 && playerLastX == playerCorseX){
					if(onLift && turboLift){
						animating-=(elapsed*3);
					}else{
						animating -= (elapsed/1.5);
					}			
				} else if(animateAction == 3){
					if(onLift && turboLift){
						animating-=(elapsed*3);
					}else{
						animating -= (elapsed/3);
					}	
				} else if(animateAction == 7 || animateAction == 8 ||
							animateAction == 6 || animateAction == 5){
					animating -= (elapsed/6);
				}else{
					animating -= (elapsed/4);
				}
		
				if(animating < 0){
					animating = 0;
					
				}
			}
		} else if (inputMode == 9) {
			if(input == 0 && keepGoing != -1){
				input = keepGoing;
			}
			if (input == 3) { // up
				mapY -= 2;
				// The overview centre pans 2 tiles per frame and is kept 5 tiles in from each
				// edge.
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
				retractBubble(9);
			}
			
			input = 0;
		} else if (inputMode == 2){
			handleShopInput();
			input = 0;
		} else if (inputMode == 13){
			handleQuitInput();
			input = 0;
		} else if (inputMode == 14 || inputMode == 18){
			finishUp();
			input = 0;
		} else if (inputMode == 4){
			handleCampInput();
			input = 0;
		} else if (inputMode == 6){
			handleTutorialInput();
			input = 0;
		} else if (inputMode == 5 || inputMode == 10
				|| inputMode == 11
				|| inputMode == 15
				|| inputMode == 19) {
			
			// Input 10 pages through the bubble; after the last page states 10 and 11 go directly
			// to the shop and backpack, while the others slide the bubble out first.
			if(input == 10){
				if(showBubblePosition < showBubbleText.length -1){
					showBubblePosition++;
				}else{
					if (inputMode == 10) {
						inputMode = 2;
					} else if (inputMode == 11) {
						inputMode = 3;
					} else if (inputMode == 15) {
						retractBubble(14);
					} else if (inputMode == 19) {
						retractBubble(18);
					} else{
						retractBubble(1);
					}
				}
			}
			input = 0;
		} else if (inputMode == 3) {
			handleBackpackInput();
			input = 0;
		}
		
		// Set only at the end, so the next frame measures its elapsed time from this one.
		mLastTime = now;
	}
	
	
	

}
