package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.Point;

/** Stand-in for ArcGIS Runtime's geocode result (see README): a gazetteer entry. */
public class GeocodeResult {
  private final String label;
  private final Point displayLocation;

  GeocodeResult(String label, Point displayLocation) {
    this.label = label;
    this.displayLocation = displayLocation;
  }

  public String getLabel() {
    return label;
  }

  public Point getDisplayLocation() {
    return displayLocation;
  }
}
