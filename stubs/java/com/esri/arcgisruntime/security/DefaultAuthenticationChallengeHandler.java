package com.esri.arcgisruntime.security;

import android.app.Activity;

/** Stand-in for ArcGIS Runtime's default challenge handler (see README): no challenge comes. */
public class DefaultAuthenticationChallengeHandler {
  public DefaultAuthenticationChallengeHandler(Activity activity) {
  }
}
