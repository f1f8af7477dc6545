/*
 * Loads the stored options once to set the toggles, and each toggle click then flips the stored
 * value through DbAdaptor. The sound and vibration handlers never read the button state, so screen
 * and store stay in step only because both start from the same loaded values. Turning the Ixrilia
 * option on shows an info dialog.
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
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.db.OptionsSet;

/**
 * Options screen for sound, vibration and the Ixrilia controller, each stored through DbAdaptor.
 */
public class OptionsMenu extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.options);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
		
		final ToggleButton soundToggle, vibrationToggle;
		Button ixriliaControlsButton;
		
		// Final so the click listeners can reuse it; each use opens and closes it around the
		// single write.
		final DbAdaptor db = new DbAdaptor(this);
		db.open();
		OptionsSet os = db.getOptions();
		db.close();
		
		soundToggle = (ToggleButton)findViewById(R.id.sound);
		soundToggle.setChecked(os.isSound());
		
		soundToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
				db.open();
				// This flips the stored value rather than writing isChecked, so it relies on the
				// toggle having started from the stored value.
				db.toggleSound();
				db.close();
			}
		});	
		
		vibrationToggle = (ToggleButton)findViewById(R.id.vibration);
		vibrationToggle.setChecked(os.isVibrate());
		
		vibrationToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
				db.open();
				db.toggleVibrate();
				db.close();
			}
		});
		
		final ToggleButton ixriliaButton = (ToggleButton)findViewById(R.id.ixrilia);
		
		ixriliaButton.setChecked(os.isIxrilia());
		
		ixriliaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
				// A separate adaptor is used here, but it is also opened and closed around the one
				// write.
				DbAdaptor db = new DbAdaptor(OptionsMenu.this);
				db.open();
				db.toggleIxrilia();
				db.close();
				
				// The click has already flipped the button, so the dialog appears only when the
				// option is switched on.
				if (ixriliaButton.isChecked())
					showDialog(1);
			}
		});
		
		ixriliaControlsButton = (Button)findViewById(R.id.zeemotecontrols);
		
		ixriliaControlsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
        		Intent myIntent = new Intent();
        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.IxriliaControls");
        		startActivity(myIntent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every id gets the same info dialog. Since showDialog caches by id and nothing removes it,
	 * the first one built is reused.
	 */
	protected Dialog onCreateDialog(final int id) {
    		LayoutInflater factory = LayoutInflater.from(this);

    		final View instrView = factory.inflate(R.layout.aboutzeemote, null);

    		return new AlertDialog.Builder(OptionsMenu.this)
    		.setIcon(android.R.drawable.ic_menu_info_details)
    	    .setView(instrView).setTitle("Ixrilia Controller")
    		.setPositiveButton("Ok", null)
    		.create();

	}

}
