/*
 * Robolectric tests of the title screen, EntryPoint. One test presses each button and checks the
 * screen it opens or the dialog it shows. The other checks, through reflection, which button
 * listeners remain on the application's Controller after a resume and pause cycle.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixrilia.zc.Controller;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The title screen's buttons open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

	@Test
	public void eachTitleButtonOpensItsScreen() {
		EntryPoint title = Robolectric.buildActivity(EntryPoint.class).setup().get();
		int[] buttons = { R.id.playgame, R.id.challengesbutton, R.id.optionsbutton };
		String[] screens = { "MainMenu", "Challenges", "OptionsMenu" };
		for (int i = 0; i < buttons.length; i++) {
			title.findViewById(buttons[i]).performClick();
			// Each intent is taken off the queue as it is read, so each button is checked alone.
			Intent started = shadowOf(title).getNextStartedActivity();
			assertEquals("au.com.norlenex.mine." + screens[i], started.getComponent().getClassName());
		}

		// The about button opens a dialog rather than a screen.
		title.findViewById(R.id.aboutbutton).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Version notes", shadowOf(about).getTitle().toString());
	}

	@Test
	public void controllerOptionOffLeavesNoListenersOnTheController() throws Exception {
		ZSpyApplication app = (ZSpyApplication) RuntimeEnvironment.getApplication();
		// Resuming a second time and then pausing checks that repeated resumes add no listener
		// that a pause fails to remove.
		Robolectric.buildActivity(EntryPoint.class).setup().pause().resume().pause();
		// only the application's own listener stays
		Field buttons = Controller.class.getDeclaredField("buttonListenerList");
		// The field is private, so it is read through reflection.
		buttons.setAccessible(true);
		// The list must hold exactly the application and nothing else.
		assertEquals(Collections.singletonList(app), buttons.get(app.getController()));
	}
}
