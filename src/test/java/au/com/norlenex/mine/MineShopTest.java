package au.com.norlenex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.ShopItem;
import au.com.norlenex.mine.types.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Selling and buying at the shop, and using what the backpack holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MineShopTest {

	/** Steps the shop to the item and taps purchase. */
	private static void buy(MineScene s, int index) {
		while ((int) s.get("shopIndex") != index) {
			s.tap((int) s.get("shopIndex") < index ? 0.9f : 0.1f, 0.5f);
			s.frame();
		}
		s.tap(0.5f, 0.6f);
		s.frame();
	}

	@Test
	public void shopBuysTheBagThenSellsWhatCashAllows() {
		MineScene s = new MineScene(-1, 1).play();
		Tile[][] g = s.grid;
		KnapSack bag = s.bag;
		g[3][16].setType(38, g);
		g[4][16].setType(11, g);
		s.press(KeyEvent.KEYCODE_DPAD_LEFT);
		s.press(KeyEvent.KEYCODE_DPAD_LEFT);
		s.next();
		s.settle();
		s.press(KeyEvent.KEYCODE_DPAD_LEFT);
		// beside the shop the bag is sold
		assertEquals(15, s.x());
		assertTrue(bag.isEmpty());
		assertEquals(160, bag.getCash());
		assertEquals("$160", s.get("text"));

		s.key(KeyEvent.KEYCODE_DPAD_UP);
		s.frame();
		assertEquals(2, s.mode());
		buy(s, 0);
		assertEquals(150, bag.getCash());
		assertEquals(11, bag.BAG_ITEMS[0].getNumber());
		// the lantern costs 200: refused, then all eight stages bought, then no more
		buy(s, 2);
		ShopItem lantern = bag.SHOP_ITEMS[2];
		assertEquals(150, bag.getCash());
		assertEquals(200, lantern.getCost());
		bag.addCash(20000);
		for (int i = 0; i < 9; i++)
			buy(s, 2);
		assertEquals(-1, lantern.getCost());
		assertEquals(20150 - 7700, bag.getCash());
		assertEquals(2.0f, bag.getMaxTorchPulser(), 1e-4);

		// each stage item's lasting effect
		buy(s, 3);
		assertEquals(15, bag.getFreeSpace());
		buy(s, 4);
		assertEquals(4, bag.getCurrentAxePower());
		buy(s, 5);
		assertEquals(600, bag.getMax_stamina());
		buy(s, 10);
		assertEquals(4, bag.getCurrentDrillPower());
		assertFalse(bag.hasSaw());
		buy(s, 12);
		assertTrue(bag.hasSaw());
		assertEquals(-1, bag.SHOP_ITEMS[12].getCost());
		assertArrayEquals(s.core.getResources().getStringArray(R.array.saw_message), s.get("showBubbleText"));
		while (s.mode() == 10)
			s.next();
		// ladders come five at a time at the same price
		int cash = bag.getCash();
		buy(s, 1);
		buy(s, 1);
		assertEquals(30, bag.BAG_ITEMS[1].getNumber());
		assertEquals(cash - 100, bag.getCash());

		// a brighter lantern shows two tiles around the player
		assertFalse(g[5][15].isDiscovered());
		s.key(KeyEvent.KEYCODE_BACK);
		s.frames(3, 300);
		assertEquals(1, s.mode());
		assertTrue(g[5][15].isDiscovered());

		// the no-supports challenge sells none
		GameSettings three = new GameSettings(2, "three", 3, 80, 130, 180, "collect", 20, 46,
				GameSettings.CONDITION_NO_SUPPORTS);
		s = new MineScene(new Intent().setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain")
				.putExtra("gamesettings", three)).play();
		s.bag.addCash(100);
		s.moveTo(15, 3);
		s.key(KeyEvent.KEYCODE_DPAD_UP);
		s.frame();
		buy(s, 0);
		assertEquals(100, s.bag.getCash());
		assertEquals(0, s.bag.BAG_ITEMS[0].getNumber());
	}

	@Test
	public void signSupportLadderWalkwayAndTheSawTakingThemBack() {
		MineScene s = new MineScene(-1, 1).play().carve(
				"dd.ddd",
				"dd@..d",
				"dddd.d",
				"dddd.d");
		Tile[][] g = s.grid;
		ShopItem[] items = s.bag.BAG_ITEMS;
		// a sign turns with up and is picked up by a long press, saw or not
		items[10].addNumber(1);
		s.use(10);
		assertEquals(19, g[30][10].getType());
		s.press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(59, g[30][10].getSprite());
		s.longPress();
		assertEquals(3, g[30][10].getType());
		assertEquals(1, items[10].getNumber());

		s.use(0);
		assertEquals(9, items[0].getNumber());
		assertTrue(g[29][10].hasSupport() && g[30][10].hasSupport());
		assertFalse(g[28][10].hasSupport());
		s.use(1);
		assertEquals(13, g[30][10].getType());
		assertEquals(19, items[1].getNumber());
		assertEquals(30, s.y());

		// with the saw, a long press takes the ladder back, then the support
		s.bag.SHOP_ITEMS[12].incrementStage();
		s.longPress();
		assertEquals(3, g[30][10].getType());
		assertEquals(20, items[1].getNumber());
		assertTrue(g[30][10].hasSupport());
		s.longPress();
		assertFalse(g[29][10].hasSupport() || g[30][10].hasSupport());
		assertEquals(10, items[0].getNumber());

		// a walkway goes over the chasm ahead and holds the player until sawn away
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		s.use(9);
		assertEquals(18, g[30][12].getType());
		assertEquals(0, items[9].getNumber());
		s.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(30, s.y());
		s.longPress();
		s.settle();
		assertEquals(1, items[9].getNumber());
		assertEquals(12, s.x());
		assertEquals(32, s.y());
	}

	@Test
	public void liftsSeismicSurvivalKitBeaconAndRescue() {
		MineScene s = new MineScene(-1, 1).play().carve(
				"dd.d.ddd",
				"dd@ddd.d");
		Tile[][] g = s.grid;
		ShopItem[] items = s.bag.BAG_ITEMS;
		for (int i = 2; i <= 8; i += 1)
			items[i].addNumber(1);
		g[42][9].setType(10, g);
		g[42][11].setType(10, g);
		s.use(2);
		assertEquals(8, g[30][10].getType());
		for (int y = 31; y <= 41; y++)
			assertEquals(7, g[y][10].getType());
		assertEquals(9, g[42][10].getType());
		assertEquals(10, g[43][10].getType());
		assertTrue(g[42][9].getType() == 11 && g[42][11].getType() == 11);
		// the upgrade turns the lift the player stands on into a turbo lift; one press rides it
		// down to the foot for nothing
		s.use(8);
		assertEquals(17, g[30][10].getType());
		assertEquals(16, g[42][10].getType());
		float stamina = s.stamina();
		s.press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(42, s.y());
		assertEquals(stamina, s.stamina(), 0);

		// the long lift reaches 24 rows down; rock beside its foot becomes dirt
		s.moveTo(14, 30);
		g[54][13].setType(10, g);
		g[54][15].setType(10, g);
		s.use(3);
		assertEquals(8, g[30][14].getType());
		assertEquals(7, g[53][14].getType());
		assertEquals(9, g[54][14].getType());
		assertEquals(10, g[55][14].getType());
		assertTrue(g[54][13].getType() == 11 && g[54][15].getType() == 11);

		// the seismic charge opens the map and reveals four tiles around
		assertFalse(g[34][18].isDiscovered());
		s.use(4);
		s.until(() -> (int) s.get("seismicRange") == 0);
		assertEquals(9, s.mode());
		assertTrue(g[34][18].isDiscovered() && g[26][10].isDiscovered());
		assertFalse(g[35][18].isDiscovered());
		s.key(KeyEvent.KEYCODE_BACK);
		s.until(() -> s.mode() == 1);

		// a survival kit gives 120 stamina, no more than the maximum
		s.set("stamina", 100f);
		s.use(5);
		s.until(() -> !(boolean) s.get("loadstamina"));
		assertEquals(220, s.stamina(), 0);
		items[5].addNumber(1);
		s.set("stamina", 350f);
		s.use(5);
		s.until(() -> !(boolean) s.get("loadstamina"));
		assertEquals(400, s.stamina(), 0);

		// a beacon set down and entered takes the player up, tired as he was
		s.moveTo(12, 29);
		s.use(7);
		assertEquals(15, g[29][12].getType());
		s.set("stamina", 50f);
		s.press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(16, s.mode());
		s.until(() -> s.mode() == 1);
		assertEquals(18, s.x());
		assertEquals(3, s.y());
		assertEquals(50, s.stamina(), 0);
		// calling for rescue restores stamina
		s.use(6);
		assertEquals(12, s.mode());
		s.until(() -> s.mode() != 12);
		assertEquals(400, s.stamina(), 0);
	}
}
