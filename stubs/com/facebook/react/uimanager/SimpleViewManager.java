// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager for a view without children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
