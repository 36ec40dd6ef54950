// Stand-in for the RxPermissions library: requestEach emits one Permission per name with its
// current grant state (ContextCompat.checkSelfPermission) and asks the system for the ones not
// yet granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Fragment mFragment;
    private final Activity mActivity;

    public RxPermissions(Fragment fragment) {
        mFragment = fragment;
        mActivity = null;
    }

    public RxPermissions(FragmentActivity activity) {
        mFragment = null;
        mActivity = activity;
    }

    /**
     * Emits each permission's state as it was before any system dialog, and asks right away
     * instead of on subscribe; the library emits the user's answers.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        Activity a = mActivity != null ? mActivity : mFragment.getActivity();
        List<Permission> result = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = a != null && ContextCompat.checkSelfPermission(a, p) == PackageManager.PERMISSION_GRANTED;
            result.add(new Permission(p, granted));
            if (!granted) missing.add(p);
        }
        if (a != null && !missing.isEmpty())
            ActivityCompat.requestPermissions(a, missing.toArray(new String[0]), 42);
        return Observable.fromIterable(result);
    }
}
