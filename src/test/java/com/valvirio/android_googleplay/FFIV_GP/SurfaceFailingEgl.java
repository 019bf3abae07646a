/*
 * Stubs the EGL10 interface for tests in which window-surface creation must fail a set number of
 * times before it succeeds. Only eglCreateWindowSurface has behaviour. Its attempts counter
 * persists across calls on one instance, so each test needs a fresh object.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL whose window surface comes only at the given attempt (a surface, then none; a throw
 * counts as a failed attempt too). A hand-written class, because EGL10's own class set-up needs
 * the device's EGL library.
 */
class SurfaceFailingEgl implements EGL10 {
	/**
	 * The attempt number, counted from 1, that returns a surface; attempts before it fail and
	 * later ones return null.
	 */
	final int succeedAt;
	int attempts;

	SurfaceFailingEgl(int succeedAt) {
		this.succeedAt = succeedAt;
	}

	/**
	 * Counts each call: the first always throws, the one equal to succeedAt returns a new surface,
	 * and every other returns null. With succeedAt 3 the calls give a throw, null, a surface, then
	 * null again. With succeedAt 1 or below no call yields a surface, because the first call
	 * throws.
	 */
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) {
		if (++attempts == 1) {
			throw new IllegalStateException("no surface yet");
		}
		return attempts == succeedAt ? new EGLSurface() { } : null;
	}

	/**
	 * The remaining EGL calls do nothing and report false, null or zero, so code reaching them
	 * sees no display, config or context.
	 */
	public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { return false; }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
	public EGLContext eglGetCurrentContext() { return null; }
	public EGLDisplay eglGetCurrentDisplay() { return null; }
	public EGLSurface eglGetCurrentSurface(int r) { return null; }
	public EGLDisplay eglGetDisplay(Object d) { return null; }
	public int eglGetError() { return 0; }
	public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
	public String eglQueryString(EGLDisplay d, int n) { return null; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
	public boolean eglReleaseThread() { return false; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglTerminate(EGLDisplay d) { return false; }
	public boolean eglWaitGL() { return false; }
	public boolean eglWaitNative(int e, Object b) { return false; }
}
