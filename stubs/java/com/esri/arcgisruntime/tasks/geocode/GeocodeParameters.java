package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

/** Stand-in for ArcGIS Runtime's geocode parameters (see README). */
public class GeocodeParameters {
  int maxResults = 1;
  Point preferredSearchLocation;

  public void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }

  public void setOutputSpatialReference(SpatialReference spatialReference) {
  }

  public void setPreferredSearchLocation(Point location) {
    preferredSearchLocation = location;
  }
}
