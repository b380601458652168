/*
 * Registers the app's Koin definitions onto a Module that callers pass in, through functions and
 * Module extension lambdas. Many definitions call factory objects that implement Function2<Scope,
 * DefinitionParameters, T>, passing the resolving scope and the definition parameters. A single is
 * built on first request and kept, a factory is built on every request, and a scoped definition
 * lives as long as the excavation, gallery or sharing scope instance that holds it. Dependencies
 * are fetched with get() when an instance is built, so the order of declarations inside a block
 * does not matter.
 */
package app.di.modules

import android.app.Application
import android.content.Context
import app.ads.callback.DialogContext
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.audio.AmbientMusic
import app.audio.SoundEffects
import app.billing.BillingKeys
import app.campaign.CampaignManager
import app.campaign.GandalfController
import app.campaign.GandalfManager
import app.config.RemoteConfigManager
import app.counter.HitCounter
import app.debug.DebugPrefs
import app.debug.ShakeController
import app.debug.premium.DebugPremiumSource
import app.debug.premium.DefaultPremiumSource
import app.debug.premium.PremiumSource
import app.excavation.render.ModelInstanceManager
import app.excavation.render.WinAnimation
import app.excavation.scene.BackgroundRenderer
import app.excavation.scene.LitScene
import app.excavation.scene.ModelAssetManager
import app.excavation.scene.ModelGestureController
import app.gallery.camera.CameraController
import app.gallery.scene.ModelAssetLoader
import app.layout.VoxelModelLoader
import app.model.FpsCounter
import app.model.FrameDeltaHolder
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.ForegroundTracker
import app.particle.effects.DustEffect
import app.particle.effects.VoxelEffects
import app.premium.PremiumPresenter
import app.recorder.TreasureAnimator
import app.recorder.RecordingAssets
import app.recorder.TreasureSpawner
import app.recorder.ViewCamera
import app.scene.lighting.LightingScene
import app.scopes.getExcavationScope
import app.scopes.getGalleryScope
import app.scopes.getSharingScope
import app.share.MediaSharer
import app.share.SocialSharer
import app.texture.frame.FrameRenderer
import app.texture.frame.VideoEncoder
import app.tools.ToolManager
import app.tools.ToolPrefs
import app.util.ActivityTracker
import app.util.ScreenMetrics
import app.util.SharingFileManager
import app.vibration.VibrationManager
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.SplashController
import com.obnenor.archeology.notification.AlarmScheduler
import com.obnenor.archeology.notification.DailyNotifier
import com.obnenor.archeology.notification.IncompleteArtNotifier
import com.obnenor.archeology.notification.NotificationHelper
import com.obnenor.archeology.notification.NotificationSignal
import com.obnenor.archeology.notification.NotificationStub
import com.obnenor.archeology.notification.PremiumScreenTracker
import com.obnenor.archeology.notification.RechargeNotifier
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import voxel.pick.TouchPicker
import voxel.pick.VoxelSelector

/**
 * Application-scoped dependencies: screen helpers, remote config,
 * subscription, tools, audio, notifications, consent, analytics and
 * campaign managers.
 */
object AppModule {
    /** App.onCreate's entry: starts Koin with every module of [AppModules]. */
    fun install(app: Application) = AppModules.install(app)

    /**
     * module.run makes the Module the receiver, so inside each lambda this is the resolving Scope
     * and it is the DefinitionParameters, which is the pair each XxxFactory object expects.
     */
    fun declareDefinitions(module: Module) = module.run {
        single { ScreenMetricsFactory(this, it) }

        single { FpsCounterFactory(this, it) }

        // One Router for the app, looked up as Router or as ScreenNavigator.
        single { RouterFactory(this, it) } bind ScreenNavigator::class

        // A factory bound to the ForegroundTracker object, so every request returns that one object.
        factory<ForegroundTracker> { ForegroundTrackerFactory(this, it) }

        single { RemoteConfigManagerFactory(this, it) }

        // Built inline with named arguments; each get() is typed by its constructor parameter, and
        // a missing definition fails only when the SubscriptionManager is first requested, not
        // when the module loads.
        single {
            SubscriptionManager(
                application = get(),
                paidChecker = get(),
                activityHolder = get(),
                priceStore = get(),
                foregroundTracker = get(),
                analytics = get(),
            )
        }

        single { ToolManagerFactory(this, it) }

        // factory, so each request gets a fresh DialogContext rather than a shared one.
        factory { DialogContextFactory(this, it) }

        single { ActivityTrackerFactory(this, it) }

        single { AmbientMusicFactory(this, it) }

        single { SoundEffectsFactory(this, it) }

        single { NotificationHelperFactory(this, it) }

        single { NotificationSignalFactory(this, it) }

        factory { AlarmSchedulerFactory(this, it) }

        // System alarm service, resolved on every request.
        factory { AlarmManagerFactory(this, it) }

        single { DailyNotifierFactory(this, it) }

        single { IncompleteArtNotifierFactory(this, it) }

        single { RechargeNotifierFactory(this, it) }

        single { PremiumScreenTrackerFactory(this, it) }

        single { SplashControllerFactory(this, it) }

        // Koin keeps the ConsentManager built on first request.
        single { ConsentManagerFactory(this, it) }

        single { CrashReporterFactory(this, it) }

        single { FacebookAnalyticsFactory(this, it) }

        single { FlurryAnalyticsFactory(this, it) }

        single { AnalyticsTrackerFactory(this, it) }

        single { CampaignManagerFactory(this, it) }

        single { GandalfControllerFactory(this, it) }

        single { GandalfManagerFactory(this, it) }

        single { NotificationStubFactory(this, it) }
    }

    /**
     * Ignores both the scope and the parameters; because defineCoreDefinitions registers it as a
     * single, ModelInstanceManager, DustEffect, TouchPicker, VoxelEffects and WinAnimation all
     * share one FrameDeltaHolder when those definitions are loaded into the same Koin.
     */
    object FrameDeltaHolderFactory : Function2<Scope, DefinitionParameters, FrameDeltaHolder> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): FrameDeltaHolder {
            return FrameDeltaHolder()
        }
    }

    object LightingSceneFactory : Function2<Scope, DefinitionParameters, LightingScene> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): LightingScene {
            // p1 is the gallery scope that resolves this definition; ScreenMetrics is a root
            // single, and Koin's scope lookup falls back to the root to find it.
            return LightingScene(p1.get<ScreenMetrics>())
        }
    }

    object HitCounterFactory : Function2<Scope, DefinitionParameters, HitCounter> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): HitCounter {
            // Registered as a factory, so every HitCounter is new, but all of them read the one
            // ToolPrefs single from DataModule.
            return HitCounter(p1.get<ToolPrefs>())
        }
    }

    object FeatureModule {
        fun defineModules(module: Module) {

            // Needs a Context definition somewhere in the graph; without one, the first request
            // throws.
            module.single { VibrationManager(get<Context>()) }

            module.factory { ModelInstanceManager(get<FrameDeltaHolder>()) }

            module.factory { BackgroundRenderer() }

            module.factory { VoxelModelLoader() }

            module.factory { DustEffect(get<FrameDeltaHolder>(), get<ScreenMetrics>()) }

            module.factory { VoxelSelector() }

            // Definitions in this block can be resolved only through an excavation scope instance,
            // and each instance keeps its own scoped objects.
            module.scope(getExcavationScope()) {

                scoped { LitScene(get<ScreenMetrics>()) }

                scoped { ModelAssetManager() }

                // A factory of this scope, as it takes the scope's LitScene and TouchPicker; the
                // module.factory calls here are registered on the enclosing module
                factory { ModelGestureController(get<Context>(), get<LitScene>(), get<TouchPicker>()) }

                // Declared after ModelGestureController, which needs it; this works because get()
                // runs only when the controller is built.
                scoped { TouchPicker(get<LitScene>(), get<FrameDeltaHolder>()) }

                module.factory { VoxelEffects(get<FrameDeltaHolder>(), get<FpsCounter>()) }

                factory { WinAnimation(get<FrameDeltaHolder>(), get<LitScene>()) }
            }
        }
    }

    object DataModule2 {
        fun defineModules(module: Module) {

            // DebugPremiumSource (debug prefs) only in test mode, as ModeSelectorDefinition chooses it.
            module.single<PremiumSource> {
                // As a single, the test-mode check runs only on the first request, so a mode
                // change after that does not swap the source.
                if (BillingKeys.isTestMode()) DebugPremiumSource(get<DebugPrefs>()) else DefaultPremiumSource()
            }

            // Created anew on every request, with no dependencies.
            module.factory { ShakeController() }

            // Used only by the test-mode branch above.
            module.single { DebugPrefs(get<Context>()) }
        }
    }

    /**
     * A Module extension lambda, so the single, factory and scope calls register on whichever
     * Module it is applied to.
     */
    val defineCoreDefinitions: Module.() -> Unit = {
        single {
            FrameDeltaHolderFactory(this, it)
        }

        factory {
            HitCounterFactory(this, it)
        }

        scope(getGalleryScope()) {
            // Scoped, so one LightingScene is shared within a gallery scope and lives only as long
            // as that scope.
            scoped { LightingSceneFactory(this, it) }

            // A factory of this scope, so it gets the scope's LightingScene
            factory {
                // Each get() takes its type from the matching CameraController constructor
                // parameter.
                CameraController(get(), get())
            }

            scoped {
                // One ModelAssetLoader per gallery scope instance, dropped when that scope closes.
                ModelAssetLoader(get())
            }
        }
    }

    val definePremium: Module.() -> Unit = {
        viewModel {
            // Koin's viewModel definition ties the PremiumPresenter to the ViewModelStore of the
            // screen that requests it, so it outlives configuration changes; its five arguments
            // are resolved by constructor parameter types.
            PremiumPresenter(get(), get(), get(), get(), get())
        }
    }

    val defineUi: Module.() -> Unit = {
        factory {
            // A new TreasureSpawner on every request.
            TreasureSpawner(get(), get())
        }

        factory {
            VideoEncoder()
        }

        factory {
            SharingFileManager(get())
        }

        factory {
            // Built fresh each time, resolving its three constructor dependencies from the graph.
            FrameRenderer(get(), get(), get())
        }

        factory {
            // Named arguments match the MediaSharer constructor; a new instance is built on every
            // request.
            MediaSharer(
                context = get(),
                fileManager = get()
            )
        }

        factory {
            SocialSharer()
        }

        scope(getSharingScope()) {
            scoped {
                // Scoped, so one ViewCamera is shared by everything resolved through the same
                // sharing scope instance.
                ViewCamera(get())
            }

            scoped {
                // One RecordingAssets per sharing scope instance, kept until that scope closes.
                RecordingAssets()
            }

            // A factory of this scope, so it gets the scope's ViewCamera
            factory {
                TreasureAnimator(get(), get(), get())
            }
        }
    }
}
