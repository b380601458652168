// Stand-in for AndroidX Media2 1.0 (see MediaItem.java): a media item read from a region of a file descriptor.
package androidx.media2.common;

import android.os.ParcelFileDescriptor;

/**
 * Holds a descriptor and the region to read; the Builder defaults to offset 0 and length
 * FD_LENGTH_UNKNOWN, and rejects a null descriptor or negative values.
 */
public class FileMediaItem extends MediaItem {
    public static final long FD_LENGTH_UNKNOWN = 576460752303423487L;

    private final ParcelFileDescriptor pfd;
    private final long fdOffset;
    private final long fdLength;

    FileMediaItem(Builder builder) {
        pfd = builder.pfd;
        fdOffset = builder.fdOffset;
        fdLength = builder.fdLength;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return pfd;
    }

    public long getFileDescriptorOffset() {
        return fdOffset;
    }

    public long getFileDescriptorLength() {
        return fdLength;
    }

    public static final class Builder {
        final ParcelFileDescriptor pfd;
        long fdOffset = 0;
        long fdLength = FD_LENGTH_UNKNOWN;

        public Builder(ParcelFileDescriptor pfd) {
            if (pfd == null) throw new NullPointerException("pfd shouldn't be null");
            this.pfd = pfd;
        }

        public Builder setFileDescriptorOffset(long offset) {
            if (offset < 0) throw new IllegalArgumentException("Offset shouldn't be negative");
            fdOffset = offset;
            return this;
        }

        public Builder setFileDescriptorLength(long length) {
            if (length < 0) throw new IllegalArgumentException("Length shouldn't be negative");
            fdLength = length;
            return this;
        }

        public FileMediaItem build() {
            return new FileMediaItem(this);
        }
    }
}
