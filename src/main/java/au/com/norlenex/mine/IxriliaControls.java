/*
 * Screen that only displays the zeemotecontrols layout on creation, holding no state and adding
 * nothing to teardown.
 */
package au.com.norlenex.mine;

import android.app.Activity;
import android.os.Bundle;

public class IxriliaControls extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.zeemotecontrols );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
