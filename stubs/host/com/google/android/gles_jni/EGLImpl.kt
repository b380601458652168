// STAND-IN (stubs/host: class path of the tests and the start command only, never packaged).
// Replaces the Android platform's EGL binding
// com.google.android.gles_jni.EGLImpl, whose static initializer needs a native library that a desktop
// JVM does not have (UnsatisfiedLinkError: EGLImpl._nativeClassInit). Robolectric cannot shadow it:
// javax.microedition.khronos.egl.* is never loaded into Robolectric's sandbox, so EGLContext.getEGL()
// resolves this class through the plain application class loader, where test-classes come before
// android-all. It answers libGDX's AndroidGraphics (checkGL20, onSurfaceCreated, logConfig) with one
// RGBA8888 / depth 16 / stencil 8 / ES 2.0 config. It must not touch android.* classes.
package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class EGLImpl : EGL10 {
    private val display = object : EGLDisplay() {}
    private val config = object : EGLConfig() {}
    private val context = EGLContextImpl(1)
    private val surface = object : EGLSurface() {}

    private fun attribute(name: Int): Int = when (name) {
        EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE -> 8
        EGL10.EGL_DEPTH_SIZE -> 16
        EGL10.EGL_STENCIL_SIZE -> 8
        EGL10.EGL_RENDERABLE_TYPE -> 4 /* EGL_OPENGL_ES2_BIT */
        else -> 0
    }

    override fun eglChooseConfig(display: EGLDisplay?, attribList: IntArray?, configs: Array<EGLConfig?>?, configSize: Int, numConfig: IntArray?): Boolean {
        if (configs != null && configSize > 0) configs[0] = config
        numConfig?.set(0, 1)
        return true
    }
    override fun eglGetConfigs(display: EGLDisplay?, configs: Array<EGLConfig?>?, configSize: Int, numConfig: IntArray?) =
        eglChooseConfig(display, null, configs, configSize, numConfig)
    override fun eglGetConfigAttrib(display: EGLDisplay?, config: EGLConfig?, attribute: Int, value: IntArray?): Boolean {
        value?.set(0, attribute(attribute))
        return true
    }
    override fun eglInitialize(display: EGLDisplay?, majorMinor: IntArray?): Boolean {
        if (majorMinor != null && majorMinor.size >= 2) { majorMinor[0] = 1; majorMinor[1] = 4 }
        return true
    }
    override fun eglGetDisplay(nativeDisplay: Any?): EGLDisplay = display
    override fun eglGetCurrentDisplay(): EGLDisplay = display
    override fun eglGetCurrentContext(): EGLContext = context
    override fun eglGetCurrentSurface(readdraw: Int): EGLSurface = surface
    override fun eglCreateContext(display: EGLDisplay?, config: EGLConfig?, shareContext: EGLContext?, attribList: IntArray?): EGLContext = context
    override fun eglCreateWindowSurface(display: EGLDisplay?, config: EGLConfig?, nativeWindow: Any?, attribList: IntArray?): EGLSurface = surface
    override fun eglCreatePbufferSurface(display: EGLDisplay?, config: EGLConfig?, attribList: IntArray?): EGLSurface = surface
    override fun eglCreatePixmapSurface(display: EGLDisplay?, config: EGLConfig?, nativePixmap: Any?, attribList: IntArray?): EGLSurface = surface
    override fun eglDestroyContext(display: EGLDisplay?, context: EGLContext?) = true
    override fun eglDestroySurface(display: EGLDisplay?, surface: EGLSurface?) = true
    override fun eglMakeCurrent(display: EGLDisplay?, draw: EGLSurface?, read: EGLSurface?, context: EGLContext?) = true
    override fun eglSwapBuffers(display: EGLDisplay?, surface: EGLSurface?) = true
    override fun eglCopyBuffers(display: EGLDisplay?, surface: EGLSurface?, nativePixmap: Any?) = true
    override fun eglQueryContext(display: EGLDisplay?, context: EGLContext?, attribute: Int, value: IntArray?) = true
    override fun eglQuerySurface(display: EGLDisplay?, surface: EGLSurface?, attribute: Int, value: IntArray?) = true
    override fun eglQueryString(display: EGLDisplay?, name: Int): String = "EGL stand-in"
    override fun eglGetError(): Int = EGL10.EGL_SUCCESS
    override fun eglTerminate(display: EGLDisplay?) = true
    override fun eglWaitGL() = true
    override fun eglReleaseThread() = true
    override fun eglWaitNative(engine: Int, bindTarget: Any?) = true
}
