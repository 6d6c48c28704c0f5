// Stand-in for React Native's ReactContextBaseJavaModule; the module keeps the context itself.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

  /**
   * Discards reactContext; React Native stores it.
   */
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }
}
