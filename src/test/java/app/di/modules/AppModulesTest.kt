/*
 * Starts the real App, which starts its Koin modules, and resolves every definition in the root
 * scope and in each named scope. A libGDX host activity runs first so that definitions building
 * GL-side objects find Gdx globals. Building MainActivity opens the activity scope. The test then
 * walks Koin's scope registry and fails with the type and scope of any definition that throws.
 * Finally it looks up, by class, what callers fetch from each scope and from the root.
 */
package app.di.modules

import android.os.Bundle
import android.os.Looper
import app.analytics.AnalyticsTracker
import app.campaign.CampaignHandler
import app.campaign.CampaignManager
import app.debug.ShakeController
import app.excavation.ExcavationViewModel
import app.excavation.render.WinAnimation
import app.excavation.scene.LitScene
import app.excavation.scene.ModelAssetManager
import app.excavation.scene.ModelGestureController
import app.gallery.camera.CameraController
import app.gallery.scene.ModelAssetLoader
import app.gallery.view.GalleryViewModel
import app.layout.VoxelModelLoader
import app.particle.effects.DustEffect
import app.particle.effects.VoxelEffects
import app.premium.PremiumPresenter
import app.recorder.TreasureAnimator
import app.recorder.RecordingAssets
import app.recorder.TreasureSpawner
import app.recorder.ViewCamera
import app.scene.lighting.LightingScene
import app.sharing.ui.RecordingViewModel
import app.texture.frame.FrameRenderer
import app.tools.ToolStateStore
import app.vibration.VibrationManager
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.FragmentActivityApplication
import com.obnenor.archeology.ads.AdsManager
import com.obnenor.archeology.ads.BannerController
import com.obnenor.archeology.ads.RewardedManager
import com.obnenor.archeology.ads.SplashAdController
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.App
import com.obnenor.archeology.app.MainActivity
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.notification.RechargeNotifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.HostRunner
import voxel.pick.TouchPicker
import java.time.Duration

/** The app's Koin modules, started by App as the program starts them, every definition resolves. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class AppModulesTest {

    /** A libGDX host, so that the definitions that build GL-side objects find Gdx.graphics. */
    class GdxHost : FragmentActivityApplication() {
        /**
         * Hosts an empty ApplicationAdapter with audio disabled; only the GL setup done by
         * initializeForView is needed.
         */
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
        // Runs the host through its lifecycle before anything resolves, so Gdx.graphics is already
        // set when GL-side definitions are built.
        Robolectric.buildActivity(GdxHost::class.java).setup()
        // Lets main-thread work queued by the host run before the lookups.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Constructing MainActivity opens the activity scope holding the activity, as its delegates do.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()

        val koin = KoinContextHandler.get()
        // The registry holds one definition per scope, root included; exactly four named scopes
        // are expected.
        val scopes = koin._scopeRegistry.scopeDefinitions.values
        assertEquals(setOf("activity scope", "gallery scope", "excavation scope", "sharing scope"),
            scopes.filter { !it.isRoot }.map { it.qualifier.value }.toSet())
        var resolved = 0
        for (definition in scopes) {
            // The root scope is taken as it is; each named scope is created with its qualifier
            // name as id, the same id getScope uses below.
            val scope = if (definition.isRoot) koin._scopeRegistry.rootScope
            else koin.getOrCreateScope(definition.qualifier.value, definition.qualifier)
            for (bean in definition.definitions) {
                // Each bean is fetched by its primary type and qualifier, so any definition whose
                // dependencies are missing throws here.
                val instance: Any? = try {
                    scope.get<Any>(bean.primaryType, bean.qualifier, null)
                } catch (e: Exception) {
                    // Rethrown with the type and scope names, so a failure shows which definition
                    // broke.
                    throw AssertionError("${bean.primaryType.simpleName} in ${definition.qualifier.value}", e)
                }
                // The resolved object must really be of the declared type.
                assertTrue(bean.primaryType.isInstance(instance))
                resolved++
            }
        }
        // A lower bound, so a registry that came out nearly empty cannot pass the loops above
        // unnoticed.
        assertTrue("$resolved definitions", resolved > 60)
        // What the callers look up, in the scope they look it up in.
        val lookups = mapOf(
            "activity scope" to listOf(GalleryViewModel::class, ExcavationViewModel::class, RecordingViewModel::class,
                CampaignHandler::class, BannerController::class, RewardedManager::class, SplashAdController::class,
                AdsManager::class, Router::class),
            "excavation scope" to listOf(LitScene::class, ModelAssetManager::class, ModelGestureController::class,
                TouchPicker::class, VoxelEffects::class, WinAnimation::class, VibrationManager::class, DustEffect::class),
            "gallery scope" to listOf(LightingScene::class, CameraController::class, ModelAssetLoader::class,
                VibrationManager::class),
            "sharing scope" to listOf(RecordingAssets::class, VoxelModelLoader::class, ViewCamera::class, DustEffect::class,
                TreasureAnimator::class, TreasureSpawner::class, VoxelEffects::class, FrameRenderer::class))
        // Each class must resolve from the named scope callers use, which the per-definition loop
        // does not prove for types declared elsewhere.
        for ((id, types) in lookups) for (type in types) assertTrue(type.isInstance(koin.getScope(id).get<Any>(type, null, null)))
        // These types are looked up from the root scope.
        for (type in listOf(PremiumPresenter::class, ScreenNavigator::class, CampaignManager::class, ShakeController::class,
                AnalyticsTracker::class, SubscriptionManager::class, ToolStateStore::class, RechargeNotifier::class)) {
            assertTrue(type.isInstance(koin.get<Any>(type, null, null)))
        }
        // The activity scope's source is a WeakReference, and its referent must be the very
        // MainActivity built above.
        assertTrue(koin.getScope("activity scope").getSource<java.lang.ref.WeakReference<*>>().get() === activity)
    }
}
