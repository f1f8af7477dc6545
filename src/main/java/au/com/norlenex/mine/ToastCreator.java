package au.com.norlenex.mine;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Class which creates customised toasts
 */
public class ToastCreator {
	
	/**
	 * Create an initial loading toast 
	 * 
	 * @param parentActivity
	 * 				The parent class which the toast is to be displayed on
	 */
	public static void createLoadingToast(Activity parentActivity) {
		
        // Inflates the loading layout, using the activity's toast_layout_root view as its parent,
        // and shows it as a centred long toast.
        LayoutInflater inflater = parentActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.loading,
                                       (ViewGroup) parentActivity.findViewById(R.id.toast_layout_root));
        
        Toast toast = new Toast(parentActivity.getApplicationContext());
        // Centred with zero offsets; LENGTH_LONG keeps the message up longer than the short
        // default.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);        
        toast.setView(layout);        
        // Show the toast
        toast.show();
	}
}
