/*
 * Shows three save-slot buttons and sends the player to a new or saved game. Each button's
 * background shows whether FileAdaptor reports a save for that slot, and a tap starts Difficulty
 * for an empty slot or MineMain for a filled one, passing the slot number as the "saveSlot" extra.
 * A long press opens a delete dialog whose dialog id is the slot number itself, and onCreateDialog
 * turns that id back into the slot to delete. onResume re-reads all three slots so the backgrounds
 * stay current when the player returns from a game.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.norlenex.mine.filesystem.FileAdaptor;

public class MainMenu extends Activity {
	
	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so this sets every background, including the
		// filled-slot images that onCreate never sets.
		checkSaveSlots();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.mainmenu);

		ImageButton oneButton = (ImageButton)findViewById(R.id.onegame);
		
		// Only the empty image is set here; the numbered image for a filled slot comes from
		// checkSaveSlots in onResume.
		if (!FileAdaptor.hasSaveSlot(1))
			oneButton.setBackgroundResource(R.drawable.emptyslot_button);
		
		oneButton.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v) 
			{
				// Activity caches dialogs by id, so removing it first makes onCreateDialog build a
				// new one each time.
				removeDialog(1);
				showDialog(1);
				return true;
			}
		});
		oneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The save is checked at tap time, not when the listener is built, so a slot
				// deleted through the dialog starts a new game at once.
				if (!FileAdaptor.hasSaveSlot(1))
				{
	        		Intent myIntent = new Intent();
	        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.Difficulty");
	        		myIntent.putExtra("saveSlot", 1);
	        		startActivity(myIntent);
				}
				else
				{
	        		Intent myIntent = new Intent();
	        		// No "difficulty" extra is sent here, so MineMain treats the launch as a saved
	        		// game rather than a new one.
	        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
	        		myIntent.putExtra("saveSlot", 1);
	        		startActivity(myIntent);
				}
			}
		});
		
		// Slot 2 uses the same pattern as slot 1, with 2 as slot number, extra value and dialog
		// id.
		ImageButton twoButton = (ImageButton)findViewById(R.id.twogame);
		
		if (!FileAdaptor.hasSaveSlot(2))
			twoButton.setBackgroundResource(R.drawable.emptyslot_button);
		
		twoButton.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v) 
			{
				removeDialog(2);
				showDialog(2);
				return true;
			}
		});
		twoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!FileAdaptor.hasSaveSlot(2))
				{
	        		Intent myIntent = new Intent();
	        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.Difficulty");
	        		myIntent.putExtra("saveSlot", 2);
	        		startActivity(myIntent);
				}
				else
				{
	        		Intent myIntent = new Intent();
	        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
	        		myIntent.putExtra("saveSlot", 2);
	        		startActivity(myIntent);
				}
			}
		});
		
		// Slot 3 uses the same pattern, with 3 as slot number, extra value and dialog id.
		ImageButton threeButton = (ImageButton)findViewById(R.id.threegame);
		
		if (!FileAdaptor.hasSaveSlot(3))
			threeButton.setBackgroundResource(R.drawable.emptyslot_button);
		
		threeButton.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v) 
			{
				removeDialog(3);
				showDialog(3);
				return true;
			}
		});
		threeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!FileAdaptor.hasSaveSlot(3))
				{
	        		Intent myIntent = new Intent();
	        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.Difficulty");
	        		myIntent.putExtra("saveSlot", 3);
	        		startActivity(myIntent);
				}
				else
				{
	        		Intent myIntent = new Intent();
	        		myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
	        		myIntent.putExtra("saveSlot", 3);
	        		startActivity(myIntent);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * The id passed to showDialog is the slot number, from 1 to 3. The delete button removes that
	 * slot's save file, refreshes the backgrounds and shows a toast. Cancel has no listener and
	 * only dismisses the dialog.
	 */
	protected Dialog onCreateDialog(final int id) {
		LayoutInflater factory = LayoutInflater.from(this);
		final int slot = id;

		final View textEntryView = factory.inflate(R.layout.deleteslot, null);
		TextView tv = (TextView)textEntryView.findViewById(R.id.profileName);
		
		// For id 2 the label is the localized "slot" string, a space, then 2.
		tv.setText(getString(R.string.slot)+" "+slot);
		
		return new AlertDialog.Builder(MainMenu.this).setIcon(
				android.R.drawable.ic_menu_delete).setView(textEntryView).setTitle(
				getString(R.string.delete_savegame)).setPositiveButton(
				getString(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						FileAdaptor.deleteSaveFile(slot);
						// Refreshing here turns the deleted slot's button to the empty image at
						// once, without waiting for onResume.
						checkSaveSlots();
				        Toast.makeText(MainMenu.this, getString(R.string.save_deleted), Toast.LENGTH_SHORT).show();
						
					}
				}).setNegativeButton(
				getString(R.string.cancel), null).create();
	}
	
	/**
	 * Unlike onCreate, this sets both the empty and the numbered images, so a slot that gains or
	 * loses a save is redrawn correctly.
	 */
	protected void checkSaveSlots()
	{
		if (!FileAdaptor.hasSaveSlot(1))
			((ImageButton)findViewById(R.id.onegame)).setBackgroundResource(R.drawable.emptyslot_button);
		else
			((ImageButton)findViewById(R.id.onegame)).setBackgroundResource(R.drawable.slot1_button);
		if (!FileAdaptor.hasSaveSlot(2))
			((ImageButton)findViewById(R.id.twogame)).setBackgroundResource(R.drawable.emptyslot_button);
		else
			((ImageButton)findViewById(R.id.twogame)).setBackgroundResource(R.drawable.slot2_button);
		if (!FileAdaptor.hasSaveSlot(3))
			((ImageButton)findViewById(R.id.threegame)).setBackgroundResource(R.drawable.emptyslot_button);
		else
			((ImageButton)findViewById(R.id.threegame)).setBackgroundResource(R.drawable.slot3_button);
	}
	

}
