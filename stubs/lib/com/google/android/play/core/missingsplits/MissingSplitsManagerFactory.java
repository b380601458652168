// Stand-in for Play Core 1.x (com.google.android.play:core, not on Maven Central): the missing-splits check, from
// the installed app's manifest and splits as the real one does. An app whose manifest says that it needs its
// splits (meta-data com.android.vending.splits.required) but that was installed without any split is missing
// them: then its components are disabled and the answer is true. Otherwise nothing is disabled.
package com.google.android.play.core.missingsplits;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MissingSplitsManagerFactory {

    public static MissingSplitsManager create(Context context) {
        return new Checker(context.getApplicationContext() == null ? context : context.getApplicationContext());
    }

    private static final class Checker implements MissingSplitsManager {
        private final Context context;

        Checker(Context context) {
            this.context = context;
        }

        @Override
        public boolean isMissingRequiredSplits() {
            ApplicationInfo info;
            try {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            Bundle metaData = info.metaData;
            boolean required = metaData != null && metaData.getBoolean("com.android.vending.splits.required", false);
            return required && (info.splitNames == null || info.splitNames.length == 0);
        }

        @Override
        public boolean disableAppIfMissingRequiredSplits() {
            if (!isMissingRequiredSplits()) return false;
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pkg = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
                        | PackageManager.MATCH_DISABLED_COMPONENTS);
                disable(pm, pkg.activities);
                disable(pm, pkg.services);
                disable(pm, pkg.receivers);
                disable(pm, pkg.providers);
            } catch (PackageManager.NameNotFoundException ignored) {
                // the app itself is always installed
            }
            return true;
        }

        private void disable(PackageManager pm, ComponentInfo[] components) {
            if (components == null) return;
            for (ComponentInfo component : components) {
                pm.setComponentEnabledSetting(new ComponentName(component.packageName, component.name),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}
