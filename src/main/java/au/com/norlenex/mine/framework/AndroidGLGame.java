package au.com.norlenex.mine.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A view that owns an OpenGL ES 1.0 surface and its frame loop. Once the surface exists a render
 * thread sets up EGL, calls init once, then updatePhysics and drawFrame every frame at the frame
 * rate given. Drawing uses a canvas of the given size with y growing upward, whatever the view's
 * size in pixels.
 */
public abstract class AndroidGLGame extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * View size in pixels.
	 */
	protected int width, height;

	/**
	 * Texture coordinates of the sprite quad, in the vertex order drawSprite uses: bottom left,
	 * bottom right, top left, top right. Bitmap rows run downward, so the bottom takes t = 1.
	 */
	protected FloatBuffer texBuff = floats(0, 1, 1, 1, 0, 0, 1, 0);

	private final FloatBuffer verts = floats(new float[8]);
	private final FloatBuffer cropBuff = floats(new float[8]);
	private final long frameMillis;
	private final float canvasWidth, canvasHeight;
	private volatile boolean running, resized;
	private Thread renderThread;

	public AndroidGLGame(Activity parent, int frameRate, float canvasWidth, float canvasHeight) {
		super(parent);
		frameMillis = 1000 / frameRate;
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		getHolder().addCallback(this);
	}

	/**
	 * Called once on the render thread when the GL context is current, before any frame.
	 */
	protected abstract void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface);

	protected abstract void updatePhysics();

	protected abstract void drawFrame(GL10 gl);

	/**
	 * Loads a drawable at its own pixel size (no density scaling) into a new texture. Must run
	 * while the GL context is current.
	 */
	protected GLSprite createSprite(GL10 gl, Context context, int resId, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return new GLSprite(names[0], w, h);
	}

	protected void drawSprite(GL10 gl, GLSprite sprite, float x, int xAlign, float y, int yAlign,
			float angle, float scaleX, float scaleY) {
		drawSprite(gl, sprite, x, xAlign, y, yAlign, angle, scaleX, scaleY, false);
	}

	/**
	 * Draws a sprite in canvas units. The unscaled sprite is placed with x as its left edge
	 * (xAlign 0), centre (1) or right edge (2), and y as its centre (yAlign 1), bottom (2) or top
	 * (3); it is then rotated by angle degrees and scaled about its centre. With crop, the quad
	 * keeps its placed bottom left corner and shows only the scaleX by scaleY share of the image
	 * from there.
	 */
	protected void drawSprite(GL10 gl, GLSprite sprite, float x, int xAlign, float y, int yAlign,
			float angle, float scaleX, float scaleY, boolean crop) {
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		float left = crop ? -0.5f : -scaleX / 2;
		float bottom = crop ? -0.5f : -scaleY / 2;
		verts.put(0, left).put(1, bottom).put(2, left + scaleX).put(3, bottom)
				.put(4, left).put(5, bottom + scaleY).put(6, left + scaleX).put(7, bottom + scaleY);
		gl.glPushMatrix();
		gl.glTranslatef(x + w * (1 - xAlign) / 2, y + h * (yAlign == 1 ? 0 : yAlign == 2 ? 0.5f : -0.5f), 0);
		if (angle != 0)
			gl.glRotatef(angle, 0, 0, 1);
		gl.glScalef(w, h, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.textureName);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, verts);
		if (crop) {
			cropBuff.put(0, 0).put(1, 1).put(2, scaleX).put(3, 1)
					.put(4, 0).put(5, 1 - scaleY).put(6, scaleX).put(7, 1 - scaleY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cropBuff);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (crop)
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		gl.glPopMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * The surface has its size: start the render thread the first time, later just resize.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
		resized = true;
		if (renderThread == null) {
			running = true;
			renderThread = new Thread(this::render, "GL render");
			renderThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		renderThread = null;
	}

	/**
	 * The render thread: EGL set-up, init, then the frame loop until the surface goes.
	 */
	private void render() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(dpy, new int[2]);
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(dpy, new int[] { EGL10.EGL_NONE }, configs, 1, new int[1]);
		EGLContext context = egl.eglCreateContext(dpy, configs[0], EGL10.EGL_NO_CONTEXT, null);
		EGLSurface surface = egl.eglCreateWindowSurface(dpy, configs[0], getHolder(), null);
		egl.eglMakeCurrent(dpy, surface, surface, context);
		GL10 gl = (GL10) context.getGL();

		gl.glViewport(0, 0, width, height);
		resized = false;
		// init draws its splash through its own mapping; frames use this canvas projection.
		init(gl, egl, dpy, surface);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, canvasWidth, 0, canvasHeight, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		while (running) {
			long start = SystemClock.uptimeMillis();
			if (resized) {
				resized = false;
				gl.glViewport(0, 0, width, height);
			}
			// Holds the game's lock for the frame, so a synchronized game method never runs mid-frame.
			synchronized (this) {
				updatePhysics();
				drawFrame(gl);
			}
			egl.eglSwapBuffers(dpy, surface);
			long wait = frameMillis - (SystemClock.uptimeMillis() - start);
			if (wait > 0)
				SystemClock.sleep(wait);
		}

		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(dpy, surface);
		egl.eglDestroyContext(dpy, context);
		egl.eglTerminate(dpy);
	}

	private static FloatBuffer floats(float... values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
