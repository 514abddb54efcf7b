// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** Settles the JS promise that a module method returns. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, String message);
}
