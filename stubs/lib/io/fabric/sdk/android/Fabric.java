// Stand-in for Fabric 1.4 (see Kit.java): with() starts the kits once per process; getKit() finds a started one.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static volatile Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    public static Fabric with(Context context, Kit... kits) {
        if (context == null) throw new IllegalArgumentException("Context must not be null.");
        synchronized (Fabric.class) {
            if (singleton == null) {
                Fabric fabric = new Fabric();
                for (Kit kit : kits) {
                    fabric.kits.put(kit.getClass(), kit);
                }
                singleton = fabric;
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Kit> T getKit(Class<T> cls) {
        Fabric fabric = singleton;
        // Before with(), this stub gives null, while Fabric throws IllegalStateException; kits are
        // only stored, not initialised.
        return fabric == null ? null : (T) fabric.kits.get(cls);
    }
}
