/*
 * Robolectric test of the Difficulty screen. It is built with save slot 3 and clicks each
 * difficulty button in order. Each click must start MineMain carrying that slot, the button's
 * index as the difficulty, and no "useCow" extra.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each difficulty button starts a new game in the slot picked on the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DifficultyTest {

	@Test
	public void eachButtonStartsItsDifficultyAndNoCowBeforeHardIsCompleted() {
		Difficulty screen = Robolectric.buildActivity(Difficulty.class,
				new Intent().putExtra("saveSlot", 3)).setup().get();
		int[] buttons = { R.id.easygame, R.id.mediumgame, R.id.hardgame, R.id.kidsgame, R.id.extremegame };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each iteration sees only
			// its own click.
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals("au.com.norlenex.mine.MineMain", started.getComponent().getClassName());
			assertEquals(3, started.getIntExtra("saveSlot", 0));
			assertEquals(i, started.getIntExtra("difficulty", -1));
			assertFalse(started.hasExtra("useCow"));

			// A long click must start nothing, so it adds no intent to the queue.
			screen.findViewById(buttons[i]).performLongClick();
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}
}
