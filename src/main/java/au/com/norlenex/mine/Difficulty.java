/*
 * Lets the player pick a difficulty and then starts MineMain with it. Every launch carries the
 * save slot from the launching intent, which defaults to 1, along with a MineCore difficulty
 * constant. For easy, medium, hard and extreme, a long press also adds a useCow extra, but only
 * when the stored options report that hard has been completed. The kids button has no long-press
 * variant. The options are read once, in onCreate, so a change made elsewhere takes effect only
 * when this activity is created again.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import au.com.norlenex.mine.db.DbAdaptor;

public class Difficulty extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This comes after the title-bar request above because Android requires window features to
        // be requested before content is set.
        setContentView(R.layout.difficulty);
        DbAdaptor db = new DbAdaptor(this);
        // The database is opened only long enough to read this one flag, and it is closed before
        // any listener is attached.
        db.open();
        boolean allowCow = db.getOptions().hasCompletedHard();
        db.close();
        // saveSlot is declared final so the anonymous listeners below can capture it. It is 1 both
        // when the intent has no extras and when the extras lack a saveSlot key.
        final int saveSlot;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	saveSlot = extras.getInt("saveSlot",1);
        } else {
        	saveSlot = 1;
        }
        ImageButton kidsButton = (ImageButton) findViewById(R.id.kidsgame);
        // Every listener builds the same explicit intent to MineMain; they differ only in the
        // difficulty constant and, for long presses, the useCow extra. This activity is not
        // finished, so leaving the game returns here.
        kidsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                   Intent myIntent = new Intent();
                   myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                   myIntent.putExtra("saveSlot",saveSlot); 
                   myIntent.putExtra("difficulty",MineCore.DIFFICULTY_KIDS); 
                   startActivity(myIntent);     
            }                     
        });
        ImageButton easyButton = (ImageButton) findViewById(R.id.easygame);
        easyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                   
                   Intent myIntent = new Intent();
                   myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                   myIntent.putExtra("saveSlot",saveSlot); 
                   myIntent.putExtra("difficulty",MineCore.DIFFICULTY_EASY); 
                   startActivity(myIntent);                       

            }                     
        });
        // Without this flag the easy button gets no long-press listener, so a long press has no
        // special effect.
        if (allowCow) {
        	easyButton.setOnLongClickListener(new View.OnLongClickListener() {
        		public boolean onLongClick(View arg0){

                   Intent myIntent = new Intent();
                   myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                   myIntent.putExtra("saveSlot",saveSlot); 
                   // useCow is stored as the String "true" rather than a boolean, so it has to be
                   // read back as a string extra and not with a boolean getter.
                   myIntent.putExtra("useCow","true");
                   myIntent.putExtra("difficulty",MineCore.DIFFICULTY_EASY); 
                   startActivity(myIntent);                       

            	// Returning true consumes the long press, so the button's ordinary click listener
            	// does not also start a second game.
            	return true;
        	}
        	
        });
        }
        ImageButton mediumButton = (ImageButton) findViewById(R.id.mediumgame);
        mediumButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                  
                   Intent myIntent = new Intent();
                   myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                   myIntent.putExtra("saveSlot",saveSlot); 
                   myIntent.putExtra("difficulty",MineCore.DIFFICULTY_MEDIUM); 
                   startActivity(myIntent);                       

            }                     
        });
        // This is the same long-press launch as for easy, using the medium difficulty.
        if (allowCow) {
        	mediumButton.setOnLongClickListener(new View.OnLongClickListener() {
        		public boolean onLongClick(View arg0){
        			Intent myIntent = new Intent();
                   myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                   myIntent.putExtra("saveSlot",saveSlot); 
                   myIntent.putExtra("useCow","true");
                   myIntent.putExtra("difficulty",MineCore.DIFFICULTY_MEDIUM); 
                   startActivity(myIntent);

                   return true;
        		}
        	});
        }
        ImageButton hardButton = (ImageButton) findViewById(R.id.hardgame);
        hardButton.setOnClickListener(new View.OnClickListener() {

             public void onClick(View arg0) {
                    
                    Intent myIntent = new Intent();
                    myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                    myIntent.putExtra("saveSlot",saveSlot); 
                    myIntent.putExtra("difficulty",MineCore.DIFFICULTY_HARD); 
                    startActivity(myIntent);                       

             }                     
        });
        // This is the same long-press launch, using the hard difficulty.
        if (allowCow) {
        	hardButton.setOnLongClickListener(new View.OnLongClickListener() {
        		public boolean onLongClick(View arg0) {
        			Intent myIntent = new Intent();
                     myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                     myIntent.putExtra("saveSlot",saveSlot); 
                     myIntent.putExtra("useCow","true");
                     myIntent.putExtra("difficulty",MineCore.DIFFICULTY_HARD); 
                     startActivity(myIntent);
                     return true;
        		}
        	});
        }
        ImageButton extremeButton = (ImageButton) findViewById(R.id.extremegame);
        extremeButton.setOnClickListener(new View.OnClickListener() {

             public void onClick(View arg0) {
                    
                    Intent myIntent = new Intent();
                    myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                    myIntent.putExtra("saveSlot",saveSlot); 
                    myIntent.putExtra("difficulty",MineCore.DIFFICULTY_EXTREME); 
                    startActivity(myIntent);                       

             }                     
        });
        // This is the same long-press launch, using the extreme difficulty.
        if (allowCow) {
        	extremeButton.setOnLongClickListener(new View.OnLongClickListener() {
        		public boolean onLongClick(View arg0) {
        			Intent myIntent = new Intent();
                     myIntent.setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain");
                     myIntent.putExtra("saveSlot",saveSlot); 
                     myIntent.putExtra("useCow","true");
                     myIntent.putExtra("difficulty",MineCore.DIFFICULTY_EXTREME); 
                     startActivity(myIntent);
                     return true;
        		}
        	});
        }
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    /**
     * Every launch above uses startActivity, not startActivityForResult, so none of them delivers
     * a result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    }    

}
