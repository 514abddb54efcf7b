// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** A module that JS finds by its name. */
public interface NativeModule {
    String getName();
}
