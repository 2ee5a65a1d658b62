package com.esri.arcgisruntime.geometry;

/**
 * Stand-in for ArcGIS Runtime's geometry engine (see README). Planar, in the data's units: a
 * buffer of a point is a circle around it.
 */
public final class GeometryEngine {
  private GeometryEngine() {
  }

  public static Geometry buffer(Geometry geometry, double distance) {
    return new Circle((Point) geometry, distance);
  }

  /** True when the point lies inside the container (a buffer) or on it (a point). */
  public static boolean contains(Geometry container, Point point) {
    if (container instanceof Circle) {
      Circle circle = (Circle) container;
      return Math.hypot(point.getX() - circle.center.getX(), point.getY() - circle.center.getY())
          <= circle.radius;
    }
    Point other = (Point) container;
    return other.getX() == point.getX() && other.getY() == point.getY();
  }

  private static final class Circle extends Geometry {
    final Point center;
    final double radius;

    Circle(Point center, double radius) {
      this.center = center;
      this.radius = radius;
    }
  }
}
