/*
 * Robolectric tests that build the OptionsMenu activity, click its toggles, and check both what
 * the database then holds and what a freshly built screen shows. shown() reads the three toggles
 * in the fixed order sound, vibration, controller, and stored() reads the saved OptionsSet through
 * its own short-lived DbAdaptor. The second test follows the controls button into IxriliaControls
 * and checks the image it displays.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.db.OptionsSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The option toggles are stored and shown again; the controller has its info and controls.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	/**
	 * The array positions are the fixed order the assertions index: 0 sound, 1 vibration, 2
	 * controller.
	 */
	private static boolean[] shown(OptionsMenu screen) {
		return new boolean[] { ((ToggleButton) screen.findViewById(R.id.sound)).isChecked(),
				((ToggleButton) screen.findViewById(R.id.vibration)).isChecked(),
				((ToggleButton) screen.findViewById(R.id.ixrilia)).isChecked() };
	}

	private static OptionsSet stored(OptionsMenu screen) {
		// Opens and closes a fresh adaptor on each call, so each assertion reads what the clicks
		// before it stored.
		DbAdaptor db = new DbAdaptor(screen);
		db.open();
		OptionsSet os = db.getOptions();
		db.close();
		return os;
	}

	@Test
	public void togglesAreStoredAndShownAgain() {
		OptionsMenu screen = Robolectric.buildActivity(OptionsMenu.class, new Intent()).setup().get();
		// A new install starts with sound and vibration on and the controller off.
		assertTrue(shown(screen)[0] && shown(screen)[1] && !shown(screen)[2]);

		screen.findViewById(R.id.sound).performClick();
		screen.findViewById(R.id.vibration).performClick();
		assertFalse(stored(screen).isSound() || stored(screen).isVibrate());
		// Turning the controller on both stores it and pops up an info dialog titled for the
		// controller.
		screen.findViewById(R.id.ixrilia).performClick();
		assertTrue(stored(screen).isIxrilia());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals("Ixrilia Controller", shadowOf(info).getTitle().toString());

		// A second build of the screen shows the stored values, so every toggle now reads the
		// opposite of its default.
		screen = Robolectric.buildActivity(OptionsMenu.class, new Intent()).setup().get();
		assertTrue(!shown(screen)[0] && !shown(screen)[1] && shown(screen)[2]);
		screen.findViewById(R.id.sound).performClick();
		screen.findViewById(R.id.ixrilia).performClick();
		assertTrue(stored(screen).isSound());
		assertFalse(stored(screen).isIxrilia());
		// Turning the controller off shows no new dialog, so the latest one is still the first.
		assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void controlsButtonOpensTheControllerLayout() {
		OptionsMenu screen = Robolectric.buildActivity(OptionsMenu.class, new Intent()).setup().get();
		screen.findViewById(R.id.zeemotecontrols).performClick();
		// Takes the intent the controls button started, and the controls screen is then built from
		// it.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("au.com.norlenex.mine.IxriliaControls", started.getComponent().getClassName());
		IxriliaControls controls = Robolectric.buildActivity(IxriliaControls.class, started).setup().get();
		ViewGroup content = controls.findViewById(android.R.id.content);
		// The layout's only content is an ImageView at child 0, whose drawable must come from the
		// controls image resource.
		ImageView image = (ImageView) content.getChildAt(0);
		assertEquals(R.drawable.ixrilia_controls, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
