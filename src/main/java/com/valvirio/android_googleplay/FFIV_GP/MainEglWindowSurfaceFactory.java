/*
 * Creates and destroys the window surface that MainActivity's GLSurfaceView draws into.
 * createWindowSurface tries up to retryLimit times, sleeping 50 ms after each null or throwing
 * attempt, and calls appEnd when all attempts fail. A created surface also sets the shared ready
 * flag, which the context factory clears.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class MainEglWindowSurfaceFactory
  implements GLSurfaceView.EGLWindowSurfaceFactory
{
  final MainActivity activity;

  MainEglWindowSurfaceFactory(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public EGLSurface createWindowSurface(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLConfig paramEGLConfig, Object paramObject)
  {
    EGLSurface localEGLSurface = null;
    // Retry surface creation a limited number of times, pausing between failed attempts
    for (int i = MainActivity.retryLimit; (localEGLSurface == null) && (i > 0); i--)
    {
      try
      {
        localEGLSurface = paramEGL10.eglCreateWindowSurface(paramEGLDisplay, paramEGLConfig, paramObject, null);
        // ready is set as soon as the call returns without throwing, before the null check below
        // runs.
        MainActivity.ready = true;
      }
      catch (Throwable localThrowable)
      {
      }
      if (localEGLSurface == null)
      {
        try
        {
          Thread.sleep(50L);
        }
        catch (Exception localException)
        {
        }
      }
    }
    // If retryLimit is 0 or less, the loop never runs and this branch is taken immediately.
    if (localEGLSurface == null)
      this.activity.appEnd();
    return localEGLSurface;
  }

  public void destroySurface(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLSurface paramEGLSurface)
  {
    // ready is left as it is here. It is cleared only in MainEglContextFactory.destroyContext.
    paramEGL10.eglDestroySurface(paramEGLDisplay, paramEGLSurface);
  }
}
