// Stand-in for Answers (Crashlytics 2.x kit, see ../Crashlytics.java): events are kept in memory (received),
// where tests can see them. getInstance() is null until Fabric.with started this kit, as with the real one.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers extends Kit<Boolean> {
    /** Stand-in only: each event received, as "type name {attributes}". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        if (event == null) throw new NullPointerException("event must not be null");
        received.add("custom " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        if (event == null) throw new NullPointerException("event must not be null");
        received.add(event.toString());
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }

    @Override
    public String getVersion() {
        return "1.4.7";
    }
}
