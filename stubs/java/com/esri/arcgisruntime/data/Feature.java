package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.GeoElement;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for ArcGIS Runtime's feature (see README): a point and its attributes. */
public class Feature implements GeoElement {
  private final Point geometry;
  private final HashMap<String, Object> attributes;

  Feature(Point geometry, HashMap<String, Object> attributes) {
    this.geometry = geometry;
    this.attributes = attributes;
  }

  @Override
  public Geometry getGeometry() {
    return geometry;
  }

  @Override
  public Map<String, Object> getAttributes() {
    return attributes;
  }
}
