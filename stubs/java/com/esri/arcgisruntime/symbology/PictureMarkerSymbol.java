package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

/** Stand-in for ArcGIS Runtime's picture marker symbol (see README): keeps its picture. */
public class PictureMarkerSymbol {
  private final BitmapDrawable picture;

  public PictureMarkerSymbol(BitmapDrawable picture) {
    this.picture = picture;
  }
}
