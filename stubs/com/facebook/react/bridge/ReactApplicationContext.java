// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

import android.content.Context;

/** The app-wide context that packages, modules and view managers get. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
