/*
 * Plays short game sound effects from assets through a SoundPool that exists only while the sound
 * preference is on. observeSettings tracks the preference. When sound turns on, it builds the pool
 * and loads the three sounds. When sound turns off, it releases them. The public play methods each
 * pass an asset path to playSound.
 */
package app.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import app.prefs.GeneralPrefs
import io.reactivex.rxkotlin.subscribeBy

@SuppressLint("CheckResult")
class SoundEffects(private val context: Context, private val prefs: GeneralPrefs) {

    private var pool: SoundPool? = null
    /**
     * Maps each asset path to the sound id returned by load; it is cleared whenever the pool is
     * released.
     */
    private val soundIds = HashMap<String, Int>()

    private var enabled: Boolean = false

    private fun loadSounds() {
        // An existing pool means the sounds are already loaded, so repeated calls cost nothing.
        if (pool != null) return
        val pool = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build()
            )
            .build()

        this.pool = pool

        val assets = context.assets
        // use closes each asset descriptor once load has taken it.
        soundIds[SOUND_EXCAVATION_SUCCESS] = assets.openFd(SOUND_EXCAVATION_SUCCESS).use { pool.load(it, 1) }
        soundIds[SOUND_STONE_IMPACT] = assets.openFd(SOUND_STONE_IMPACT).use { pool.load(it, 1) }
        soundIds[SOUND_STONE_BREAK] = assets.openFd(SOUND_STONE_BREAK).use { pool.load(it, 1) }
    }

    fun playTileImpact() {
        playSound(SOUND_STONE_IMPACT)
    }

    fun observeSettings() {
        prefs.soundEnabled.asObservable()
            .subscribeBy(onNext = { e ->
                enabled = e
                if (!enabled) {
                    pool?.release()
                    pool = null
                    soundIds.clear()
                } else {
                    loadSounds()
                }
            })
    }

    fun playExcavationSuccess() {
        playSound(SOUND_EXCAVATION_SUCCESS)
    }

    fun playTileBreak() {
        playSound(SOUND_STONE_BREAK)
    }

    /**
     * Plays at 0.99 volume on both channels, with priority 1, no loop and normal rate; a path with
     * no loaded id is ignored.
     */
    private fun playSound(sound: String) {
        if (!enabled) return
        loadSounds()
        soundIds[sound]?.let { id ->
            pool?.play(id, 0.99f, 0.99f, 1, 0, 1.0f)
        }
    }

    companion object {
        private const val SOUND_EXCAVATION_SUCCESS = "sounds/excavation_success.mp3"
        private const val SOUND_STONE_IMPACT = "sounds/tile_impact.wav"
        private const val SOUND_STONE_BREAK = "sounds/tile_break.wav"
    }
}
