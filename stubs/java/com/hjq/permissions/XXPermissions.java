// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves here.
// Written from the app's callers only: it asks Android for runtime permissions through a
// headless framework Fragment added to the activity, which receives onRequestPermissionsResult
// and calls back with what was granted and what was denied. Before Android 6 the answer is what
// the manifest grants.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class XXPermissions {
    private static final String FRAGMENT_TAG = "com.hjq.permissions.request";
    private static int nextRequestCode = 1;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** True when every given permission is granted to the app. */
    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions permission(String[] permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Asks for the permissions not granted yet. Already granted: onGranted(all, true) at once.
     * Otherwise Android's dialog is shown and, when the user has answered, onGranted is called for
     * the granted ones (if any) and onDenied for the denied ones (if any).
     */
    public void request(OnPermissionCallback callback) {
        String[] asked = permissions.toArray(new String[0]);
        if (isGranted(activity, asked) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(activity, asked, null, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = asked;
        fragment.callback = callback;
        fragment.requestCode = nextRequestCode++ & 0xFF;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG + fragment.requestCode).commitAllowingStateLoss();
    }

    /** grantResults null: read the current state from Android. */
    private static void report(Activity activity, String[] asked, int[] grantResults,
                               OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            boolean ok = grantResults != null && i < grantResults.length
                    ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : isGranted(activity, new String[]{asked[i]});
            (ok ? granted : denied).add(asked[i]);
        }
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean doNotAskAgain = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : denied) {
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        doNotAskAgain = true;
                    }
                }
            }
            callback.onDenied(denied, doNotAskAgain);
        }
    }

    /** Holds one request; removes itself once Android has answered. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;
        int requestCode;
        private boolean requested;

        @Override
        public void onResume() {
            super.onResume();
            if (permissions == null) {
                // Re-created by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (!requested) {
                requested = true;
                requestPermissions(permissions, requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
            if (code != requestCode || permissions == null) {
                return;
            }
            Activity activity = getActivity();
            String[] answered = asked != null && asked.length > 0 ? asked : permissions;
            OnPermissionCallback cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (activity != null) {
                report(activity, answered, grantResults, cb);
            }
        }
    }
}
