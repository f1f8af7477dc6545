package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as Android would: the launcher Intent from the manifest brings up the
 * ZSpyApplication, then EntryPoint; prints what the title screen shows.
 * Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("au.com.norlenex.mine");
		EntryPoint title = Robolectric.buildActivity(EntryPoint.class, launch).setup().get();
		assertEquals(EntryPoint.class.getName(), launch.getComponent().getClassName());
		System.out.println(title.getApplication().getClass().getSimpleName() + " started " + launch.getComponent().getShortClassName());
		System.out.println("Title: " + title.getTitle());
		ViewGroup root = (ViewGroup) title.findViewById(R.id.playgame).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View button = root.getChildAt(i);
			System.out.println("[" + button.getContentDescription() + "] "
					+ title.getResources().getResourceEntryName(button.getId()));
		}
	}
}
