// Stand-in for React Native's ReactActivity: an Activity that reports itself to its host and
// hands activity and permission results on. No React root view is rendered.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

public abstract class ReactActivity extends Activity implements PermissionAwareActivity {
    private PermissionListener permissionListener;

    protected ReactHost getReactHost() {
        return ((ReactApplication) getApplication()).getReactHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactHost().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactHost().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactHost().onHostDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactHost().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A listener that handled the result is dropped, as React Native does.
        if (permissionListener != null
            && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
