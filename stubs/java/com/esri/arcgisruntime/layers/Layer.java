package com.esri.arcgisruntime.layers;

/** Stand-in for ArcGIS Runtime's layer (see README): a layer only keeps whether it is shown. */
public abstract class Layer {
  private boolean visible = true;

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }
}
