// Stand-in for RxPermissions 0.10 (com.github.tbruyelle:rxpermissions, not on Maven Central): runtime permission
// requests as an Observable, through a headless fragment, as the real library does. Emits true when every
// permission is granted (at once when they already are), else false.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.util.concurrent.Callable;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getSimpleName();

    private final FragmentActivity activity;
    private final Fragment parent;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.parent = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.parent = fragment;
    }

    /**
     * Here ContextCompat.checkSelfPermission is asked on every API level, so before Android 6.0 a
     * permission that the manifest does not declare reads as not granted, and request() then goes
     * to the fragment; the real RxPermissions answers true below Android 6.0 without checking.
     */
    public boolean isGranted(String permission) {
        FragmentActivity host = activity != null ? activity : parent.requireActivity();
        return ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one input permission");
        }
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                boolean allGranted = true;
                for (String permission : permissions) {
                    allGranted &= isGranted(permission);
                }
                if (allGranted) return Observable.just(true);
                return permissionsFragment().request(permissions);
            }
        });
    }

    private RxPermissionsFragment permissionsFragment() {
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : parent.getChildFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
