// Stand-in for the XXPermissions library's result callback (see XXPermissions).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param permissions the asked permissions that are held
     * @param all         true when every asked permission is held
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the asked permissions that are not held
     * @param never       whether the user chose "don't ask again"; this stand-in shows no dialog,
     *                    so it cannot know that and always passes false
     */
    void onDenied(List<String> permissions, boolean never);
}
