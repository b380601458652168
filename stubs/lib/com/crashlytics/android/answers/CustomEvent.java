// Stand-in for Answers (Crashlytics 2.x kit): see Answers.java.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        if (eventName == null) throw new NullPointerException("eventName must not be null");
        this.eventName = eventName;
    }

    String getCustomType() {
        return eventName;
    }

    @Override
    public String toString() {
        return eventName + " " + attributes;
    }
}
