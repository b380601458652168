/*
 * Plays one looping ambient track while sound is enabled and an activity is resumed. start
 * combines the sound preference with the tracker's resumed stream, stores the result in resumed,
 * and either starts playback or closes the player. A second subscription on the resumed stream,
 * filtered by that flag, plays or pauses. play, pause and stop share the player and the playing
 * and resumed flags, and play builds the player through createPlayer when none exists.
 */
package app.audio

import android.annotation.SuppressLint
import android.content.Context
import androidx.media.AudioAttributesCompat
import androidx.media2.common.FileMediaItem
import androidx.media2.player.MediaPlayer
import app.prefs.GeneralPrefs
import app.util.ActivityTracker
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber

@SuppressLint("CheckResult")
internal class AmbientMusic(private val context: Context, private val prefs: GeneralPrefs, private val activityTracker: ActivityTracker) {

    private var player: MediaPlayer? = null
    /**
     * True from play until stop; it stops play and stop from repeating their work.
     */
    private var playing: Boolean = false

    /**
     * Holds the last combined flag, so sound on with no resumed activity gives false; play and
     * pause do nothing while it is false.
     */
    private var resumed: Boolean = false

    fun start() {
        Observables.combineLatest(prefs.soundEnabled.asObservable(), activityTracker.selectResumedSubject(true)) { enabled, activityResumed -> enabled && activityResumed }
            .subscribeBy(onNext = { enabled ->
                resumed = enabled
                if (enabled) {
                    play()
                } else {
                    stop()
                }
            })

        activityTracker.selectResumedSubject(true)
            .filter { resumed }
            .subscribeBy(onNext = { visible ->
                if (visible) {
                    play()
                } else {
                    pause()
                }
            })
    }

    private fun stop() {
        if (!playing) return
        Timber.d("STOP")
        // Closing releases the player, so the reference is dropped and the next play builds a
        // fresh one.
        player?.close()
        player = null
        playing = false
    }

    private fun pause() {
        if (!resumed) return
        if (!playing) return
        Timber.d("PAUSE")
        player?.let { p ->
            if (p.playerState == MediaPlayer.PLAYER_STATE_PLAYING) {
                p.pause()
            }
        }
    }

    private fun play() {
        if (!resumed) return
        if (playing) return
        Timber.d("PLAY")
        playing = true
        // a player left in the error state is handled before playback continues
        player?.let { p ->
            if (p.playerState == MediaPlayer.PLAYER_STATE_ERROR) {
                p.reset()
            }
        }
        if (player == null) {
            // Prepare loads the media item that createPlayer set, and play follows it.
            player = createPlayer()
            player?.prepare()
            player?.play()
        } else {
            player?.play()
        }
    }

    private fun createPlayer(): MediaPlayer {
        return MediaPlayer(context).also { mp ->
            val attributesBuilder = AudioAttributesCompat.Builder()
            attributesBuilder.setUsage(AudioAttributesCompat.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
            mp.setAudioAttributes(attributesBuilder.build())
            // openFd gives the asset's region inside the package file, so its start offset and
            // length are passed on to bound what the player reads.
            context.assets.openFd("sounds/ambient.mp3").let { descr ->
                val musicItem = FileMediaItem.Builder(descr.parcelFileDescriptor).let { builder ->
                    builder.setFileDescriptorOffset(descr.startOffset)
                    builder.setFileDescriptorLength(descr.length)
                    builder.build()
                }
                mp.setPlayerVolume(1.0f)
                // Loops the single item forever.
                mp.setRepeatMode(MediaPlayer.REPEAT_MODE_ALL)
                mp.setMediaItem(musicItem)
            }
        }
    }
}
