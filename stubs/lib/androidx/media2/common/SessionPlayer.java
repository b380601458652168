// Stand-in for AndroidX Media2 1.0 (see MediaItem.java): the player states, repeat modes and results.
package androidx.media2.common;

import java.io.Closeable;

/**
 * Only getPlayerState() is abstract here, and PlayerResult records the elapsedRealtime clock at
 * construction as its completion time.
 */
public abstract class SessionPlayer implements Closeable {
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_PAUSED = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_ERROR = 3;

    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ONE = 1;
    public static final int REPEAT_MODE_ALL = 2;
    public static final int REPEAT_MODE_GROUP = 3;

    public abstract int getPlayerState();

    public static class PlayerResult {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_ERROR_UNKNOWN = -1;
        public static final int RESULT_ERROR_INVALID_STATE = -2;
        public static final int RESULT_ERROR_BAD_VALUE = -3;
        public static final int RESULT_ERROR_IO = -5;

        private final int resultCode;
        private final long completionTime;
        private final MediaItem item;

        public PlayerResult(int resultCode, MediaItem item) {
            this.resultCode = resultCode;
            this.item = item;
            this.completionTime = android.os.SystemClock.elapsedRealtime();
        }

        public int getResultCode() {
            return resultCode;
        }

        public long getCompletionTime() {
            return completionTime;
        }

        public MediaItem getMediaItem() {
            return item;
        }
    }
}
