package app.di.modules

import android.os.Bundle
import android.os.Looper
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.FragmentActivityApplication
import com.obnenor.archeology.app.App
import com.obnenor.archeology.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The app's Koin modules (issue 11): started by App as the program starts them, every definition resolves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class AppModulesTest {

    /** A libGDX host, so that the definitions that build GL-side objects find Gdx.graphics. */
    class GdxHost : FragmentActivityApplication() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(initializeForView(object : ApplicationAdapter() {},
                AndroidApplicationConfiguration().apply { disableAudio = true }))
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun `every definition of every scope resolves with its constructor's arguments`() {
        Robolectric.buildActivity(GdxHost::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Constructing MainActivity opens the activity scope holding the activity, as its delegates do.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()

        val koin = KoinContextHandler.get()
        val scopes = koin._scopeRegistry.scopeDefinitions.values
        assertEquals(setOf("activity scope", "gallery scope", "excavation scope", "sharing scope"),
            scopes.filter { !it.isRoot }.map { it.qualifier.value }.toSet())
        var resolved = 0
        for (definition in scopes) {
            val scope = if (definition.isRoot) koin._scopeRegistry.rootScope
            else koin.getOrCreateScope(definition.qualifier.value, definition.qualifier)
            for (bean in definition.definitions) {
                val instance: Any? = try {
                    scope.get(bean.primaryType, bean.qualifier, null)
                } catch (e: Exception) {
                    throw AssertionError("${bean.primaryType.simpleName} in ${definition.qualifier.value}", e)
                }
                assertTrue(bean.primaryType.isInstance(instance))
                resolved++
            }
        }
        assertTrue("$resolved definitions", resolved > 60)
        assertTrue(koin.getScope("activity scope").getSource<java.lang.ref.WeakReference<*>>().get() === activity)
    }
}
