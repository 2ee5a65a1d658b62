package com.esri.arcgisruntime.security;

import java.security.KeyStore;

/**
 * Stand-in for ArcGIS Runtime's authentication manager (see README): keeps the challenge handler
 * and stores it is given; the stand-in's services ask for no credentials.
 */
public final class AuthenticationManager {
  private static DefaultAuthenticationChallengeHandler challengeHandler;
  private static KeyStore keyStore;
  private static KeyStore trustStore;

  private AuthenticationManager() {
  }

  public static void setAuthenticationChallengeHandler(
      DefaultAuthenticationChallengeHandler handler) {
    challengeHandler = handler;
  }

  public static void setKeyStores(KeyStore keys, String password, KeyStore trust) {
    keyStore = keys;
    trustStore = trust;
  }
}
