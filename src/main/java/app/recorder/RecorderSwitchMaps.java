package app.recorder;

import app.sharing.ui.RecordingState;

/** Ordinal lookup table for switches over {@link RecordingState}. */
public final class RecorderSwitchMaps {
    /**
     * Case numbers 1 to 4 by RecordingState ordinal. Unlisted constants stay 0 and take the default
     * branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[RecordingState.values().length];

    static {
        $EnumSwitchMapping$0[RecordingState.Initial.ordinal()] = 1;
        $EnumSwitchMapping$0[RecordingState.Recording.ordinal()] = 2;
        $EnumSwitchMapping$0[RecordingState.Idle.ordinal()] = 3;
        $EnumSwitchMapping$0[RecordingState.Playback.ordinal()] = 4;
    }
}
