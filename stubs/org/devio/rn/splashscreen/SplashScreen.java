// Stand-in for react-native-splash-screen's SplashScreen: a plain dialog in the given theme.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {

  public static void show(Activity activity, int themeResId) {
    // No layout, no hide(), unlike the library.
    new Dialog(activity, themeResId).show();
  }
}
