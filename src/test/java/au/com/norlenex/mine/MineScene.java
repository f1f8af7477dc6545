package au.com.norlenex.mine;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.mine.types.KnapSack;
import au.com.norlenex.mine.types.Tile;

import java.util.function.BooleanSupplier;

/**
 * Test helper for the play tests: a game started as Difficulty starts it, GL up, and a small known
 * neighbourhood laid into the real grid. Frames are 300 ms apart.
 */
class MineScene extends GameHarness {

	/** Tile types for the characters of carve: tunnel, player (on tunnel), dirt, rock, gold, coal, map. */
	private static final String CODES = ".@drgcm";
	private static final int[] TYPES = { 3, 3, 11, 10, 38, 46, 48 };

	final Tile[][] grid;
	final KnapSack bag;

	MineScene(int saveSlot, int difficulty) {
		this(newGame(saveSlot, difficulty));
	}

	MineScene(Intent intent) {
		super(intent);
		init();
		grid = get("grid");
		bag = get("knapSack");
	}

	/** Answers "no" to the tutorial question or pages through the opening bubble until play. */
	MineScene play() {
		for (int i = 0; i < 20 && mode() != 1; i++) {
			if (get("bubbleSlideDown"))
				tap(0.9f, 0.9f);
			frame();
		}
		return this;
	}

	/**
	 * Fills rows 22 to 38, columns 1 to 25 with dirt, then lays the rows with their top left at
	 * column 8, row 29, and puts the player on the '@'.
	 */
	MineScene carve(String... rows) {
		for (int y = 22; y <= 38; y++)
			for (int x = 1; x <= 25; x++)
				grid[y][x].setType(11, grid);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length(); c++) {
				grid[29 + r][8 + c].setType(TYPES[CODES.indexOf(rows[r].charAt(c))], grid);
				if (rows[r].charAt(c) == '@')
					moveTo(8 + c, 29 + r);
			}
		return this;
	}

	void moveTo(int x, int y) {
		set("playerCorseX", x);
		set("playerCorseY", y);
		set("onLift", false);
	}

	int x() {
		return get("playerCorseX");
	}

	int y() {
		return get("playerCorseY");
	}

	int mode() {
		return get("inputMode");
	}

	float stamina() {
		return get("stamina");
	}

	void frame() {
		frames(1, 300);
	}

	/** A key press as MineMain receives it. */
	void key(int code) {
		controller.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** A key press, then frames until the moves and digs it started are over. */
	void press(int code) {
		key(code);
		settle();
	}

	/** Runs frames until the player stands still in play, or another mode takes over. */
	void settle() {
		for (int i = 0; i < 100; i++) {
			boolean idle = idle();
			int x = x(), y = y();
			frame();
			if (mode() != 1 || idle && idle() && x == x() && y == y())
				return;
		}
		fail("still moving");
	}

	private boolean idle() {
		return (float) get("animating") == 0 && (int) get("input") == 0 && (int) get("suggestedInput") == 0;
	}

	void until(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			frame();
		if (!done.getAsBoolean())
			fail("never happened");
	}

	/** A bubble page turned (bottom right corner), then one frame. */
	void next() {
		tap(0.9f, 0.9f);
		frame();
	}

	/** Opens the backpack, steps to the item and uses it, then lets the bubble go. */
	void use(int index) {
		tap(0.1f, 0.9f);
		frame();
		for (int i = 0; i < index; i++) {
			tap(0.9f, 0.5f);
			frame();
		}
		tap(0.5f, 0.6f);
		frames(2, 300);
	}

	/** Holds a finger down for more than 700 ms, then lifts it. */
	void longPress() {
		core.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, core.getWidth() / 2f, core.getHeight() / 2f, 0));
		long down = get("longpresstimer");
		if (down != -1)
			set("longpresstimer", down - 800);
		frame();
		tap(0.5f, 0.5f);
	}
}
