// Stand-in for AndroidX Media2 1.0 (androidx.media2:media2-player, not on Maven Central): the player, on top of
// the framework's android.media.MediaPlayer. Each call is done at once and its future is already complete; a
// failure to prepare or play leaves the player in PLAYER_STATE_ERROR, as the real one does.
package androidx.media2.player;

import android.content.Context;
import android.media.AudioAttributes;
import androidx.media.AudioAttributesCompat;
import androidx.media2.common.FileMediaItem;
import androidx.media2.common.MediaItem;
import androidx.media2.common.SessionPlayer;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the settings given before prepare() and hands them to a new framework player there, which
 * stays until reset() or close(); the state changes inside each call, so getPlayerState() reflects
 * a call as soon as it returns.
 */
public class MediaPlayer extends SessionPlayer {
    private final Context context;
    private android.media.MediaPlayer platform;
    private MediaItem item;
    private AudioAttributesCompat audioAttributes;
    private float volume = 1.0f;
    private int repeatMode = REPEAT_MODE_NONE;
    private int state = PLAYER_STATE_IDLE;

    public MediaPlayer(Context context) {
        if (context == null) throw new NullPointerException("context shouldn't be null");
        this.context = context;
    }

    @Override
    public int getPlayerState() {
        return state;
    }

    public ListenableFuture<PlayerResult> setAudioAttributes(AudioAttributesCompat attributes) {
        audioAttributes = attributes;
        return done(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> setMediaItem(MediaItem item) {
        if (item == null) throw new NullPointerException("item shouldn't be null");
        this.item = item;
        return done(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> setPlayerVolume(float volume) {
        if (volume < 0 || volume > 1) return done(PlayerResult.RESULT_ERROR_BAD_VALUE);
        this.volume = volume;
        if (platform != null) platform.setVolume(volume, volume);
        return done(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> setRepeatMode(int repeatMode) {
        if (repeatMode < REPEAT_MODE_NONE || repeatMode > REPEAT_MODE_GROUP) return done(PlayerResult.RESULT_ERROR_BAD_VALUE);
        this.repeatMode = repeatMode;
        // Every mode but REPEAT_MODE_NONE just loops the one file, as this stub has no playlist.
        if (platform != null) platform.setLooping(repeatMode != REPEAT_MODE_NONE);
        return done(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> prepare() {
        // Only a FileMediaItem can be prepared here, unlike the real player, which also plays
        // other item kinds such as UriMediaItem; any other item, no item, or a second prepare()
        // gives RESULT_ERROR_INVALID_STATE.
        if (!(item instanceof FileMediaItem) || platform != null) return done(PlayerResult.RESULT_ERROR_INVALID_STATE);
        FileMediaItem file = (FileMediaItem) item;
        platform = new android.media.MediaPlayer();
        try {
            if (audioAttributes != null) platform.setAudioAttributes((AudioAttributes) audioAttributes.unwrap());
            platform.setDataSource(file.getParcelFileDescriptor().getFileDescriptor(),
                    file.getFileDescriptorOffset(), file.getFileDescriptorLength());
            platform.setLooping(repeatMode != REPEAT_MODE_NONE);
            platform.setVolume(volume, volume);
            platform.prepare();
        } catch (Exception e) {
            state = PLAYER_STATE_ERROR;
            return done(PlayerResult.RESULT_ERROR_IO);
        }
        state = PLAYER_STATE_PAUSED;
        return done(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> play() {
        if (platform == null || state == PLAYER_STATE_ERROR) return done(PlayerResult.RESULT_ERROR_INVALID_STATE);
        try {
            platform.start();
        } catch (IllegalStateException e) {
            state = PLAYER_STATE_ERROR;
            return done(PlayerResult.RESULT_ERROR_INVALID_STATE);
        }
        state = PLAYER_STATE_PLAYING;
        return done(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> pause() {
        if (platform == null || state == PLAYER_STATE_ERROR) return done(PlayerResult.RESULT_ERROR_INVALID_STATE);
        if (state == PLAYER_STATE_PLAYING) platform.pause();
        state = PLAYER_STATE_PAUSED;
        return done(PlayerResult.RESULT_SUCCESS);
    }

    /** Back to the state of a new player: no media item, idle. */
    public void reset() {
        releasePlatform();
        item = null;
        audioAttributes = null;
        volume = 1.0f;
        repeatMode = REPEAT_MODE_NONE;
        state = PLAYER_STATE_IDLE;
    }

    @Override
    public void close() {
        releasePlatform();
        state = PLAYER_STATE_IDLE;
    }

    private void releasePlatform() {
        if (platform != null) {
            platform.release();
            platform = null;
        }
    }

    private ListenableFuture<PlayerResult> done(int resultCode) {
        final PlayerResult result = new PlayerResult(resultCode, item);
        return new ListenableFuture<PlayerResult>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public PlayerResult get() {
                return result;
            }

            @Override
            public PlayerResult get(long timeout, TimeUnit unit) {
                return result;
            }
        };
    }
}
