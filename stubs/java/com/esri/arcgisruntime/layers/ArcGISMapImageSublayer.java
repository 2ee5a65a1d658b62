package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.loadable.LoadStatus;

/** Stand-in for ArcGIS Runtime's map image sublayer (see README). */
public class ArcGISMapImageSublayer {
  private final ServiceFeatureTable table;
  private LoadStatus loadStatus = LoadStatus.NOT_LOADED;

  ArcGISMapImageSublayer(String url) {
    table = new ServiceFeatureTable(url);
  }

  public LoadStatus getLoadStatus() {
    return loadStatus;
  }

  /**
   * Loaded at once here; ArcGIS Runtime loads asynchronously.
   */
  public void loadAsync() {
    loadStatus = LoadStatus.LOADED;
  }

  public ServiceFeatureTable getTable() {
    return table;
  }
}
