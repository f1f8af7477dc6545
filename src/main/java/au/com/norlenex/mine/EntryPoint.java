/*
 * Runs the title screen, whose buttons open the main menu, the challenge list, the options screen
 * or a version-notes dialog. It also ties the screen to an external Ixrilia game controller held
 * by the application object. When the stored options enable it, the controller is connected if
 * needed, and this activity listens to it between onResume and onPause, both directly and through
 * a joystick-to-button adapter. When the option is off but the controller is still connected, it
 * is disconnected on a background thread. The options read in onCreate and again on each resume
 * decide all of this, and also decide the options menu.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.db.OptionsSet;

import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.util.JoystickToButtonAdapter;

import java.io.IOException;

/**
 * Handles user interaction on the main page and starts the menu system
 *
 */

public class EntryPoint extends Activity implements IButtonListener {	

	/**
	 * This runs on its own thread, started from onResume. An IOException from disconnect is
	 * ignored, so a failed disconnect shows nothing to the user.
	 */
	final Runnable disconnector = new Runnable() {
		/**
		 * Handler for disconnect attempt
		 */
		public void run() {
			try {
				((ZSpyApplication)getApplicationContext()).getController().disconnect();
			} catch (IOException e) {
				/* nothing to do */
			}
		} 
	};	
	
	/**
	 * os is set in onCreate and replaced on every onResume, and onPause and the options menu read
	 * whichever copy was loaded last.
	 */
	private OptionsSet os;
	
	/**
	 * adapter is non-null only between onResume and onPause, and only while the controller option
	 * is on.
	 */
	private JoystickToButtonAdapter adapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.title);
           
           getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
           
           
           ImageButton originalButton = (ImageButton) findViewById(R.id.playgame);
           originalButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
            	   	Intent myIntent = new Intent();
                    myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MainMenu");
                    startActivity(myIntent);
                }                     
           });

           ImageButton challengeButton = (ImageButton) findViewById(R.id.challengesbutton);
           challengeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
            	   Intent myIntent = new Intent();
                   myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.Challenges");
                   startActivity(myIntent);

                   

                }                     
           });
           
           ImageButton optionsButton = (ImageButton) findViewById(R.id.optionsbutton);
           optionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                       Intent myIntent = new Intent();
                       myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.OptionsMenu");
                       startActivity(myIntent);
                }                     
           });
           ImageButton aboutButton = (ImageButton) findViewById(R.id.aboutbutton);
           aboutButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                       
                	   // Any dialog id other than 3 builds the version-notes dialog, so id 1 shows
                	   // it.
                	   EntryPoint.this.showDialog(1);
                }                     
           });

           

           // The options are needed here to decide whether to start a controller connection at
           // startup.
           DbAdaptor db = new DbAdaptor(this);
           db.open();
           os = db.getOptions();
           db.close();
           
           ZSpyApplication app = (ZSpyApplication)getApplicationContext();
           if (os.isIxrilia() && app.getController().isConnected() == false){
        	   // VerifyError is an Error, not an Exception, so it has to be caught by name. It
        	   // signals that loaded classes failed bytecode verification, and in that case the
        	   // connection error dialog (id 3) is shown instead.
        	   try {
        		   app.getControllerUi().startConnectionProcess();
        	   } catch (VerifyError e) {
        		   this.showDialog(3);
        	   }
           }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    
	@Override
	protected void onPause() {
		// This reads the same options copy that onResume used to register, so exactly the
		// listeners added there are removed. adapter stays null until the next onResume creates a
		// new one.
		if (os.isIxrilia()) {
			ZSpyApplication app = (ZSpyApplication)getApplicationContext();
			app.getController().removeJoystickListener(this.adapter);
			app.getController().removeButtonListener(this);
			adapter.removeButtonListener(this);
			adapter = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
    	super.onResume();
    	// Options are reloaded on each resume so that a change saved while this activity was in
    	// the background decides registration, connection and the menu.
    	DbAdaptor db = new DbAdaptor(this);
        db.open();
        os = db.getOptions();
        db.close();
        ZSpyApplication app = (ZSpyApplication)getApplicationContext();
		// The joystick adapter is registered with the controller and then forwards its events back
		// to this activity as button events. onPause removes them only with the controller option
		// on, so only then are they added.
		if (os.isIxrilia()) {
			this.adapter = new JoystickToButtonAdapter();
			app.getController().addJoystickListener(this.adapter);
			app.getController().addButtonListener(this);
			this.adapter.addButtonListener(this);
		}
      	// There are three cases. With the option on and no connection, a connection is started.
      	// With the option off but still connected, the controller is disconnected on a separate
      	// thread so the call does not run on the UI thread. With the option on and already
      	// connected, nothing more happens.
      	if (os.isIxrilia() && (app.getController().isConnected() == false)){
       	   try {
       		   app.getControllerUi().startConnectionProcess();
       	   } catch (VerifyError e) {
       		   this.showDialog(3);
       	   }
        } else if (os.isIxrilia() == false  && app.getController().isConnected()){
    		
        	Thread disconnectorThread = new Thread(this.disconnector);
        	if (app.getController().isConnected()){
        		try {
        			disconnectorThread.start();
        		}catch (VerifyError e) {
        			this.showDialog(3);
        		}
        	}
       }
	}
	
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        View instrView;
        if (id == 3) {
        	instrView = LayoutInflater.from(this).inflate(R.layout.zeemoteerror, null);
            
            dialog = new AlertDialog.Builder(this).setIcon(
                            android.R.drawable.ic_menu_help)
                .setView(instrView).setTitle("Error connecting to Ixrilia")
                .setPositiveButton("OK", null).create();
        }else {
            instrView = LayoutInflater.from(this).inflate(R.layout.about, null);
            
            dialog = new AlertDialog.Builder(this).setIcon(
                            android.R.drawable.ic_menu_help)
                .setView(instrView).setTitle("Version notes")
                .setPositiveButton("OK", null).create();
        }
        return dialog;
    }
    
    /* menu functions */
    /**
	 * Sets up the menu for changing options on the controller
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The controller item is added only when the controller option was on in the options last
		// read.
		if (os.isIxrilia()){
			menu.add(Menu.NONE, 1, Menu.NONE, "IxriliaController");
		}
		return true;
	}
	
	/**
	 * Handler for menu items clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only item 1 has an action, and every item returns true, marking the selection as
		// handled.
		switch (item.getItemId()) {
		case 1:
			((ZSpyApplication)getApplicationContext()).getControllerUi().showControllerMenu();
			break;
		}
		return true;
	}

	/**
	 * Button events from the controller and from the joystick adapter arrive here and are ignored.
	 */
	public void buttonPressed(ButtonEvent evt) {
	}

	public void buttonReleased(ButtonEvent evt) {
	}


}
