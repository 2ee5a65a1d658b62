package com.esri.arcgisruntime.geometry;

/** Stand-in for ArcGIS Runtime's spatial reference (see README): only names its well-known id. */
public final class SpatialReference {
  private final int wkid;

  private SpatialReference(int wkid) {
    this.wkid = wkid;
  }

  public static SpatialReference create(int wkid) {
    return new SpatialReference(wkid);
  }
}
