package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ArcGIS Runtime's multipoint (see README). */
public class Multipoint extends Geometry {
  private final List<Point> points = new ArrayList<>();

  public Multipoint(Iterable<Point> points) {
    for (Point point : points) {
      this.points.add(point);
    }
  }

  public List<Point> getPoints() {
    return points;
  }
}
