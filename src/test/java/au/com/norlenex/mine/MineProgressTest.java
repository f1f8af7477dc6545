/*
 * Plays games through GameHarness and checks what they leave behind: the save file that MainMenu
 * resumes, the challenge progress rows and hard-completion flag in the database, and the Intents
 * that long presses on Difficulty start. play starts a game, answers the tutorial question "no",
 * and runs frames until normal play (input mode 1). runUntil steps 40 ms frames until a given
 * mode. progress and completedHard each open a DbAdaptor, read one value and close it, so every
 * read sees what earlier frames stored.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import au.com.norlenex.mine.db.DbAdaptor;
import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a game stores - the camp save, a challenge's time left, hard completion.
 */
@RunWith(RobolectricTestRunner.class)
public class MineProgressTest {

	/** Runs 40 ms frames until the game is in the input mode, failing after 100. */
	private static void runUntil(GameHarness game, int mode) {
		// 100 frames of 40 ms give the game up to 4 s of play time to reach the mode.
		for (int i = 0; i < 100 && (int) game.get("inputMode") != mode; i++)
			game.frames(1, 40);
		assertEquals(mode, (int) game.get("inputMode"));
	}

	/** Starts a game and, when it asks, answers the tutorial question "no". */
	private static GameHarness play(Intent intent) {
		GameHarness game = new GameHarness(intent).init();
		// On the tutorial question a tap at the lower right is "no"; the lower left is "yes".
		game.tap(0.9f, 0.9f);
		runUntil(game, 1);
		return game;
	}

	private static GameProgress[] progress(Context context) {
		DbAdaptor db = new DbAdaptor(context);
		db.open();
		GameProgress[] stored = db.getGameProgress();
		db.close();
		return stored;
	}

	private static boolean completedHard(Context context) {
		DbAdaptor db = new DbAdaptor(context);
		db.open();
		boolean completed = db.getOptions().hasCompletedHard();
		db.close();
		return completed;
	}

	@Test
	public void campSaveIsResumedFromItsSlot() {
		// Slot 2, difficulty 2.
		GameHarness game = play(GameHarness.newGame(2, 2));
		game.core.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.frames(20, 40);
		assertEquals(19, (int) game.get("playerCorseX"));
		// Up at column 19 enters the camp, input mode 4, which asks whether to save.
		game.core.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
		runUntil(game, 4);
		KnapSack bag = game.get("knapSack");
		// The extra cash and the two flags set on tiles must all come back through the save file
		// for the checks below to pass.
		bag.addCash(1234);
		Tile[][] grid = game.get("grid");
		grid[30][7].setHasSupport(true);
		grid[31][7].setDiscovered(true);
		// "yes": one frame shows the saving sprite, the next saves and goes back to play
		game.tap(0.1f, 0.9f);
		runUntil(game, 1);

		// A fresh MainMenu reads the slots from files, so slot 2's filled look shows that the camp
		// wrote the save.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, new Intent()).setup().get();
		assertEquals(R.drawable.slot2_button,
				shadowOf(menu.findViewById(R.id.twogame).getBackground()).getCreatedFromResId());
		menu.findViewById(R.id.twogame).performClick();
		// Feeding the menu's started Intent to a new harness resumes the game as a click on the
		// slot would.
		GameHarness resumed = new GameHarness(shadowOf(menu).getNextStartedActivity()).init();
		assertEquals(2, (int) resumed.get("difficulty"));
		assertEquals(bag.getCash(), ((KnapSack) resumed.get("knapSack")).getCash());
		Tile[][] loaded = resumed.get("grid");
		assertEquals(grid.length, loaded.length);
		for (int y = 0; y < grid.length; y++)
			for (int x = 0; x < grid[y].length; x++) {
				String at = y + "," + x;
				assertEquals(at, grid[y][x].getType(), loaded[y][x].getType());
				assertEquals(at, grid[y][x].hasSupport(), loaded[y][x].hasSupport());
				assertEquals(at, grid[y][x].isDiscovered(), loaded[y][x].isDiscovered());
			}
		assertTrue(loaded[30][7].hasSupport() && loaded[31][7].isDiscovered());
	}

	@Test
	public void timedChallengeStoresTimeLeftOrEndsWhenOutOfTime() {
		Challenges list = Robolectric.buildActivity(Challenges.class, new Intent()).setup().get();
		// The Intent that tapping the first row of the challenge list starts.
		Intent challengeOne = ChallengesTest.tap(list, 0);

		GameHarness game = new GameHarness(challengeOne).init();
		// The challenge opens on its aim bubble, and the clock stays at 180000 ms while the bubble
		// shows.
		assertEquals(5, (int) game.get("inputMode"));
		game.frames(1, 40);
		assertEquals(180000L, (long) game.get("timeLeft"));
		game.tap(0.9f, 0.9f);
		runUntil(game, 1);
		game.frames(1, 40);
		assertTrue((long) game.get("timeLeft") < 180000L);
		// With 30 ms left, a 40 ms frame runs the clock out and shows the out-of-time bubble (mode
		// 15).
		game.set("timeLeft", 30L);
		game.frames(1, 40);
		assertEquals(15, (int) game.get("inputMode"));
		assertArrayEquals(new String[] { list.getString(R.string.out_of_time) }, game.get("showBubbleText"));
		game.tap(0.9f, 0.9f);
		runUntil(game, 14);
		game.frames(1, 40);
		assertTrue(game.controller.get().isFinishing());
		// A game that ran out of time stores no progress, so the read gives null.
		assertNull(progress(list));

		// Same challenge again: with 400 added to the cash, the next frame finishes it and stores
		// a single row.
		game = play(challengeOne);
		((KnapSack) game.get("knapSack")).addCash(400);
		game.frames(1, 40);
		assertEquals(15, (int) game.get("inputMode"));
		long left = game.get("timeLeft");
		GameProgress[] stored = progress(list);
		assertEquals(1, stored.length);
		assertEquals(0, stored[0].getLevelCode());
		// The best value stored is the time left in milliseconds.
		assertEquals((int) left, stored[0].getBest());

		list = Robolectric.buildActivity(Challenges.class, new Intent()).setup().get();
		String[] row = ChallengesTest.row(list, 0);
		// The list shows the seconds used, 180 minus whole seconds left; for example, 179960 ms
		// left shows 180 - 179 = 1.
		assertEquals(list.getString(R.string.your_best) + ": " + (180 - left / 1000) + " "
				+ list.getString(R.string.seconds), row[2]);
		// The fourth column holds the medal's drawable id as text.
		assertEquals("" + R.drawable.gold, row[3]);
	}

	@Test
	public void bigGemRecordsCompletionOnlyOnHard() {
		for (int difficulty : new int[] { 0, 2 }) {
			GameHarness game = play(GameHarness.newGame(1, difficulty));
			Tile[][] grid = game.get("grid");
			// Searches the second-lowest row from column 1 for the big gem (type 50); the loop
			// needs one to be there.
			int y = grid.length - 2, x = 1;
			while (grid[y][x].getType() != 50)
				x++;
			// stand in a pocket dug beside the gem
			grid[y][x - 1].setType(3, grid);
			// Solid tiles above and below the pocket keep the player from falling before the dig.
			grid[y - 1][x - 1].setType(11, grid);
			grid[y + 1][x - 1].setType(11, grid);
			game.set("playerCorseX", x - 1);
			game.set("playerCorseY", y);
			((KnapSack) game.get("knapSack")).setCurrentAxePower(1000);
			game.core.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
			game.frames(1, 40);
			assertEquals(3, grid[y][x].getType());
			assertArrayEquals(game.core.getResources().getStringArray(difficulty == 2 ? R.array.complete_hard
					: R.array.complete_easy), game.get("showBubbleText"));
			// Only difficulty 2 sets the hard-completion flag in the database.
			assertEquals(difficulty == 2, completedHard(game.core.getContext()));
		}

		Difficulty screen = Robolectric.buildActivity(Difficulty.class,
				new Intent().putExtra("saveSlot", 2)).setup().get();
		int[] buttons = { R.id.easygame, R.id.mediumgame, R.id.hardgame, R.id.kidsgame, R.id.extremegame };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performLongClick();
			Intent started = shadowOf(screen).getNextStartedActivity();
			// The fourth button starts nothing when long-pressed.
			if (i == 3) {
				assertNull(started);
				continue;
			}
			// Every other long press starts a game with useCow passed as the string "true", the
			// button's index as its difficulty, and the screen's slot.
			assertEquals("true", started.getStringExtra("useCow"));
			assertEquals(i, started.getIntExtra("difficulty", -1));
			assertEquals(2, started.getIntExtra("saveSlot", 0));
		}
	}
}
