/*
 * Supplies one list row per entry of a GameSettings array, in array order. Each row is inflated
 * fresh and filled from the entry's name, aim, best time and medal image, and that text already
 * reflects whether the entry is locked or complete. A status change therefore shows only after the
 * list draws its rows again.
 */
package au.com.norlenex.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Handles rows for the list adapter holding the games
 */
public class ChallengeAdaptor extends BaseAdapter {
	
	private GameSettings[] challengeList; 

	/**
	 * Creates the adapter
	 * @param challengeList Array of game settings that control the behaviour of the challenges
	 */
    public ChallengeAdaptor(GameSettings [] challengeList) {
           this.challengeList = challengeList;
    }

    public int getCount() {
           return challengeList.length;
    }

    public Object getItem(int i) {
           return challengeList[i];
    }

    /**
     * The id is simply the row position, which is also the index into the challenge array.
     */
    public long getItemId(int i) {
           return i;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so each row shows the current
     * state of the entry at that position. getMedalImg returns 0 when no medal has been set.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	GameSettings gs = this.challengeList[position];
    	
    	
    	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.challengerow, null);
    	TextView tv = (TextView)v.findViewById(R.id.levelname);
           tv.setText(gs.getName(parent.getContext()));
           tv = (TextView)v.findViewById(R.id.levelaim);
           tv.setText(gs.getAimString());
           tv = (TextView)v.findViewById(R.id.levelbest);
           tv.setText(gs.getBestString(parent.getContext()));
           
           ImageView iv = (ImageView)v.findViewById(R.id.medal);
           iv.setImageResource(gs.getMedalImg());
           return v;
    }

}
