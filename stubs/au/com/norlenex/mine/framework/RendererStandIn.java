package au.com.norlenex.mine.framework;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer stand-in for tests. The device's GL and EGL cannot run in the JVM (under Robolectric
 * EGLContext's native set-up fails to link and javax.* cannot be shadowed), so tests hand these
 * plain GL10 and EGL10 objects to the game's init and per-frame methods instead. Every call is
 * accepted and does nothing: glGenTextures hands out distinct texture names, EGL calls report
 * success, anything else returns 0, false or null. The EGL10 is a class rather than a proxy
 * because building a proxy would initialise EGL10's constants, which reach that native set-up.
 */
public final class RendererStandIn {

	private static int nextTexture = 1;

	private RendererStandIn() {
	}

	public static GL10 gl() {
		return gl(null);
	}

	/**
	 * A GL10 that also appends each call, as its method name followed by its arguments, to calls.
	 */
	public static GL10 gl(List<Object[]> calls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					Object[] call = new Object[args == null ? 1 : args.length + 1];
					call[0] = name;
					if (args != null)
						System.arraycopy(args, 0, call, 1, args.length);
					if (calls != null)
						calls.add(call);
					if (name.equals("glGenTextures") && args[1] instanceof int[])
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
					if (name.equals("equals"))
						return proxy == args[0];
					if (name.equals("hashCode"))
						return System.identityHashCode(proxy);
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
							: type == String.class ? "RendererStandIn" : null;
				});
	}

	public static EGL10 egl() {
		return egl(null);
	}

	/**
	 * An EGL10 that appends { "eglSwapBuffers" } to calls at each swap.
	 */
	public static EGL10 egl(List<Object[]> calls) {
		return new EGL10() {
			public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
				if (calls != null)
					calls.add(new Object[] { "eglSwapBuffers" });
				return true;
			}

			public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) { return true; }
			public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
			public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return null; }
			public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return null; }
			public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return null; }
			public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return null; }
			public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
			public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
			public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return true; }
			public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return true; }
			public EGLContext eglGetCurrentContext() { return null; }
			public EGLDisplay eglGetCurrentDisplay() { return null; }
			public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
			public EGLDisplay eglGetDisplay(Object nativeDisplay) { return null; }
			public int eglGetError() { return EGL_SUCCESS; }
			public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }
			public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
			public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
			public String eglQueryString(EGLDisplay display, int name) { return "RendererStandIn"; }
			public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
			public boolean eglReleaseThread() { return true; }
			public boolean eglTerminate(EGLDisplay display) { return true; }
			public boolean eglWaitGL() { return true; }
			public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
		};
	}
}
