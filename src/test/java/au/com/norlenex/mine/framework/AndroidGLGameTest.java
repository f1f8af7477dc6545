package au.com.norlenex.mine.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * drawSprite's placement, read back from the transform and quad it hands to GL: the anchors
 * MineCore's call sites rely on, scaling about the sprite's centre, and the cropped stamina bar.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidGLGameTest {

	private final List<Object[]> calls = new ArrayList<>();
	private final GL10 gl = RendererStandIn.gl(calls);
	private final AndroidGLGame game = new AndroidGLGame(Robolectric.buildActivity(Activity.class).setup().get(), 40, 480, 320) {
		protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {
		}

		protected void updatePhysics() {
		}

		protected void drawFrame(GL10 gl) {
		}
	};

	/** Draws and returns the canvas rectangle covered: left, bottom, right, top. */
	private float[] draw(int w, int h, float x, int xAlign, float y, int yAlign, float sx, float sy, boolean crop) {
		calls.clear();
		game.drawSprite(gl, new GLSprite(7, w, h), x, xAlign, y, yAlign, 0, sx, sy, crop);
		Object[] t = call("glTranslatef", 0), s = call("glScalef", 0);
		FloatBuffer v = (FloatBuffer) call("glVertexPointer", 0)[4];
		float tx = (Float) t[1], ty = (Float) t[2], kx = (Float) s[1], ky = (Float) s[2];
		return new float[] { tx + kx * v.get(0), ty + ky * v.get(1), tx + kx * v.get(6), ty + ky * v.get(7) };
	}

	private Object[] call(String name, int skip) {
		for (Object[] c : calls)
			if (c[0].equals(name) && skip-- == 0)
				return c;
		throw new AssertionError(name + " not called");
	}

	@Test
	public void anchorsScaleAndCrop() {
		// A mine tile: x is the left edge, y the bottom edge (y grows upward).
		assertArrayEquals(new float[] { 208, 128, 272, 192 }, draw(64, 64, 208, 0, 128, 2, 1, 1, false), 0.01f);
		// The player: centred on both axes.
		assertArrayEquals(new float[] { 215.5f, 128, 264.5f, 178 }, draw(49, 50, 240, 1, 153, 1, 1, 1, false), 0.01f);
		// The cancel button: right edge; the HUD strip: top edge at the canvas top.
		assertArrayEquals(new float[] { 221, 20, 455, 89 }, draw(234, 69, 455, 2, 20, 2, 1, 1, false), 0.01f);
		assertArrayEquals(new float[] { 0, 245, 480, 320 }, draw(480, 75, 0, 0, 320, 3, 1, 1, false), 0.01f);
		assertEquals(7, call("glBindTexture", 0)[2]);
		assertEquals(GL10.GL_TRIANGLE_STRIP, call("glDrawArrays", 0)[1]);

		// Scaling is about the placed sprite's centre: a map tile at half zoom stays centred on
		// its cell, and the 4x torch overlay placed beyond the corner covers the whole canvas.
		assertArrayEquals(new float[] { 224, 144, 256, 176 }, draw(64, 64, 208, 0, 128, 2, 0.5f, 0.5f, false), 0.01f);
		float[] torch = draw(512, 512, 530, 0, 370, 2, 4, 4, false);
		assertTrue(torch[0] < 0 && torch[1] < 0 && torch[2] > 480 && torch[3] > 320);

		// Crop: the half-full stamina bar keeps its left end and shows the left half of its image,
		// then the sprite quad's texture coordinates are restored.
		assertArrayEquals(new float[] { 37, 294, 230, 376 }, draw(386, 82, 37, 0, 294, 2, 0.5f, 1, true), 0.01f);
		FloatBuffer tex = (FloatBuffer) call("glTexCoordPointer", 0)[4];
		assertArrayEquals(new float[] { 0, 1, 0.5f, 1, 0, 0, 0.5f, 0 }, new float[] { tex.get(0), tex.get(1),
				tex.get(2), tex.get(3), tex.get(4), tex.get(5), tex.get(6), tex.get(7) }, 0);
		assertSame(game.texBuff, call("glTexCoordPointer", 1)[4]);
	}
}
