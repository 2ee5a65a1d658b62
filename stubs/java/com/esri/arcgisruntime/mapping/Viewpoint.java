package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;

/** Stand-in for ArcGIS Runtime's viewpoint (see README): a centre and a scale. */
public class Viewpoint {
  private final Point center;
  private final double scale;

  public enum Type {
    CENTER_AND_SCALE
  }

  public Viewpoint(Point center, double scale) {
    this.center = center;
    this.scale = scale;
  }

  public Geometry getTargetGeometry() {
    return center;
  }

  public double getTargetScale() {
    return scale;
  }
}
