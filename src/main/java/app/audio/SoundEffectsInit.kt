/*
 * Gets SoundEffects from the app's Koin container and starts watching settings.
 */
package app.audio

import android.app.Application
import org.koin.android.ext.android.get

fun startSoundEffects(app: Application) {
    val s: SoundEffects = app.get()
    s.observeSettings()
}
