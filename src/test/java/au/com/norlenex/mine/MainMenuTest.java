/*
 * Checks the save-slot menu against files written with FileAdaptor. Before each test, an otherwise
 * empty SaveGame is written for slot 2 and then MainMenu is built, so the menu reads slot 2 as
 * filled and slots 1 and 3 as empty. A slot's look is read back as the drawable resource its
 * button background was created from. Clicks are checked by the Intent each one starts, and long
 * presses by the confirm dialog, the file that remains, the redrawn button and the toast.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import au.com.norlenex.mine.filesystem.FileAdaptor;
import au.com.norlenex.mine.filesystem.SaveGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The save slots show and open their games, and a save can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Slot buttons in order, so slot n is SLOTS[n - 1].
	 */
	private static final int[] SLOTS = { R.id.onegame, R.id.twogame, R.id.threegame };

	private MainMenu menu;

	/** A save in slot 2 only, then the menu as the title screen opens it. */
	@Before
	public void fillSlotTwo() {
		SaveGame save = new SaveGame();
		save.setId(2);
		// saveGameFile returns true when the file was written; asserting it makes setup fail at
		// once instead of in a later check.
		assertTrue(FileAdaptor.saveGameFile(save));
		menu = Robolectric.buildActivity(MainMenu.class, new Intent()).setup().get();
	}

	private int look(int slot) {
		// Robolectric's drawable shadow gives the resource id the background was created from,
		// which the tests compare with R.drawable ids.
		return shadowOf(menu.findViewById(SLOTS[slot - 1]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void emptySlotsPickDifficultyAndFilledSlotResumes() {
		assertEquals(R.drawable.emptyslot_button, look(1));
		assertEquals(R.drawable.slot2_button, look(2));
		assertEquals(R.drawable.emptyslot_button, look(3));

		// Only slot 2 holds a save, so it alone opens the game directly; the empty slots go to the
		// difficulty screen.
		String[] screens = { "Difficulty", "MineMain", "Difficulty" };
		for (int slot = 1; slot <= 3; slot++) {
			menu.findViewById(SLOTS[slot - 1]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each pass reads the Intent
			// from its own click.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals("au.com.norlenex.mine." + screens[slot - 1], started.getComponent().getClassName());
			assertEquals(slot, started.getIntExtra("saveSlot", 0));
			// A click passes only the slot number.
			assertFalse(started.hasExtra("difficulty"));
		}
	}

	@Test
	public void longPressDeletesTheSaveOnlyWhenConfirmed() {
		menu.findViewById(R.id.twogame).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.slot) + " 2",
				((TextView) dialog.findViewById(R.id.profileName)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the button click posted before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FileAdaptor.hasSaveSlot(2));

		menu.findViewById(R.id.twogame).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FileAdaptor.hasSaveSlot(2));
		// The button switches to the empty look in the same menu, without rebuilding the activity.
		assertEquals(R.drawable.emptyslot_button, look(2));
		assertEquals(menu.getString(R.string.save_deleted), ShadowToast.getTextOfLatestToast());
	}
}
