/*
 * Lists the fixed set of challenges and starts a game for any challenge that is not locked. The
 * challenge array is built in onCreate, where every entry starts locked. Each onResume reads saved
 * progress from the database, marks those challenges complete with their best times, unlocks the
 * one after the highest completed, and sets a new adapter so the rows redraw. Tapping a row passes
 * that challenge's GameSettings to MineMain as a serializable extra.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.norlenex.mine.db.DbAdaptor;

/**
 * Menu to access the challenge games and show progress
 */

public class Challenges extends Activity implements AdapterView.OnItemClickListener {
	

	GameSettings [] challenges;
	
	ListView mList;
	
	private DbAdaptor mdb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           // Each entry's id equals its array index, and updateChallengeSet relies on this: it
           // finds a progress record's challenge by indexing this array with the record's sub type
           // code. Entries can't be reordered or removed without matching the stored data.
           // Arguments follow the constructor order: id, name, mode, gold, silver and bronze aims
           // in seconds, description, target, target type and condition.
           challenges = new GameSettings[]{
        		   new GameSettings(0,this.getString(R.string.challenge_one),GameSettings.AIM_SPEED_GOLD,80,130,180,this.getString(R.string.challenge_one_desc),400,0,GameSettings.CONDITION_NONE),     		   
        		   new GameSettings(1,this.getString(R.string.challenge_two),GameSettings.AIM_SPEED_COLLECT_ITEM,100,200,240,this.getString(R.string.challenge_two_desc),5,40,GameSettings.CONDITION_NONE),
        		   new GameSettings(2,this.getString(R.string.challenge_three),GameSettings.AIM_SPEED_COLLECT_ITEM,80,130,180,this.getString(R.string.challenge_three_desc),20,46,GameSettings.CONDITION_NO_SUPPORTS),
        		   new GameSettings(3,this.getString(R.string.challenge_four),GameSettings.AIM_SPEED_COLLECT_ITEM,70,90,120,this.getString(R.string.challenge_four_desc),10,46,GameSettings.CONDITION_ONLY_FROM_BELOW),
        		   new GameSettings(4,this.getString(R.string.challenge_five),GameSettings.AIM_SPEED_COLLECT_ITEM,150,220,300,this.getString(R.string.challenge_five_desc),20,46,GameSettings.CONDITION_NO_LADDERS),
        		   new GameSettings(5,this.getString(R.string.challenge_six),GameSettings.AIM_SPEED_COLLECT_ITEM,180,240,300,this.getString(R.string.challenge_six_desc),10,40,GameSettings.CONDITION_ALL_COAL),
        		   new GameSettings(6,this.getString(R.string.challenge_seven),GameSettings.AIM_SPEED_GOLD,300,360,420,this.getString(R.string.challenge_seven_desc),1000,0,GameSettings.CONDITION_NONE),     		   
        		   new GameSettings(7,this.getString(R.string.challenge_eight),GameSettings.AIM_SPEED_COLLECT_ITEM,130,180,240,this.getString(R.string.challenge_eight_desc),1,38,GameSettings.CONDITION_CASH_START),
        		   new GameSettings(8,this.getString(R.string.challenge_nine),GameSettings.AIM_SPEED_COLLECT_ITEM,180,240,300,this.getString(R.string.challenge_nine_desc),3,47,GameSettings.CONDITION_NONE),
        		   new GameSettings(9,this.getString(R.string.challenge_ten),GameSettings.AIM_SPEED_GOLD,60,120,180,this.getString(R.string.challenge_ten_desc),100000,0,GameSettings.CONDITION_BIG_GEM),
        		   new GameSettings(10,this.getString(R.string.challenge_eleven),GameSettings.AIM_SPEED_GOLD,110,150,180,this.getString(R.string.challenge_eleven_desc),100000,0,GameSettings.CONDITION_BIG_GEM_CHASM),
           };
           //hide title bar
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           //hide status bar
           getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
           // This call comes after the title-bar request above because Android requires window
           // features to be requested before content is set.
           setContentView(R.layout.challenges);
           // The adaptor is kept for the life of the activity and is opened and closed around each
           // progress read in updateChallengeSet.
           mdb = new DbAdaptor(this);
           getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
           
           mList = (ListView) findViewById(R.id.challengelistview);
           mList.setAdapter(new ChallengeAdaptor(challenges));
           mList.setOnItemClickListener(this);
           
           
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on locked rows do nothing, while unlocked and completed challenges both start a
		// game.
		if (this.challenges[position].getStatus() != GameSettings.STATUS_LOCKED){
	        GameSettings g = this.challenges[position];
	        Intent myIntent = new Intent();
	        myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
	        myIntent.putExtra("gamesettings",g);
	        startActivity(myIntent);
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// Progress is reloaded on every resume, so the list reflects anything stored while this
    	// activity was in the background.
    	updateChallengeSet();
    }
    
    /**
     * Updates the challenge settings with the progress from the database and refreshes the list display
     */
    private void updateChallengeSet() {
    	mdb.open();
  	   	GameProgress [] gp = mdb.getGameProgress();
  	   	// max tracks the highest completed index and stays -1 when there are no records, so the
  	   	// unlock step below then opens challenge 0. For example, records with sub type codes 0 and
  	   	// 1 give max 1 and unlock challenge 2.
  	   	int max = -1;
  	   	if (gp != null) {
  	   		for (int i = 0; i < gp.length; i++) {
  	   			// The sub type code is the record's level code modulo 1000, so a level code of
  	   			// 2003 selects index 3.
  	   			challenges[gp[i].getLevelSubTypeCode()].setBest(gp[i].getBest());
  	   			challenges[gp[i].getLevelSubTypeCode()].setStatus(GameSettings.STATUS_COMPLETE);
  	   			if (gp[i].getLevelSubTypeCode() > max) {
  	   				max = gp[i].getLevelSubTypeCode();
  	   			}
  	   		}
  	   	}
  	   	mdb.close();
  	   	// When the last challenge is complete, max equals length - 1 and nothing more is unlocked.
  	   	// Index max + 1 is never complete, because max is the highest completed index, so this
  	   	// step never overwrites a COMPLETE status.
  	   	if (max < challenges.length - 1) {
  	   		challenges[max + 1].setStatus(GameSettings.STATUS_UNLOCKED);
  	   	}
  	   	// A new adapter is set because rows read their status only when they are drawn.
  	   	// setSelection then scrolls to the highest completed row.
  	   	mList.setAdapter(new ChallengeAdaptor(challenges));
  	   	mList.setSelection(max);
    }
   
    
    
}
