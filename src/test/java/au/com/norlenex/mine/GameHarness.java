package au.com.norlenex.mine;

import android.content.Intent;
import android.view.MotionEvent;

import au.com.norlenex.mine.framework.RendererStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared test helper: starts MineMain with an Intent, does what the render thread does (init,
 * then updatePhysics and drawFrame per frame) with the renderer stand-in, and reads or writes
 * MineCore's private fields by reflection.
 */
public class GameHarness {

	public final ActivityController<MineMain> controller;
	public MineCore core;
	/** Every GL call made through gl (and each EGL swap), as method name then arguments. */
	public final List<Object[]> calls = new ArrayList<>();
	public final GL10 gl = RendererStandIn.gl(calls);

	/** The Intent Difficulty sends for a new game. */
	public static Intent newGame(int saveSlot, int difficulty) {
		return new Intent().setClassName("au.com.norlenex.mine", "au.com.norlenex.mine.MineMain")
				.putExtra("saveSlot", saveSlot).putExtra("difficulty", difficulty);
	}

	/** Starts MineMain (created, started, resumed, visible). */
	public GameHarness(Intent intent) {
		controller = Robolectric.buildActivity(MineMain.class, intent).setup();
		core = controller.get().mineCore;
	}

	/** What the render thread does once the surface exists. */
	public GameHarness init() {
		core.init(gl, RendererStandIn.egl(calls), null, null);
		return this;
	}

	/** Saves the activity's state, builds a new MineMain from it (as after a rotation). */
	public GameHarness recreate() {
		controller.recreate();
		core = controller.get().mineCore;
		return this;
	}

	/** Runs count frames, each ms after the one before. */
	public void frames(int count, long ms) {
		for (int i = 0; i < count; i++) {
			set("mLastTime", System.currentTimeMillis() - ms);
			core.updatePhysics();
			core.drawFrame(gl);
		}
	}

	/** A tap released at the given fractions of the view's width and height. */
	public void tap(float fx, float fy) {
		core.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fx * core.getWidth(), fy * core.getHeight(), 0));
	}

	/** How many times the named GL call was made since the list was last cleared. */
	public int count(String name) {
		int n = 0;
		for (Object[] c : calls)
			if (c[0].equals(name))
				n++;
		return n;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		try {
			return (T) field(name).get(core);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public void set(String name, Object value) {
		try {
			field(name).set(core, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String name) {
		try {
			Field f = MineCore.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}
}
