package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.ShopItem;
import au.com.norlenex.mine.types.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * MineMain started as Difficulty and Challenges start it builds MineCore and its map,
 * shows the loading toast, and at GL init builds the shop and bag catalogues.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void newGameBuildsMapCataloguesAndAsksForTheTutorial() throws Exception {
		GameHarness game = new GameHarness(GameHarness.newGame(1, 0));
		assertSame(game.core, game.controller.get().findViewById(8769));
		assertEquals(1, ShadowToast.shownToastCount());
		// the 480 by 320 canvas needs a landscape window
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.controller.get().getPackageManager()
				.getActivityInfo(game.controller.get().getComponentName(), 0).screenOrientation);
		Tile[][] grid = game.get("grid");
		assertEquals(350, grid.length);
		// A standard game places rocks by the entrance and asks about the tutorial.
		assertEquals(10, grid[4][24].getType());
		assertEquals(14, grid[3][22].getType());
		assertEquals(6, (int) game.get("inputMode"));

		game.init();
		KnapSack bag = game.get("knapSack");
		assertEquals(16, bag.SHOP_ITEMS.length);
		assertEquals(11, bag.BAG_ITEMS.length);
		for (ShopItem item : bag.SHOP_ITEMS)
			assertNotNull(item.getImage());
		for (ShopItem item : bag.BAG_ITEMS)
			assertNotNull(item.getImage());
		assertEquals(10, bag.BAG_ITEMS[0].getNumber());
		assertEquals(20, bag.BAG_ITEMS[1].getNumber());
	}

	@Test
	public void kidsAndChallengeMapsDiffer() {
		Tile[][] kids = new GameHarness(GameHarness.newGame(2, 3)).get("grid");
		assertNotEquals(10, kids[4][24].getType());

		// Challenge ten as Challenges sends it: the big gem is buried by the entrance, the aim
		// shows in a bubble instead of the tutorial question, and the clock starts at the bronze aim.
		GameSettings ten = new GameSettings(9, "ten", 2, 60, 120, 180, "earn $100000", 100000,
				GameSettings.CONDITION_NONE, GameSettings.CONDITION_BIG_GEM);
		GameHarness game = new GameHarness(new Intent().setClassName("au.com.norlenex.mine",
				"au.com.norlenex.mine.MineMain").putExtra("gamesettings", ten));
		Tile[][] grid = game.get("grid");
		assertEquals(50, grid[5][19].getType());
		assertEquals(5, (int) game.get("inputMode"));
		assertEquals(180000L, (long) game.get("timeLeft"));
		assertEquals(-1, (int) game.get("saveSlot"));
	}
}
