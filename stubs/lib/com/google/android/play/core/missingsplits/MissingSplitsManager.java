// Stand-in for Play Core 1.x (com.google.android.play:core, not on Maven Central): the missing-splits check.
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {
    boolean isMissingRequiredSplits();

    boolean disableAppIfMissingRequiredSplits();
}
