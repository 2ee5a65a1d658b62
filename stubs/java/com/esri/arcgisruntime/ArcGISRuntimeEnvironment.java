package com.esri.arcgisruntime;

/** Stand-in for ArcGIS Runtime (not served here, see README): only keeps the licence string it is given. */
public final class ArcGISRuntimeEnvironment {
  private static String license;

  private ArcGISRuntimeEnvironment() {
  }

  public static void setLicense(String licenseString) {
    license = licenseString;
  }
}
