package com.esri.arcgisruntime.layers;

/** Stand-in for ArcGIS Runtime's tiled layer (see README): no tiles are drawn or fetched. */
public class ArcGISTiledLayer extends Layer {
  private final String url;

  public ArcGISTiledLayer(String url) {
    this.url = url;
  }
}
