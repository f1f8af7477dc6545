package au.com.norlenex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import au.com.norlenex.mine.filesystem.FileAdaptor;
import au.com.norlenex.mine.filesystem.SaveGame;
import au.com.norlenex.mine.types.Tile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Moving and digging, rock falls and rescue, the map view, quitting.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePlayTest {

	@Test
	public void walkClimbAndDigWithPickaxeAndDrill() throws Exception {
		MineScene s = new MineScene(-1, 0).play().carve(
				"dd.ddddd",
				"d.@dgmcd",
				"dddddd.d",
				"dddddd.d");
		Tile[][] g = s.grid;
		s.tap(0.1f, 0.5f);
		s.settle();
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(10, s.x());
		// the centre key sets a ladder here and climbs it; down comes back for free
		s.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(13, g[30][10].getType());
		assertEquals(19, s.bag.BAG_ITEMS[1].getNumber());
		assertEquals(29, s.y());
		s.press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(30, s.y());
		assertEquals(400 - 1 - 1 - 1.5f, s.stamina(), 0);

		// dirt of toughness 5 takes three pickaxe hits of 3 stamina, then the player steps in
		s.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		s.frame();
		assertEquals(11, g[30][11].getType());
		assertTrue(g[30][11].hasCracks() > 0);
		s.settle();
		assertEquals(11, s.x());
		assertEquals(3, g[30][11].getType());
		assertEquals(396.5f - 3 * 3 - 1 - 1, s.stamina(), 0);

		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(5, s.mode());
		String found = s.<String[]>get("showBubbleText")[0];
		assertTrue(found, found.contains("gold") && found.contains("$160"));
		assertEquals(38, s.bag.getLastOre().getType());
		assertEquals(9, s.bag.getFreeSpace());
		s.next();
		s.settle();
		assertEquals(12, s.x());

		// the pick button cycles pickaxe, none (no digging), and the drill once one is owned
		s.tap(0.9f, 0.9f);
		s.frame();
		s.tap(0.9f, 0.9f);
		s.frame();
		assertEquals(1, (int) s.get("pickMode"));
		s.tap(0.9f, 0.9f);
		s.frame();
		float before = s.stamina();
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(48, g[30][13].getType());
		assertEquals(before, s.stamina(), 0);
		s.bag.setCurrentDrillPower(4);
		s.tap(0.9f, 0.9f);
		s.frame();
		assertEquals(3, (int) s.get("pickMode"));

		// the map tile, two drill hits of 1 stamina, reveals 5 tiles around
		assertFalse(g[25][7].isDiscovered());
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertArrayEquals(s.core.getResources().getStringArray(R.array.scroll), s.get("showBubbleText"));
		assertEquals(before - 1 - 1 - 1, s.stamina(), 0);
		assertTrue(g[25][7].isDiscovered() && g[35][17].isDiscovered());
		assertFalse(g[24][12].isDiscovered());
		s.next();
		s.settle();
		assertEquals(13, s.x());

		// a full bag leaves the coal behind; stepping into its hole drops two rows
		Field size = s.bag.getClass().getDeclaredField("size");
		size.setAccessible(true);
		size.set(s.bag, 1);
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("backpack full", s.get("text"));
		assertEquals(38, s.bag.getLastOre().getType());
		assertEquals(0, s.bag.getFreeSpace());
		assertEquals(14, s.x());
		assertEquals(32, s.y());
		// tunnels show roof and floor where the tiles above and below are solid
		assertEquals(4, g[30][11].getSprite());
		assertEquals(8, g[30][14].getSprite());
		assertEquals(12, g[31][14].getSprite());
		assertEquals(10, g[32][14].getSprite());

		// any quarter of the big gem breaks all four and gives one gem
		size.set(s.bag, 10);
		g[33][15].setType(50, g);
		g[33][16].setType(51, g);
		g[32][15].setType(51, g);
		g[32][16].setType(51, g);
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (Tile t : new Tile[] { g[33][15], g[33][16], g[32][15], g[32][16] })
			assertEquals(3, t.getType());
		assertEquals(50, s.bag.getLastOre().getType());
		assertEquals(8, s.bag.getFreeSpace());
	}

	@Test
	public void onlyFromBelowChallengeKeepsJustTheOreDugUpwards() {
		GameSettings four = new GameSettings(3, "four", 3, 70, 90, 120, "collect", 10, 46,
				GameSettings.CONDITION_ONLY_FROM_BELOW);
		MineScene s = new MineScene(new Intent().setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain")
				.putExtra("gamesettings", four)).play().carve(
				"ddcd",
				"dd@c");
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, s.grid[30][11].getType());
		assertTrue(s.bag.isEmpty());
		s.press(KeyEvent.KEYCODE_DPAD_LEFT);
		s.press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(3, s.grid[29][10].getType());
		assertEquals(46, s.bag.getLastOre().getType());
		assertEquals(1, s.bag.getCollectCount());
	}

	@Test
	public void undercutRockShakesFallsAndCrushes() throws Exception {
		MineScene s = new MineScene(-1, 0).play().carve(
				"dddr",
				"dd@g",
				"dddd");
		Tile[][] g = s.grid;
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(5, s.mode());
		s.next();
		List<Integer> shakes = new ArrayList<>();
		do {
			s.frame();
			shakes.add(s.<Integer>get("shake"));
		} while (s.mode() != 12 && shakes.size() < 30);
		// 3 s of warning, harder as the fall nears, then the rock lands on the player
		assertEquals(11, s.x());
		assertEquals(10, g[30][11].getType());
		assertEquals(3, g[29][11].getType());
		assertEquals(12, s.mode());
		assertEquals(1, (int) shakes.get(1));
		assertEquals(3, (int) shakes.get(shakes.size() - 2));
		assertTrue(shakes.size() >= 9);
		// rescued to the surface: stamina back, the gold lost, then the stuck bubble
		s.set("stamina", 10f);
		s.until(() -> s.mode() != 12);
		assertEquals(18, s.x());
		assertEquals(3, s.y());
		assertEquals(400, s.stamina(), 0);
		assertTrue(s.bag.isEmpty());
		assertEquals(0, s.bag.getCash());
		assertArrayEquals(s.core.getResources().getStringArray(R.array.tutorial_stuck), s.get("showBubbleText"));

		// a fall of six rows in extreme mode ends the game and deletes its save
		MineScene e = new MineScene(3, 4).play().carve(
				"@.",
				"d.",
				"d.",
				"d.",
				"d.",
				"d.",
				"d.");
		SaveGame save = new SaveGame();
		save.setId(3);
		save.setGrid(e.grid);
		save.setKnapsack(e.bag);
		assertTrue(FileAdaptor.saveGameFile(save));
		e.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(35, e.y());
		assertEquals(17, e.mode());
		assertFalse(FileAdaptor.hasSaveSlot(3));
		e.until(() -> e.mode() == 19);
		e.next();
		e.frames(2, 300);
		assertTrue(e.controller.get().isFinishing());
	}

	@Test
	public void mapViewZoomsOutPansAndZoomsBackIn() {
		MineScene s = new MineScene(-1, 1).play();
		s.tap(0.9f, 0.1f);
		s.frames(4, 300);
		assertEquals(9, s.mode());
		assertEquals(0.25f, (float) s.get("mapScale"), 0);
		s.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		s.frame();
		s.tap(0.9f, 0.5f);
		s.frame();
		s.key(KeyEvent.KEYCODE_DPAD_UP);
		s.frame();
		assertEquals(22, (int) s.get("mapX"));
		assertEquals(5, (int) s.get("mapY"));
		// back zooms in, panning home to the player
		s.key(KeyEvent.KEYCODE_BACK);
		s.until(() -> s.mode() == 1);
		assertEquals(1f, (float) s.get("mapScale"), 0);
		assertEquals(18, (int) s.get("mapX"));
		assertEquals(3, (int) s.get("mapY"));
	}

	@Test
	public void backOpensQuitBubbleThatCancelsOrQuits() {
		MineScene s = new MineScene(-1, 1).play();
		s.key(KeyEvent.KEYCODE_BACK);
		assertEquals(13, s.mode());
		s.key(KeyEvent.KEYCODE_BACK);
		s.tap(0.9f, 0.9f);
		s.frames(2, 300);
		assertEquals(1, s.mode());
		assertFalse(s.controller.get().isFinishing());
		s.key(KeyEvent.KEYCODE_BACK);
		s.frame();
		s.tap(0.1f, 0.9f);
		s.frame();
		assertTrue(s.controller.get().isFinishing());
	}
}
