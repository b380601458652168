/*
 * Unit checks for engine pieces that need no device: FrameDeltaHolder's clamping,
 * KeyframeSampler's 16 ms steps, BaseScreen's task queue and GameInputHandler's routing.
 * Gdx.graphics is faked with a dynamic proxy, and Koin is started with one empty named scope only
 * for the screen test. Both globals are cleared again at the end of their test.
 */
package app.model

import app.model.animation.KeyframeSampler
import app.screen.BaseScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.lang.reflect.Proxy
import com.badlogic.gdx.utils.Array as GdxArray

class EngineRulesTest {

    @Test
    fun `frame delta is clamped to 1 over 30 s while the raw delta is kept`() {
        var delta = 0.1f
        // The proxy answers only getDeltaTime and throws on any other call, so update may read
        // nothing else from Graphics.
        Gdx.graphics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Graphics::class.java)) { _, m, _ ->
            if (m.name == "getDeltaTime") delta else throw UnsupportedOperationException(m.name)
        } as Graphics
        val holder = FrameDeltaHolder()
        holder.update()
        assertEquals(0.1f, holder.getDeltaTime(), 0f)
        // A raw 0.1 s is clamped to 1/30, about 0.0333 s.
        assertEquals(1f / 30f, holder.getClampedDeltaTime(), 0f)
        delta = 0.016f
        holder.update()
        assertEquals(0.016f, holder.getClampedDeltaTime(), 0f)
        // The global is cleared so later tests do not see the proxy.
        Gdx.graphics = null
    }

    @Test
    fun `keyframes are sampled every 16 ms and end on the end value at the duration`() {
        val frames = GdxArray<NodeKeyframe<Vector3>>()
        // Samples a move from x 0 to 10 over 0.05 s, starting at keytime 1, with linear
        // interpolation.
        KeyframeSampler().sampleKeyframes(frames, Vector3(0f, 0f, 0f), Vector3(10f, 0f, 0f), 0.05f, 1f, Interpolation.linear)
        // Values are rounded to three decimals to absorb float error.
        fun List<Float>.rounded() = map { Math.round(it * 1000) / 1000f }
        // Steps fall at 0, 16, 32 and 48 ms, plus the end at 50 ms; linearly, x = 10 * t / 0.05,
        // so 16 ms gives 3.2.
        assertEquals(listOf(1f, 1.016f, 1.032f, 1.048f, 1.05f), frames.map { it.keytime }.rounded())
        assertEquals(listOf(0f, 3.2f, 6.4f, 9.6f, 10f), frames.map { it.value.x }.rounded())
    }

    @Test
    fun `screen tasks run in order on the next frame, nested ones a frame later, none after dispose`() {
        // The screen's scopeName matches the only scope declared here.
        startKoin { modules(module { scope(named("tasks")) {} }) }
        try {
            val screen = object : BaseScreen(null) {
                override val scopeName = "tasks"
                override val inputProcessor = null
            }
            val ran = ArrayList<String>()
            // A task queued while tasks are running waits for the next render.
            screen.runOnUpdate { ran += "a"; screen.runOnUpdate { ran += "nested" } }
            screen.runOnUpdate { ran += "b" }
            assertEquals(emptyList<String>(), ran)
            screen.render(0f)
            assertEquals(listOf("a", "b"), ran)
            screen.render(0f)
            assertEquals(listOf("a", "b", "nested"), ran)
            // Neither the task queued before dispose nor the one queued after it runs, so ran
            // stays at three entries.
            screen.runOnUpdate { ran += "queued before dispose" }
            screen.dispose()
            screen.runOnUpdate { ran += "after dispose" }
            screen.render(0f)
            assertEquals(3, ran.size)
        } finally {
            stopKoin()
        }
    }

    @Test
    fun `input goes to the current screen's layer first, the fallback leaves keys unhandled`() {
        val seen = ArrayList<String>()
        fun layer(name: String) = object : InputAdapter() {
            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int) = true.also { seen += name }
            override fun keyDown(keycode: Int) = true.also { seen += "$name key" }
        }
        val handler = GameInputHandler()
        // Each setListener replaces the previous layer, so the key goes to excavation only.
        handler.setListener(layer("gallery"))
        assertTrue(handler.touchDown(1, 2, 0, 0))
        handler.setListener(layer("excavation"))
        assertTrue(handler.keyDown(Input.Keys.BACK))
        assertEquals(listOf("gallery", "excavation key"), seen)
        handler.setListener(null)
        // With no listener, key and touch events are reported unhandled.
        assertFalse(handler.keyDown(Input.Keys.BACK))
        assertFalse(handler.touchDown(1, 2, 0, 0))
        // After the listener changes, the handler's processor list still holds exactly one entry.
        assertEquals(1, handler.processors.size)
    }
}
