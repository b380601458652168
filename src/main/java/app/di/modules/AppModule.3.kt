package app.di.modules

import app.scopes.FeatureScopes
import app.gallery.scene.ModelAssetLoader
import app.gallery.camera.CameraController
import app.gallery.scene.render.SceneRenderer
import app.counter.LaunchCounter
import app.texture.frame.FrameRenderer
import app.texture.frame.VideoEncoder
import app.recorder.TreasureAnimator
import app.recorder.TreasureScene
import app.recorder.TreasureSpawner
import app.recorder.ViewCamera
import app.share.MediaSharer
import app.share.SocialSharer
import app.model.FrameDeltaHolder
import app.premium.PremiumPresenter
import app.util.SharingFileManager
import j.a.b.a.c.viewModel
import j.a.c.i.Module

object AppModule {

    /**
     * Kept as extension lambdas so a caller can apply these definitions inside any Module it
     * builds.
     */
    val defineCoreDefinitions: Module.() -> Unit = {
        single {
            // Declared with single, so every consumer shares one FrameDeltaHolder instead of
            // getting a fresh instance.
            FrameDeltaHolder()
        }

        factory {
            LaunchCounter(get())
        }

        scope(FeatureScopes.galleryScope()) {
            // Scoped, so one SceneRenderer is shared within a gallery scope and lives only as long
            // as that scope.
            scoped {
                SceneRenderer()
            }

            // Resolves to the enclosing module, so it is not bound to the scope
            factory {
                CameraController(get(), get())
            }

            scoped {
                ModelAssetLoader(get())
            }
        }
    }

    val definePremium: Module.() -> Unit = {
        viewModel {
            // All five arguments are resolved by type when the presenter is created, so each needs
            // a binding.
            PremiumPresenter(get(), get(), get(), get(), get())
        }
    }

    val defineUi: Module.() -> Unit = {
        factory {
            TreasureSpawner(get(), get())
        }

        factory {
            VideoEncoder()
        }

        factory {
            SharingFileManager(get())
        }

        factory {
            FrameRenderer(get(), get(), get())
        }

        factory {
            MediaSharer(
                context = get(),
                fileManager = get()
            )
        }

        factory {
            SocialSharer()
        }

        scope(FeatureScopes.recorderScope()) {
            scoped {
                ViewCamera()
            }

            scoped {
                TreasureScene(screenMetrics = get())
            }

            // Resolves to the enclosing module, so it is not bound to the scope
            factory {
                TreasureAnimator(get(), get(), get())
            }
        }
    }

}
