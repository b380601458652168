// Stand-in for the MoPub Android SDK 5.13: see MoPub.java.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
