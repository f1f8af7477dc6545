package au.com.norlenex.mine;
import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLU;
import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.framework.GLSprite;
import au.com.norlenex.mine.types.KnapSack;
import com.ixrilia.zc.event.IButtonListener;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Game core that draws with OpenGL ES 1.0 through AndroidGLGame and takes controller button events
 * through IButtonListener.
 */
public class MineCore extends AndroidGLGame implements IButtonListener {

    /********************* Sprites/Sounds **********************/

    private float mCanvasHeight = 320;
    /**
     * The 480 by 320 canvas size is used by init for the orthographic projection and to centre the
     * loading splash.
     */
    private float mCanvasWidth = 480;
    
    
    
    GLSprite mQuit;
    GLSprite mSave;
    GLSprite mYes;
    GLSprite mNo;
    GLSprite mCancel;
    GLSprite mSaving;

    GLSprite mMenuRightOff;
    GLSprite mMenuLeftOff;
    GLSprite mMenuRightOn;
    GLSprite mMenuLeftOn;
    GLSprite mUi;
    GLSprite mStaminaBar;
    GLSprite[] numbers;
    GLSprite[] alphabet;
    GLSprite mDollar;
    GLSprite mComma;
    GLSprite mQm;
    GLSprite mEm;
    GLSprite mPing;
    GLSprite mFs;
    GLSprite mBubble;
    GLSprite mBackpack;
    GLSprite mLadder;
    GLSprite mCracksSmall;
    GLSprite mCracksMedium;
    GLSprite mCracksLarge;

    GLSprite mMenuBg;

    GLSprite mMap;
    GLSprite mSeismic;
    GLSprite mSurvivalKit;
    
    GLSprite mDrill;
    GLSprite mPickaxe;
    GLSprite mNoPickaxe;
    GLSprite mUseOn;
    GLSprite mUseOff;
    GLSprite mPurchaseOn;
    GLSprite mPurchaseOff;
    GLSprite mLantern;

    GLSprite mPickLeft;
    GLSprite mPickRight;

    GLSprite mShop;

    /********************* Tiles **********************/
    
    GLSprite mTunnel;
    GLSprite mDirt;
    GLSprite mDirt2;
    GLSprite mDirt3;
    GLSprite mSky;
    GLSprite mRock;
    GLSprite mLiftShaft;
    GLSprite mLiftCage;
    GLSprite mLiftBottom;
    GLSprite mLiftTop;
    GLSprite mTurfA;
    GLSprite mTurfB;
    GLSprite mSign;
    GLSprite mSignLeft;
    GLSprite mSignRight;
    GLSprite mSignUp;
    GLSprite mSignDown;
    GLSprite mCamp;
    GLSprite mTunnelUp;
    GLSprite mTunnelMiddle;
    GLSprite mTunnelDown;
    GLSprite mBigGem;
    GLSprite mSupport;
    GLSprite mBeacon;
    GLSprite mWalkway;
    GLSprite mTorch;
    /**
     * Sparse table with 60 slots, filled in setupSprites.
     */
    private GLSprite[] oreSprite;
    GLSprite mPlayerR[];
    GLSprite mPlayerL[];
    GLSprite mPlayerLNP;
    GLSprite mPlayerRNP;
    GLSprite mEntrance;
    
    /********************* Cows **********************/
    
    GLSprite mCowR;
    GLSprite mCowL;
    GLSprite mLiftCageUpgrade;
    GLSprite mSaw;
    GLSprite mShopIcon;
    
    GLSprite mMenuBL;
    GLSprite mMenuBR;
    
    GLSprite mMenuBack;
    
    
    private SoundPool soundPool;
   
    private KnapSack knapSack = new KnapSack();
    
    
	/**
	 * Creates every sprite with the given GL context, so it must run while that context is
	 * current, as it does from init. The theme argument is not read, and the method always returns
	 * true.
	 */
	private boolean setupSprites(final GL10 gl, int theme, Context context) {
		
         // Slot n holds the nth letter, a at 0 through z at 25. The first size differs per glyph
         // while the second is always 32.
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

         // Slot n holds the sprite for digit n.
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

         // Only slots 35 to 49 and slot 52 get a sprite. Every other slot stays null, so an index
         // outside those must not reach drawing.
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
     * Frees the SoundPool's native resources. The pool cannot play sounds after this.
     */
    public void releaseResources() {
    	soundPool.release();
	}

	@Override
	protected void init(final GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {

		// MODULATE multiplies each texel by the current colour, so a sprite keeps its own colours
		// while the colour stays white.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Set once for the whole context. The texture coordinate array stays enabled for every
		// later draw.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	
		// With depth testing off, overlap is decided only by draw order, so later sprites cover
		// earlier ones.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		gl.glDisable(GL10.GL_LIGHTING);
		
		
		// Standard alpha blending lets transparent sprite pixels show what was drawn beneath them.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();	
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		

		// The splash is created on its own before the bulk sprite load, so it can be shown while
		// that load runs.
		GLSprite mLoadingsplash = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
	
	    // Applies a 0 to 480 by 0 to 320 mapping, with the origin at bottom left, to the current
	    // matrix, which is MODELVIEW here. Canvas units then map straight to the view.
	    GLU.gluOrtho2D(gl, 0, mCanvasWidth , 0, mCanvasHeight);
 
		// Show the loading splash on black while the sprites load
		
        gl.glClearColor(0, 0, 0, 1);
        
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// 240 and 160 are half of the 480 by 320 canvas, which puts the splash at its centre.
		drawSprite(gl, mLoadingsplash, mCanvasWidth / 2, 1, mCanvasHeight / 2,
				1, 0, 1, 1, false);
		
		
		// The swap has to come before setupSprites. Without it the splash would stay in the back
		// buffer and the screen would show nothing while the sprites load.
		egl.eglSwapBuffers(dpy, surface);
	
        // Brown background for the game
        gl.glClearColor((float)0.33, (float)0.176, (float)0.039, 1);
        
        gl.glLoadIdentity();	

        // This is the slow step, and it runs while the splash is on screen.
        setupSprites(gl, 0, getContext());
		
		// Called last, so every sprite created above already exists when it runs.
		finishInit();
	}
    			
}
