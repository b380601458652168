/*
 * Gets AmbientMusic from the app's Koin container and starts it.
 */
package app.audio

import android.app.Application
import org.koin.android.ext.android.get

fun startAmbientMusic(app: Application) {
    val m: AmbientMusic = app.get()
    m.start()
}
