// Stand-in for React Native's ReactNativeHost, with no JS engine: started for a component, it holds
// the packages' native modules and looks one up by name, as JS's NativeModules.<name> does.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {

  private final Application mApplication;
  private final Map<String, NativeModule> mModules = new HashMap<>();
  private String mComponentName;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public void start(String componentName) {
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    mModules.clear();
    for (ReactPackage reactPackage : getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        // Same name replaces silently; React Native throws unless overriding is allowed.
        mModules.put(module.getName(), module);
      }
    }
    mComponentName = componentName;
  }

  public String getComponentName() {
    return mComponentName;
  }

  public NativeModule getNativeModule(String name) {
    return mModules.get(name);
  }
}
