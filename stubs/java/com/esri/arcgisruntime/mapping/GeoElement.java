package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;
import java.util.Map;

/** Stand-in for ArcGIS Runtime's geo-element (see README). */
public interface GeoElement {
  Geometry getGeometry();

  Map<String, Object> getAttributes();
}
