// Stand-in for Fabric 1.4 (io.fabric.sdk.android, shipped with Crashlytics 2.x; not on Maven Central, and the
// service is discontinued): the base of the kits that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
    public abstract String getIdentifier();

    public abstract String getVersion();
}
