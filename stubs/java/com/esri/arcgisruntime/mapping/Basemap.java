package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime's basemap (see README): its layers, in drawing order, and the
 * reference layers drawn on top of them.
 */
public class Basemap {
  private final List<Layer> baseLayers = new ArrayList<>();
  private final List<Layer> referenceLayers = new ArrayList<>();

  public Basemap(Layer baseLayer) {
    baseLayers.add(baseLayer);
  }

  public List<Layer> getBaseLayers() {
    return baseLayers;
  }

  public List<Layer> getReferenceLayers() {
    return referenceLayers;
  }
}
