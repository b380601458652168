package app.model

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.FragmentActivityApplication
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.SplashController
import org.koin.android.ext.android.get
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The GL host of the screen tests: GameApp on libGDX's Android backend (GL stand-ins) in an activity built like MainActivity. */
class GameActivity : FragmentActivityApplication() {
    lateinit var game: GameApp
    lateinit var gameView: View
    lateinit var splash: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        splash = ImageView(this).apply { id = R.id.splash; visibility = View.GONE }
        container.addView(splash)
        setContentView(container)
        get<SplashController>().attachActivity(this)
        game = GameApp()
        gameView = initializeForView(game, AndroidApplicationConfiguration().apply { disableAudio = true })
        container.addView(gameView, 0)
    }
}

/** Starts Koin with what GameApp needs, and the [screen]'s own definitions. */
fun startGameKoin(screen: Module.() -> Unit) = startKoin {
    modules(module {
        single { FpsCounter() }
        single { FrameDeltaHolder() }
        single { SplashController() }
        single { Router() }
        screen()
    })
}

/** Draws [n] frames: the GL stand-in draws one per 16 ms of the main looper's clock. */
fun frames(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
