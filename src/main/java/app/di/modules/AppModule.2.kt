package app.di.modules

import android.content.Context
import app.counter.LaunchCounter
import app.debug.DebugPrefs
import app.debug.ShakeController
import app.debug.premium.PremiumSource
import app.excavation.render.ModelInstanceManager
import app.excavation.render.WinAnimation
import app.excavation.scene.BackgroundRenderer
import app.excavation.scene.LitScene
import app.excavation.scene.ModelAssetManager
import app.excavation.scene.ModelGestureController
import app.layout.VoxelModelLoader
import app.model.FpsCounter
import app.model.FrameDeltaHolder
import app.particle.effects.DustEffect
import app.particle.effects.VoxelEffects
import app.scene.lighting.LightingScene
import app.scopes.FeatureScopes
import app.tools.ToolPrefs
import app.util.ScreenMetrics
import app.vibration.VibrationManager
import voxel.pick.TouchPicker
import voxel.pick.VoxelSelector
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AppModule {
    /**
     * Ignores both the scope and the parameters; each invoke returns a fresh FrameDeltaHolder.
     */
    object NoArgFactory : Function2<Scope, DefinitionParameters, FrameDeltaHolder> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): FrameDeltaHolder {
            return FrameDeltaHolder()
        }
    }

    /**
     * Resolves ScreenMetrics from the passed scope; Koin's get throws if no definition is found.
     */
    object NestedServiceFactory : Function2<Scope, DefinitionParameters, LightingScene> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): LightingScene {
            return LightingScene(p1.get<ScreenMetrics>())
        }
    }

    object WrapperFactory : Function2<Scope, DefinitionParameters, LaunchCounter> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): LaunchCounter {
            return LaunchCounter(p1.get<ToolPrefs>())
        }
    }

    object FeatureModule {
        fun defineModules(module: Module) {

            // Single, so one VibrationManager lives for the whole Koin application.
            module.single { VibrationManager(get<Context>()) }

            // Factory, so every get returns a new ModelInstanceManager; nothing is shared between
            // callers.
            module.factory { ModelInstanceManager(get<FrameDeltaHolder>()) }

            module.factory { BackgroundRenderer() }

            module.factory { VoxelModelLoader() }

            module.factory { DustEffect(get<FrameDeltaHolder>(), get<ScreenMetrics>()) }

            module.factory { VoxelSelector() }

            module.scope(FeatureScopes.excavationScope) {

                // Scoped, so one LitScene per excavationScope instance. TouchPicker and the other
                // LitScene users in that scope share it.
                scoped { LitScene(get<ScreenMetrics>()) }

                scoped { ModelAssetManager() }

                // Factories inside the scope block are registered on the enclosing module
                module.factory { ModelGestureController(get<Context>(), get<LitScene>(), get<TouchPicker>()) }

                // Declared after ModelGestureController, which needs it. Koin resolves definitions
                // when they are requested, so this order does not matter.
                scoped { TouchPicker(get<LitScene>(), get<FrameDeltaHolder>()) }

                module.factory { VoxelEffects(get<FrameDeltaHolder>(), get<FpsCounter>()) }

                module.factory { WinAnimation(get<FrameDeltaHolder>(), get<LitScene>()) }
            }
        }
    }

    object DataModule2 {
        fun defineModules(module: Module) {

            module.single { PremiumSource() }

            // A new ShakeController on every request, unlike the two singles beside it.
            module.factory { ShakeController() }

            module.single { DebugPrefs(get<Context>()) }
        }
    }

}
