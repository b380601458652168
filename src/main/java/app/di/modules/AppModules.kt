/*
 * Builds the app's Koin dependency graph. Each private property wraps one registrar call in a
 * module block, install starts Koin with those modules plus DataModule and ModeSelectorDefinition,
 * and the getters hand out the same Module objects. The nested ModuleRegistrar forwards to the
 * package-level registrar and holds factory objects. Each factory turns a Scope into one object by
 * resolving that object's constructor arguments with scope.get. The definitions in
 * defineAdsServices depend on one another, so one request can build several singletons in turn,
 * and install must run before any of them is requested.
 */
package app.di.modules

import android.app.Application
import android.content.Context
import app.analytics.AnalyticsTracker
import app.campaign.CampaignHandler
import app.campaign.CampaignManager
import app.campaign.DialogController
import app.campaign.GandalfManager
import app.config.RemoteConfigManager
import app.di.modules.AppModule.DataModule2
import app.di.modules.AppModule.FeatureModule
import app.gallery.view.GalleryViewModel
import app.prefs.GeneralPrefs
import app.share.MediaSharer
import app.share.SocialSharer
import app.sharing.ui.RecordingViewModel
import app.treasure.TreasureRepository
import app.util.ActivityTracker
import com.obnenor.archeology.ads.AdsManager
import com.obnenor.archeology.ads.BannerController
import com.obnenor.archeology.ads.RewardedManager
import com.obnenor.archeology.ads.SplashAdController
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.MainActivity
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.SplashController
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.ForegroundTracker
import java.lang.ref.WeakReference
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Declares the application's Koin modules, exposes accessors for them and starts Koin
 * with all of them.
 */
object AppModules {
    /**
     * The module block runs its lambda at once, so AppModule.declareDefinitions executes when
     * AppModules is first initialized, not when install calls startKoin. The same holds for every
     * other module-built property below.
     */
    private val commonModule = module {
        AppModule.declareDefinitions(this)
    }

    private val settingsModule = module {
        ModuleRegistrar.defineModules(this)
    }

    /**
     * Unlike its neighbours, this is an existing Module object reused as is, so its definitions
     * come from DataModule alone and nothing here adds to it.
     */
    private val viewModule = DataModule

    private val archiveModule = module {
        AppModule.defineCoreDefinitions(this)
    }

    private val progressModule = module {
        FeatureModule.defineModules(this)
    }

    private val activityModule = module {
        DataModule2.defineModules(this)
    }

    private val analyticsModule = module {
        AppModule.defineUi(this)
    }

    private val serviceModule = module {
        AppModule.definePremium(this)
    }

    /**
     * Fills settingsModule through the ModuleRegistrar of ModuleRegistrar.kt: the DialogController
     * and the activity scope's ads, CampaignHandler and view models, built by the factories below.
     */
    object ModuleRegistrar {
        fun defineModules(module: Module) {
            // The fully qualified name is required: inside this object a bare ModuleRegistrar
            // would resolve to the nested object itself, and this function would call itself
            // without end.
            app.di.modules.ModuleRegistrar.defineModules(module)
        }

        object SettingsFactory {
            /**
             * Reads nothing from the scope, so each call yields a new DialogController with no
             * dependencies.
             */
            fun create(scope: Scope, params: DefinitionParameters): DialogController {
                return DialogController()
            }
        }

        object ServiceRegistrar {
            /**
             * Registers one factory and seven singles. Koin resolves dependencies lazily at get
             * time, so the order of these lines does not matter, and a single is built on its
             * first request and then kept. For example, the first get of GalleryViewModel builds
             * CampaignHandler, which builds SplashAdController, which builds AdsManager, and a
             * later RecordingViewModel reuses that same CampaignHandler.
             */
            fun defineAdsServices(module: Module) {
                // it is the DefinitionParameters of the get call, forwarded unchanged to the
                // factory, as in each line below.
                module.factory { ActivityRefFactory.create(this, it) }
                module.single { AdsManagerFactory.create(this, it) }
                module.single { InterstitialManagerFactory.create(this, it) }
                module.single { RewardedManagerFactory.create(this, it) }
                module.single { BannerManagerFactory.create(this, it) }
                module.single { AnalyticsManagerFactory.create(this, it) }
                module.single { ProgressManagerFactory.create(this, it) }
                module.single { ArchiveManagerFactory.create(this, it) }
            }

            object ActivityRefFactory {
                // Reads the activity reference stored in the "activity scope" scope.
                fun create(scope: Scope, params: DefinitionParameters): WeakReference<MainActivity> {
                    // A factory of the activity scope: each request reads the activity that the
                    // scope holds now, not the one of the first request. Being weak, it does
                    // not keep the activity alive, and get() on it can return null.
                    return scope.getScope("activity scope").getSource<WeakReference<MainActivity>>()
                }
            }

            object AdsManagerFactory {
                /**
                 * Each scope.get throws if its type has no definition in the started Koin. Context
                 * resolves to the Application that install registers through androidContext.
                 */
                fun create(scope: Scope, params: DefinitionParameters): AdsManager {
                    return AdsManager(
                        scope.get<Context>(),
                        scope.get<SubscriptionManager>(),
                        scope.get<ConsentManager>(),
                        scope.get<ForegroundTracker>(),
                        scope.get<CampaignManager>(),
                    )
                }
            }

            object InterstitialManagerFactory {
                /**
                 * Needs AdsManager, so the first request here also creates the AdsManager single
                 * if none exists yet.
                 */
                fun create(scope: Scope, params: DefinitionParameters): BannerController {
                    return BannerController(
                        scope.get<AdsManager>(),
                        scope.get<CampaignHandler>(),
                        scope.get<CampaignManager>(),
                    )
                }
            }

            object RewardedManagerFactory {
                fun create(scope: Scope, params: DefinitionParameters): RewardedManager {
                    return RewardedManager(
                        scope.get<AdsManager>(),
                        scope.get<AnalyticsTracker>(),
                        scope.get<ActivityTracker>(),
                        scope.get<CampaignManager>(),
                    )
                }
            }

            object BannerManagerFactory {
                /**
                 * The activity reference comes from the factory above and is read once, when this
                 * single is built. The controller keeps that same WeakReference even after the
                 * scope's activity changes.
                 */
                fun create(scope: Scope, params: DefinitionParameters): SplashAdController {
                    return SplashAdController(
                        scope.get<WeakReference<MainActivity>>(),
                        scope.get<AdsManager>(),
                        scope.get<AnalyticsTracker>(),
                        scope.get<CampaignManager>(),
                        scope.get<SplashController>(),
                    )
                }
            }

            object AnalyticsManagerFactory {
                /**
                 * Depends on the SplashAdController single defined above (the qualified name is
                 * the same imported type) and on DialogController. Like SplashAdController, it
                 * keeps the activity reference read at its first creation.
                 */
                fun create(scope: Scope, params: DefinitionParameters): CampaignHandler {
                    return CampaignHandler(
                        scope.get<WeakReference<MainActivity>>(),
                        scope.get<GandalfManager>(),
                        scope.get<CampaignManager>(),
                        scope.get<SubscriptionManager>(),
                        scope.get<com.obnenor.archeology.ads.SplashAdController>(),
                        scope.get<Router>(),
                        scope.get<GeneralPrefs>(),
                        scope.get<DialogController>(),
                    )
                }
            }

            object ProgressManagerFactory {
                /**
                 * Registered with viewModel, so each owner keeps its own GalleryViewModel.
                 */
                fun create(scope: Scope, params: DefinitionParameters): GalleryViewModel {
                    // Receives the same CampaignHandler instance as RecordingViewModel, since both
                    // resolve the one single.
                    return GalleryViewModel(
                        scope.get<Router>(),
                        scope.get<TreasureRepository>(),
                        scope.get<SubscriptionManager>(),
                        scope.get<GeneralPrefs>(),
                        scope.get<CampaignHandler>(),
                        scope.get<AnalyticsTracker>(),
                        scope.get<RemoteConfigManager>(),
                    )
                }
            }

            object ArchiveManagerFactory {
                fun create(scope: Scope, params: DefinitionParameters): RecordingViewModel {
                    // Built like GalleryViewModel, but takes ScreenNavigator instead of Router,
                    // adds the two sharers, and gets no prefs, subscription or remote config.
                    return RecordingViewModel(
                        scope.get<ScreenNavigator>(),
                        scope.get<TreasureRepository>(),
                        scope.get<SocialSharer>(),
                        scope.get<MediaSharer>(),
                        scope.get<CampaignHandler>(),
                        scope.get<AnalyticsTracker>(),
                    )
                }
            }
        }
    }

    /**
     * Starts Koin with the application context and all modules of this object.
     */
    fun install(app: Application) {
        // Koin allows one global start per process, so a second call to install makes startKoin
        // throw; this must run once.
        startKoin {
            androidContext(app)
            // Nine modules are loaded: the eight properties above plus ModeSelectorDefinition,
            // which has no getter here.
            modules(
                commonModule,
                settingsModule,
                viewModule,
                archiveModule,
                progressModule,
                activityModule,
                serviceModule,
                analyticsModule,
                ModeSelectorDefinition,
            )
        }
    }

    /**
     * Each getter returns the very instance that install loads, built once with AppModules, so
     * callers get the definitions Koin holds rather than a copy.
     */
    fun getCommonModule(): Module = commonModule

    fun getSettingsModule(): Module = settingsModule

    fun getViewModule(): Module = viewModule

    fun getArchiveModule(): Module = archiveModule

    fun getProgressModule(): Module = progressModule

    fun getActivityModule(): Module = activityModule

    fun getAnalyticsModule(): Module = analyticsModule

    fun getServiceModule(): Module = serviceModule
}
