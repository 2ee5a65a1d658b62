package com.esri.arcgisruntime.layers;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime's map image layer (see README): loaded when made, with one
 * sublayer, 0, whose table serves the service's features.
 */
public class ArcGISMapImageLayer extends Layer {
  private final List<ArcGISMapImageSublayer> sublayers;

  public ArcGISMapImageLayer(String url) {
    sublayers = Collections.singletonList(new ArcGISMapImageSublayer(url + "/0"));
  }

  public List<ArcGISMapImageSublayer> getSublayers() {
    return sublayers;
  }

  public void addDoneLoadingListener(Runnable listener) {
    listener.run();
  }
}
