/*
 * Builds a new NfcModule, bound to the context the host passes in, each time the host asks; the
 * returned list is immutable and holds only that module.
 */
package com.pridero;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/** Registers NfcModule with the React host, so JS reaches it as NativeModules.NfcModule. */
public class NfcPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new NfcModule(reactContext));
    }
}
