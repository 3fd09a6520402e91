// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves here.
// Written from the app's callers only.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Called when at least one permission is granted; allGranted: every asked one is. */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Called when at least one permission is denied; doNotAskAgain: Android will not ask the user
     * again for one of them ("don't ask again" was ticked, or a policy forbids it).
     */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
