package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.mapping.GeoElement;
import java.util.List;

/** Stand-in for ArcGIS Runtime's identify result (see README): a layer's or sublayer's hits. */
public class IdentifyLayerResult {
  private final List<IdentifyLayerResult> sublayerResults;
  private final List<GeoElement> elements;

  IdentifyLayerResult(List<IdentifyLayerResult> sublayerResults, List<GeoElement> elements) {
    this.sublayerResults = sublayerResults;
    this.elements = elements;
  }

  public List<IdentifyLayerResult> getSublayerResults() {
    return sublayerResults;
  }

  public List<GeoElement> getElements() {
    return elements;
  }
}
