/*
 * Hosts the MineCore game view full screen, set up from stored options and the launching intent.
 * onCreate reads the options once, builds a 480 by 320 MineCore, applies sound, slot, difficulty,
 * vibrator and aim to it, and starts a game only on a fresh launch. onResume and onPause form a
 * pair: the first takes the wake lock, resumes the core and registers the Ixrilia controller
 * listeners, and the second undoes each step. Saved instance state, key presses and the menu are
 * handed on to MineCore or the application's controller UI.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.db.OptionsSet;

import com.ixrilia.zc.util.JoystickToButtonAdapter;

public class MineMain extends Activity {

	MineCore mineCore;
	
	WakeLock mWakeLock;
	
	Vibrator mVibrator;
	
	OptionsSet os;
	
	private JoystickToButtonAdapter adapter;	
	
	protected boolean isFullscreenOpaque() {
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		mineCore.restoreState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * When the activity is resumed, we acquire a wake-lock so that the
		 * screen stays on, since the user will likely not be fiddling with the
		 * screen or buttons.
		 */
		mWakeLock.acquire();
		
		mineCore.resume();
		
		// The options are loaded only in onCreate, so onPause sees the same flag as this call and
		// removes exactly the listeners added here.
		if (os.isIxrilia())
		{
			// The cast assumes the application object is a ZSpyApplication.
			ZSpyApplication app = (ZSpyApplication) getApplicationContext();
			  // Start listening to the controller
			  adapter = new JoystickToButtonAdapter();
			  // Joystick events reach MineCore through the adapter, which turns them into button
			  // events. Real button events go to MineCore directly.
			  app.getController().addJoystickListener(adapter);
			  app.getController().addButtonListener(mineCore);
			  adapter.addButtonListener(mineCore);
		}

	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		DbAdaptor db = new DbAdaptor(this);
		db.open();
		os = db.getOptions();
		db.close();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// The lock is only created here; onResume acquires it and onPause or onDestroy releases
		// it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MineMain");
		
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		int saveSlot = 1;
		int difficulty = MineCore.DIFFICULTY_MEDIUM;
		boolean isNew = false;
		boolean useCow = false;
		
		Bundle extras = getIntent().getExtras();
		
	    GameSettings gs = null;
		
		if (extras != null) {
		    // Extras without "saveSlot" give slot -1, while a launch with no extras keeps the
		    // default of 1.
		    saveSlot = extras.getInt("saveSlot", -1);
		    useCow = "true".equals(extras.getString("useCow"));
		    difficulty = extras.getInt("difficulty", MineCore.DIFFICULTY_MEDIUM);
		    
		    // A separate lookup with a -1 default marks a game as new only when a difficulty was
		    // sent. For example, MainMenu opening a filled slot sends none, so isNew is false and
		    // medium is only a placeholder.
		    if (extras.getInt("difficulty", -1) != -1)
		    	isNew = true;
		    else isNew = false;
		    
		    // gs is null when no "gamesettings" extra was sent, and is passed to setAim as it is.
		    gs = (GameSettings) extras.getSerializable("gamesettings");
		}
		
        mineCore = new MineCore(this, 480f, 320f);
        mineCore.setId(8769);
        mineCore.setFocusableInTouchMode(true);
        
        mineCore.setSound(os.isSound());
        mineCore.setSaveSlot(saveSlot);
        mineCore.setDifficulty(difficulty);
        
        // Without the vibrate option no vibrator is given to the core.
        if (os.isVibrate())
        	mineCore.setVibrator(mVibrator);
        
        mineCore.setAim(gs);
		
		setContentView(mineCore);
		ToastCreator.createLoadingToast(this);
		
		// When state is being restored, onRestoreInstanceState fills the core instead of starting
		// a new game. The cow setting is applied after doStart, and only to new games.
		if (icicle == null)
		{
			mineCore.doStart();
			if (isNew)
				mineCore.setUseCow(useCow);
		}

	}
	
    @Override
    protected void onPause() {
    	if (os.isIxrilia())
    	{
    		ZSpyApplication app = (ZSpyApplication) getApplicationContext();
    		// Stop listening to the controller
    		app.getController().removeJoystickListener(adapter);
    		app.getController().removeButtonListener(mineCore);
    		adapter.removeButtonListener(mineCore);
    		adapter = null;
    	}
        // The controller listeners are removed above before the core releases its resources.
        mineCore.releaseResources();
        super.onPause();

        /*
         * When the activity loses focus, release the wake-lock if we currently
         * hold it, since there is no reason to drain the battery if the screen
         * is off and the user is not interacting with the game.
         */
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 2 exists only when the Ixrilia option is on, so case 2 below is reached only then.
		if (os.isIxrilia())
			menu.add(0, 2, 0, "IxriliaController");
		// Item 1 closes the activity through finish().
		menu.add(0, 1, 0, getString(R.string.quit));

		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		mineCore.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case 0:
			mineCore.togglepause();
			break;
		case 1:
			finish();
			break;
		case 2:
			ZSpyApplication app = (ZSpyApplication) getApplicationContext();
			app.getControllerUi().showControllerMenu();
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The isHeld check keeps a lock already released in onPause from being released twice.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down goes to MineCore, and its return value tells the framework whether the
        // key was consumed.
        return mineCore.onKeyDown(keyCode);
    }
}
