package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;

/** Stand-in for ArcGIS Runtime's graphic (see README): a geometry and its symbol. */
public class Graphic {
  private final Geometry geometry;
  private final PictureMarkerSymbol symbol;

  public Graphic(Geometry geometry, PictureMarkerSymbol symbol) {
    this.geometry = geometry;
    this.symbol = symbol;
  }
}
