/*
 * Holds one shared Context behind a class lock. If none was set, getContext asks
 * AppContextLocator.locate() and keeps what it returns for later calls.
 */
package com.dalvavex.utils;

import android.content.Context;

public class AppContextHolder {

  private static Context context;

  public static void setContext(Context context) {
    synchronized (AppContextHolder.class) {
      AppContextHolder.context = context;
    }
  }

  public static Context getContext() {
    synchronized (AppContextHolder.class) {
      if (context == null) {
          context = AppContextLocator.locate();
      }
      return context;
    }
  }

}
