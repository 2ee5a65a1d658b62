package com.esri.arcgisruntime.geometry;

/** Stand-in for ArcGIS Runtime's point (see README). */
public class Point extends Geometry {
  private final double x;
  private final double y;

  public Point(double x, double y, SpatialReference spatialReference) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
