// Stand-in for React Native's PermissionAwareActivity.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);

    boolean shouldShowRequestPermissionRationale(String permission);
}
