// Stand-in for React Native's ReactApplicationContext: the ReactContext that wraps the
// Application and is handed to every native module.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
