package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import au.com.norlenex.mine.framework.GLSprite;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Init with the renderer stand-in shows the splash and builds every sprite; frames draw
 * each view the game's own inputs lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDrawingTest {

	@Test
	public void initShowsSplashThenBuildsEverySprite() throws Exception {
		GameHarness game = new GameHarness(GameHarness.newGame(1, 0)).init();
		// The splash is made, drawn and shown before the other sprites are made.
		List<Object> order = new ArrayList<>();
		for (Object[] call : game.calls)
			if (call[0].equals("glGenTextures") || call[0].equals("glDrawArrays") || call[0].equals("eglSwapBuffers"))
				order.add(call[0]);
		assertEquals(Arrays.asList("glGenTextures", "glDrawArrays", "eglSwapBuffers", "glGenTextures"), order.subList(0, 4));

		// mTunnelLeft and mTunnelRight are declared but never loaded or drawn.
		for (Field f : MineCore.class.getDeclaredFields()) {
			f.setAccessible(true);
			if (f.getType() == GLSprite.class && !f.getName().equals("mTunnelLeft") && !f.getName().equals("mTunnelRight"))
				assertNotNull(f.getName(), f.get(game.core));
			if (f.getType() == GLSprite[].class && !f.getName().equals("oreSprite"))
				for (GLSprite s : (GLSprite[]) f.get(game.core))
					assertNotNull(f.getName(), s);
		}
		GLSprite[] ore = game.get("oreSprite");
		for (int type = 35; type <= 52; type++)
			if (type < 50 || type == 52)
				assertNotNull("ore " + type, ore[type]);
	}

	@Test
	public void framesDrawEveryView() {
		GameHarness game = new GameHarness(GameHarness.newGame(1, 0)).init();
		draws(game, 6, 20); // the tutorial question

		game.tap(0.1f, 0.9f); // yes
		game.frames(3, 100);
		draws(game, 5, 20); // a tutorial bubble, over the mine view and HUD
		dismissBubbles(game, 1);
		draws(game, 1, 80); // mine view: tiles, player, HUD and its numbers

		game.tap(0.9f, 0.1f); // map
		game.frames(10, 100);
		assertEquals(0.25f, (float) game.get("mapScale"), 0);
		draws(game, 9, 80);
		game.tap(0.1f, 0.9f); // back
		game.frames(10, 100);
		assertEquals(1, (int) game.get("inputMode"));

		game.tap(0.1f, 0.9f); // backpack, with the tutorial's bubble first
		game.frames(3, 100);
		draws(game, 11, 40);
		dismissBubbles(game, 3);
		draws(game, 3, 40);
		game.core.onKeyDown(KeyEvent.KEYCODE_BACK);
		game.frames(5, 100);
		assertEquals(1, (int) game.get("inputMode"));

		// Walk left to stand beside the shop, then go in.
		for (int i = 0; i < 3; i++) {
			game.core.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
			game.frames(5, 100);
		}
		assertEquals(15, (int) game.get("playerCorseX"));
		game.core.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
		game.frames(3, 100);
		draws(game, 10, 40);
		dismissBubbles(game, 2);
		draws(game, 2, 40);
		game.core.onKeyDown(KeyEvent.KEYCODE_BACK);
		game.frames(5, 100);

		game.core.onKeyDown(KeyEvent.KEYCODE_BACK); // the quit bubble
		game.frames(3, 100);
		draws(game, 13, 40);
	}

	/** Draws one frame in the given input mode and checks it drew at least min sprites. */
	private static void draws(GameHarness game, int mode, int min) {
		assertEquals(mode, (int) game.get("inputMode"));
		game.calls.clear();
		game.frames(1, 40);
		int drawn = game.count("glDrawArrays");
		assertTrue("mode " + mode + " drew " + drawn, drawn >= min);
	}

	/** Pages through the bubble showing until the game is in the next mode. */
	private static void dismissBubbles(GameHarness game, int next) {
		for (int i = 0; i < 20 && (int) game.get("inputMode") != next; i++) {
			game.tap(0.9f, 0.9f);
			game.frames(3, 100);
		}
		assertEquals(next, (int) game.get("inputMode"));
	}
}
