/*
 * Two checks on MineMain across activity lifecycle changes, both using GameHarness to read and
 * write MineCore's private fields. The first puts position, stamina, the tutorial flag, cash and a
 * bag count into MineCore, recreates the activity from its saved state, and finds them again on
 * the new MineCore. The second pauses and resumes the activity and finds that the old SoundPool is
 * released, a new one is made, and a played sound reaches only the new pool.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import au.com.norlenex.mine.types.KnapSack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The activity's saved state and the sounds across pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

	@Test
	public void savedStateRestoresPositionStaminaTutorialAndBag() {
		GameHarness game = new GameHarness(GameHarness.newGame(1, 1)).init();
		game.set("playerCorseX", 21);
		game.set("playerCorseY", 9);
		game.set("stamina", 123f);
		game.set("tutorial", true);
		KnapSack bag = game.get("knapSack");
		bag.addCash(250);
		// After init this bag item holds 20, so using 3 leaves the 17 checked after recreation.
		bag.BAG_ITEMS[1].useNumber(3);

		// The harness rebinds core to the new activity's MineCore, so every later get reads
		// restored values, not the old object.
		game.recreate();
		assertEquals(21, (int) game.get("playerCorseX"));
		assertEquals(9, (int) game.get("playerCorseY"));
		assertEquals(123f, (float) game.get("stamina"), 0);
		assertTrue(game.get("tutorial"));
		bag = game.get("knapSack");
		assertEquals(250, bag.getCash());
		assertEquals(17, bag.BAG_ITEMS[1].getNumber());
		// The map is not in the bundle, so the restored game closes (its slot still holds the save).
		assertTrue(game.controller.get().isFinishing());
	}

	@Test
	public void pauseReleasesSoundsAndResumeLoadsThemAgain() {
		GameHarness game = new GameHarness(GameHarness.newGame(1, 1));
		// The pool is kept from before the pause so its released state and its play record can be
		// checked after resume.
		SoundPool before = game.get("soundPool");
		game.controller.pause();
		// PlayerBase state 0 is "released".
		assertEquals(0, (int) ReflectionHelpers.getField(before, "mState"));

		game.controller.resume();
		SoundPool after = game.get("soundPool");
		// Resume builds a new SoundPool rather than reopening the released one.
		assertNotSame(before, after);
		game.core.playSound(MineCore.SOUND_PICKAXE);
		assertTrue(shadowOf(after).wasResourcePlayed(R.raw.hit));
		assertFalse(shadowOf(before).wasResourcePlayed(R.raw.hit));
	}
}
