/*
 * Android Application subclass that holds two placeholder string constants; its onCreate override
 * runs no code of its own.
 */
package com.braravia.inti.google_cloud_messaging;

import android.app.Application;

public class SampleApplication extends Application {

  private static final String YOUR_APP_ID = "YOUR_APP_ID";
  private static final String YOUR_API_KEY = "YOUR_API_KEY";

  @Override
  public void onCreate() {
  }
}
