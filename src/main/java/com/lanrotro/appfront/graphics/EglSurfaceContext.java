/*
 * Creates an offscreen EGL context for GLES 2 that shares objects with an existing context known
 * only by its native handle, and tears it down again. onBegin gets the default display,
 * initializes it, picks a config, creates a 32 by 32 pbuffer and a sharing context, and makes them
 * current on the calling thread. onEnd unbinds and destroys them in reverse order. After each EGL
 * step, checkEglError turns any pending EGL error into an exception.
 */
package com.lanrotro.appfront.graphics;

import android.opengl.EGL14;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.Throwables;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglSurfaceContext implements Lifecycle {
  private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
  private EGLSurface surface = EGL10.EGL_NO_SURFACE;
  private EGLContext context = EGL10.EGL_NO_CONTEXT;
  /**
   * Raw native handle of the context to share with, turned into an EGLContext object at the start
   * of onBegin.
   */
  private long contextHandle;

  public EglSurfaceContext(long contextHandle) {
    this.contextHandle = contextHandle;
  }

  @Override
  public void onBegin() {
    try {
      EGLContext sharedContext;
      // The EGLContext implementation is built by reflection from the raw handle, first through a
      // long constructor; if that fails, an int constructor is tried with the handle cast down,
      // which keeps only its low 32 bits.
      try {
        sharedContext = (EGLContext) Class.forName("com.google.android.gles_jni.EGLContextImpl")
            .getConstructor(Long.TYPE).newInstance(contextHandle);
      } catch (Exception e) {
        try {
          sharedContext = (EGLContext) Class.forName("com.google.android.gles_jni.EGLContextImpl")
              .getConstructor(Integer.TYPE).newInstance((int)contextHandle);
        } catch (Exception e2) {
          // When both attempts fail, the exception from the long attempt, not the int one, goes to
          // sneakyError.
          throw Throwables.sneakyError(e);
        }
      }

      EGL10 egl = (EGL10)EGLContext.getEGL();
      checkEglError(egl);

      display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      checkEglError(egl);
      if (display == EGL10.EGL_NO_DISPLAY) {
        throw new RuntimeException("eglGetDisplay failed");
      }

      // Receives the major and minor EGL version; only the success flag is acted on.
      int[] version = new int[2];
      if (!egl.eglInitialize(display, version)) {
        throw new RuntimeException("eglInitialize failed");
      }
      checkEglError(egl);

      EGLConfig[] configs = new EGLConfig[1];
      int[] numConfigs = new int[1];
      // Requests at most one config that renders GLES 2 and supports pbuffers; the attribute list
      // ends with EGL_NONE.
      if (!egl.eglChooseConfig(display, new int[] {
          EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
          EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
          EGL10.EGL_NONE, EGL10.EGL_NONE
      }, configs, configs.length, numConfigs)) {
        throw new IllegalArgumentException("eglChooseConfig failed");
      }
      checkEglError(egl);

      // eglChooseConfig can return true with zero matches, so the count needs its own check.
      if (numConfigs[0] <= 0) {
        throw new IllegalArgumentException("eglChooseConfig no match");
      }
      // A 32 by 32 pbuffer gives the context a surface it can be made current on without any
      // window.
      surface = egl.eglCreatePbufferSurface(display, configs[0], new int[] {
          EGL10.EGL_WIDTH, 32, EGL10.EGL_HEIGHT, 32, EGL10.EGL_NONE, EGL10.EGL_NONE
      });
      if (surface == EGL10.EGL_NO_SURFACE) {
        throw new RuntimeException("eglCreatePbufferSurface failed");
      }
      checkEglError(egl);

      // Client version 2 matches the renderable type the config was chosen for; sharedContext lets
      // both contexts see the same GL objects.
      context = egl.eglCreateContext(display, configs[0], sharedContext, new int[] {
          EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE, EGL10.EGL_NONE
      });
      if (context == EGL10.EGL_NO_CONTEXT) {
        throw new RuntimeException("eglCreateContext failed");
      }
      checkEglError(egl);

      // Binds to the calling thread, so later GL calls on that thread use this context.
      egl.eglMakeCurrent(display, surface, surface, context);
      checkEglError(egl);
    } catch (Throwable e) {
      // Tears down whatever was created so far, then rethrows. onEnd skips any handle still at
      // its NO_ value.
      onEnd();
      throw e;
    }
  }

  @Override
  public void onEnd() {
    if (display != EGL10.EGL_NO_DISPLAY) {
      EGL10 egl = (EGL10)EGLContext.getEGL();

      // Unbinding first matters because EGL defers destroying a context or surface for as long as
      // it is current.
      egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      checkEglError(egl);

      if (context != EGL10.EGL_NO_CONTEXT) {
        egl.eglDestroyContext(display, context);
        checkEglError(egl);
      }

      if (surface != EGL10.EGL_NO_SURFACE) {
        egl.eglDestroySurface(display, surface);
        checkEglError(egl);
      }

      egl.eglTerminate(display);
      checkEglError(egl);
    }

    // Always reset, so a repeated onEnd, or one after a failed onBegin, makes no EGL calls.
    display = EGL10.EGL_NO_DISPLAY;
    surface = EGL10.EGL_NO_SURFACE;
    context = EGL10.EGL_NO_CONTEXT;
  }

  /**
   * eglGetError returns and clears the thread's last error; for example EGL_BAD_ALLOC (0x3003)
   * becomes "eglGetError: 3003".
   */
  private static void checkEglError(EGL10 egl) {
    int error = egl.eglGetError();
    if (error != EGL10.EGL_SUCCESS) {
      throw new IllegalStateException("eglGetError: " + Integer.toHexString(error));
    }
  }
}
