// STAND-IN (stubs/host: class path of the tests and the start command only, never packaged).
// A Robolectric shadow of android.opengl.GLES20, registered in
// src/test/resources/robolectric.properties (it replaces Robolectric's own ShadowGLES20).
// libGDX's AndroidGL20 calls these GLES20 statics. Under Robolectric every GLES20 native method already
// does nothing and returns 0/false/null; this shadow only gives the answers that ordinary libGDX code
// checks: fresh object names, shaders that compile and link, complete frame buffers, sane limits
// (DefaultTextureBinder fails on 0 texture units) and version/extension strings (supportsExtension
// would throw on null), and uniform locations as a driver gives them: -1 for a uniform that the program's
// shader sources do not declare once their #define/#if lines are applied (libGDX's shaders skip the setters
// of such uniforms, so a shared depth shader never reads a texture that a renderable lacks). Nothing is drawn.
@file:Suppress("UNUSED_PARAMETER")

package stubs

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.IntBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@Implements(GLES20::class)
class GLES20StandIn {
    companion object {
        private val names = AtomicInteger()

        private fun gen(n: Int, out: IntArray, offset: Int) { for (i in 0 until n) out[offset + i] = names.incrementAndGet() }
        private fun gen(n: Int, out: IntBuffer) { for (i in 0 until n) out.put(out.position() + i, names.incrementAndGet()) }

        private fun integer(pname: Int): IntArray = when (pname) {
            GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS,
            GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, GLES20.GL_MAX_VERTEX_ATTRIBS -> intArrayOf(16)
            GLES20.GL_MAX_TEXTURE_SIZE, GLES20.GL_MAX_RENDERBUFFER_SIZE, GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE -> intArrayOf(4096)
            GLES20.GL_MAX_VIEWPORT_DIMS -> intArrayOf(4096, 4096)
            GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS -> intArrayOf(256)
            GLES20.GL_MAX_VARYING_VECTORS -> intArrayOf(16)
            else -> intArrayOf(0)
        }

        private fun objectParam(pname: Int): Int = when (pname) {
            GLES20.GL_COMPILE_STATUS, GLES20.GL_LINK_STATUS, GLES20.GL_VALIDATE_STATUS -> GLES20.GL_TRUE
            else -> 0   // no info log, no active attributes/uniforms
        }

        @JvmStatic @Implementation fun glGenTextures(n: Int, textures: IntArray, offset: Int) = gen(n, textures, offset)
        @JvmStatic @Implementation fun glGenTextures(n: Int, textures: IntBuffer) = gen(n, textures)
        @JvmStatic @Implementation fun glGenBuffers(n: Int, buffers: IntArray, offset: Int) = gen(n, buffers, offset)
        @JvmStatic @Implementation fun glGenBuffers(n: Int, buffers: IntBuffer) = gen(n, buffers)
        @JvmStatic @Implementation fun glGenFramebuffers(n: Int, framebuffers: IntArray, offset: Int) = gen(n, framebuffers, offset)
        @JvmStatic @Implementation fun glGenFramebuffers(n: Int, framebuffers: IntBuffer) = gen(n, framebuffers)
        @JvmStatic @Implementation fun glGenRenderbuffers(n: Int, renderbuffers: IntArray, offset: Int) = gen(n, renderbuffers, offset)
        @JvmStatic @Implementation fun glGenRenderbuffers(n: Int, renderbuffers: IntBuffer) = gen(n, renderbuffers)
        @JvmStatic @Implementation fun glCreateShader(type: Int): Int = names.incrementAndGet()
        @JvmStatic @Implementation fun glCreateProgram(): Int = names.incrementAndGet()

        @JvmStatic @Implementation fun glGetShaderiv(shader: Int, pname: Int, params: IntArray, offset: Int) { params[offset] = objectParam(pname) }
        @JvmStatic @Implementation fun glGetShaderiv(shader: Int, pname: Int, params: IntBuffer) { params.put(params.position(), objectParam(pname)) }
        @JvmStatic @Implementation fun glGetProgramiv(program: Int, pname: Int, params: IntArray, offset: Int) { params[offset] = objectParam(pname) }
        @JvmStatic @Implementation fun glGetProgramiv(program: Int, pname: Int, params: IntBuffer) { params.put(params.position(), objectParam(pname)) }
        @JvmStatic @Implementation fun glGetShaderInfoLog(shader: Int): String = ""
        @JvmStatic @Implementation fun glGetProgramInfoLog(program: Int): String = ""
        private val sources = ConcurrentHashMap<Int, String>()
        private val attached = ConcurrentHashMap<Int, MutableList<Int>>()

        @JvmStatic @Implementation fun glShaderSource(shader: Int, string: String) { sources[shader] = string }
        @JvmStatic @Implementation fun glAttachShader(program: Int, shader: Int) {
            attached.getOrPut(program) { java.util.concurrent.CopyOnWriteArrayList() }.add(shader)
        }
        @JvmStatic @Implementation fun glGetUniformLocation(program: Int, name: String): Int =
            if (attached[program].orEmpty().any { declares(sources[it].orEmpty(), name) }) name.hashCode() and 0xffff else -1

        /** Whether [source], run through the preprocessor's conditionals, declares uniform [name]. */
        private fun declares(source: String, name: String): Boolean {
            val defines = HashMap<String, String>()
            val active = ArrayList<Boolean>()       // per open #if: is this branch live
            val taken = ArrayList<Boolean>()        // per open #if: was one of its branches live
            val decl = Regex("""\buniform\s+(\w+\s+)?\w+\s+${Regex.escape(name)}\s*[\[;]""")
            for (raw in source.lines()) {
                val line = raw.trim()
                val live = active.all { it }
                val directive = line.removePrefix("#").trim().split(Regex("\\s+"), limit = 2)
                val word = directive[0]
                val rest = directive.getOrElse(1) { "" }.substringBefore("//").trim()
                when {
                    !line.startsWith("#") -> if (live && decl.containsMatchIn(line)) return true
                    word == "define" -> if (live) rest.split(Regex("\\s+"), limit = 2).let { defines[it[0]] = it.getOrElse(1) { "1" } }
                    word == "ifdef" || word == "ifndef" || word == "if" -> {
                        val on = when (word) { "ifdef" -> rest in defines; "ifndef" -> rest !in defines; else -> eval(rest, defines) != 0 }
                        active += on; taken += on
                    }
                    word == "elif" && active.isNotEmpty() -> {
                        active[active.size - 1] = !taken.last() && eval(rest, defines) != 0
                        taken[taken.size - 1] = taken.last() || active.last()
                    }
                    word == "else" && active.isNotEmpty() -> { active[active.size - 1] = !taken.last(); taken[taken.size - 1] = true }
                    word == "endif" && active.isNotEmpty() -> { active.removeAt(active.size - 1); taken.removeAt(taken.size - 1) }
                }
            }
            return false
        }

        /** Evaluates a #if expression: defined(), integers, names of defines, ! && || comparisons, parentheses. */
        private fun eval(expr: String, defines: Map<String, String>): Int {
            val text = expr.replace(Regex("""defined\s*\(?\s*(\w+)\s*\)?""")) { if (it.groupValues[1] in defines) "1" else "0" }
            val tokens = Regex("""\d+|\w+|&&|\|\||==|!=|<=|>=|[()!<>]""").findAll(text).map { it.value }.toList()
            var i = 0
            fun value(t: String): Int = t.toIntOrNull() ?: defines[t]?.toIntOrNull() ?: 0
            var or: () -> Int = { 0 }
            fun unary(): Int = when (val t = tokens.getOrNull(i++)) {
                "!" -> if (unary() == 0) 1 else 0
                "(" -> or().also { i++ }
                null -> 0
                else -> value(t)
            }
            fun compare(): Int {
                val a = unary()
                val op = tokens.getOrNull(i)
                if (op !in setOf(">", "<", ">=", "<=", "==", "!=")) return a
                i++
                val b = unary()
                val r = when (op) { ">" -> a > b; "<" -> a < b; ">=" -> a >= b; "<=" -> a <= b; "==" -> a == b; else -> a != b }
                return if (r) 1 else 0
            }
            fun and(): Int { var v = compare(); while (tokens.getOrNull(i) == "&&") { i++; v = if (compare() != 0 && v != 0) 1 else 0 }; return v }
            or = { var v = and(); while (tokens.getOrNull(i) == "||") { i++; v = if (and() != 0 || v != 0) 1 else 0 }; v }
            return or()
        }

        @JvmStatic @Implementation fun glCheckFramebufferStatus(target: Int): Int = GLES20.GL_FRAMEBUFFER_COMPLETE

        @JvmStatic @Implementation fun glGetIntegerv(pname: Int, params: IntArray, offset: Int) {
            integer(pname).copyInto(params, offset)
        }
        @JvmStatic @Implementation fun glGetIntegerv(pname: Int, params: IntBuffer) {
            integer(pname).forEachIndexed { i, v -> params.put(params.position() + i, v) }
        }
        @JvmStatic @Implementation fun glGetString(name: Int): String = when (name) {
            GLES20.GL_VERSION -> "OpenGL ES 2.0 (stand-in)"
            GLES20.GL_VENDOR -> "stand-in"
            GLES20.GL_RENDERER -> "no-op GL"
            GLES20.GL_SHADING_LANGUAGE_VERSION -> "OpenGL ES GLSL ES 1.00"
            else -> ""   // GL_EXTENSIONS: none
        }
    }
}
