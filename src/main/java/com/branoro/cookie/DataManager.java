/*
 * Keeps one shared instance, created on first use through the holder class, that carries the
 * module identifier from NetWork.cookieAndH5's worker thread to its main-thread subscriber.
 */
package com.branoro.cookie;

public class DataManager {

  private String indetifier;

  private DataManager() {}

  public static DataManager getInstance() {
    return Singleton.sInstance;
  }

  public String getIndetifier() {
    return indetifier;
  }

  public void setIndetifier(String indetifier) {
    this.indetifier = indetifier;
  }

  private static class Singleton {
    private static DataManager sInstance = new DataManager();
  }
}
