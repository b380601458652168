// STAND-IN (stubs/host: class path of the tests and the start command only, never packaged).
// Replaces the Android platform class
// com.google.android.gles_jni.EGLContextImpl, whose constructor creates a native GLImpl: EGL10's
// constant EGL_NO_CONTEXT is one, so merely reading EGL10.EGL_DEFAULT_DISPLAY would fail with
// UnsatisfiedLinkError (GLImpl._nativeClassInit). Same reason and class loader as EGLImpl.kt.
// getGL() gives a GL10 that draws nothing; AndroidGraphics only reads glGetString and calls glViewport on it
// (GL_VERSION "OpenGL ES 2.0" makes libGDX pick its GLES20 path). It must not touch android.* classes.
package com.google.android.gles_jni

import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL
import javax.microedition.khronos.opengles.GL10

class EGLContextImpl(@JvmField var mEGLContext: Long) : EGLContext() {
    override fun getGL(): GL = gl10

    override fun equals(other: Any?) = other is EGLContextImpl && other.mEGLContext == mEGLContext
    override fun hashCode() = mEGLContext.hashCode()

    companion object {
        /** GL10 whose glGetString answers like an ES 2.0 driver; every other call does nothing. */
        @JvmStatic
        val gl10: GL10 = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { proxy, method, args ->
            when (method.name) {
                "glGetString" -> when (args!![0] as Int) {
                    GL10.GL_VERSION -> "OpenGL ES 2.0 (stand-in)"
                    GL10.GL_VENDOR -> "stand-in"
                    GL10.GL_RENDERER -> "no-op GL"
                    else -> ""
                }
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args!![0]
                "toString" -> "GL10 stand-in"
                else -> when (method.returnType) {
                    Integer.TYPE -> 0
                    java.lang.Boolean.TYPE -> false
                    else -> null
                }
            }
        } as GL10
    }
}
