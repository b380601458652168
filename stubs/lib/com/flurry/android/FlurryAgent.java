// Stand-in for the Flurry Analytics SDK 12.x (com.flurry.android:analytics; the real one sends to Flurry's
// servers, which can't be had here): the session starts with build(); logged events are kept in memory
// (received), where tests can see them. Nothing leaves the device.
package com.flurry.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Stand-in only: each event received, as "name" or "name {params}". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean initialized;

    private FlurryAgent() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        return record(eventId, null);
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
        return record(eventId, parameters);
    }

    private static FlurryEventRecordStatus record(String eventId, Map<String, String> parameters) {
        if (!initialized) return FlurryEventRecordStatus.kFlurryEventFailed;
        received.add(parameters == null ? eventId : eventId + " " + new HashMap<>(parameters));
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static class Builder {
        private boolean logEnabled;
        private boolean captureUncaughtExceptions = true;
        private int logLevel;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureExceptions) {
            this.captureUncaughtExceptions = captureExceptions;
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (context == null) throw new IllegalArgumentException("Context cannot be null");
            if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("API key not specified");
            initialized = true;
        }
    }
}
