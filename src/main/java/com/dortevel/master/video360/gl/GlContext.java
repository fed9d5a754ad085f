/*
 * Wraps one EGL display, context and window surface. init picks an RGBA8888 config that supports
 * OpenGL ES 2, creates the context and a window surface on the given SurfaceTexture, and makes
 * them current. swapBuffers then shows each frame drawn. release unbinds and destroys everything
 * and resets the fields, so hasContext reports false and init can run again.
 */
package com.dortevel.master.video360.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL context for OpenGL ES 2 drawing into a TextureView's SurfaceTexture. Every call must come
 * from the thread that called init.
 */
public class GlContext {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public boolean hasContext() {
        return context != EGL14.EGL_NO_CONTEXT;
    }

    public void init(SurfaceTexture surfaceTexture) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor EGL version into slots 0 and 1 of the same
        // array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1))
            throw new RuntimeException("eglInitialize failed");
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is requested; a count of 0 means the device has none that
        // fits, which is treated as failure.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0)
            throw new RuntimeException("eglChooseConfig failed");
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT)
            throw new RuntimeException("eglCreateContext failed");
        surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE)
            throw new RuntimeException("eglCreateWindowSurface failed");
        // Making the surface and context current here lets GL calls run right after init without a
        // separate makeCurrent.
        makeCurrent();
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context))
            throw new RuntimeException("eglMakeCurrent failed");
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(display, surface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinding before destroying lets EGL free the surface and context at once rather
            // than keeping them alive while current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE)
                EGL14.eglDestroySurface(display, surface);
            if (context != EGL14.EGL_NO_CONTEXT)
                EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }
}
