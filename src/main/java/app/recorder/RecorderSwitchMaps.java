package app.recorder;

import app.recorder.model.RecorderState;

/** Ordinal lookup table for switches over {@link RecorderState}. */
public final class RecorderSwitchMaps {
    /**
     * Case numbers 1 to 4 by RecorderState ordinal. Unlisted constants stay 0 and take the default
     * branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[RecorderState.values().length];

    static {
        $EnumSwitchMapping$0[RecorderState.Initial.ordinal()] = 1;
        $EnumSwitchMapping$0[RecorderState.Recording.ordinal()] = 2;
        $EnumSwitchMapping$0[RecorderState.Idle.ordinal()] = 3;
        $EnumSwitchMapping$0[RecorderState.Playback.ordinal()] = 4;
    }
}
