/*
 * Creates and destroys the GL rendering context for MainActivity's GLSurfaceView. createContext
 * tries eglCreateContext up to retryLimit times, sleeping 50 ms after each failure, and calls
 * appEnd if every attempt fails. destroyContext clears the shared ready flag before destroying the
 * context.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class MainEglContextFactory
  implements GLSurfaceView.EGLContextFactory
{
  final MainActivity activity;

  MainEglContextFactory(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public EGLContext createContext(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLConfig paramEGLConfig)
  {
    EGLContext localEGLContext = null;
    // Retry context creation a limited number of times, pausing between failed attempts
    for (int i = MainActivity.retryLimit; (localEGLContext == null) && (i > 0); i--)
    {
      try
      {
        // A thrown exception counts as a failed attempt. EGL_NO_CONTEXT as the share argument
        // means no context shares objects with this one.
        localEGLContext = paramEGL10.eglCreateContext(paramEGLDisplay, paramEGLConfig, EGL10.EGL_NO_CONTEXT, null);
      }
      catch (Throwable localThrowable)
      {
      }
      if (localEGLContext == null)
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
    // If retryLimit is 0 or less, no attempt runs and this branch is taken at once, so null is
    // returned after appEnd.
    if (localEGLContext == null)
      this.activity.appEnd();
    return localEGLContext;
  }

  public void destroyContext(EGL10 paramEGL10, EGLDisplay paramEGLDisplay, EGLContext paramEGLContext)
  {
    // MainEglWindowSurfaceFactory sets ready to true when it creates a surface, and this line
    // clears it when the context goes away.
    MainActivity.ready = false;
    paramEGL10.eglDestroyContext(paramEGLDisplay, paramEGLContext);
  }
}
