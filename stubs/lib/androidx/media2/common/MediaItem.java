// Stand-in for AndroidX Media2 1.0 (androidx.media2:media2-common/-player, not on Maven Central): a media item.
package androidx.media2.common;

public class MediaItem {
    MediaItem() {
    }
}
