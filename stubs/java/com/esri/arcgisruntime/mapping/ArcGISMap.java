package com.esri.arcgisruntime.mapping;

/** Stand-in for ArcGIS Runtime's map (see README). */
public class ArcGISMap {
  private final Basemap basemap;
  private Viewpoint initialViewpoint;

  public ArcGISMap(Basemap basemap) {
    this.basemap = basemap;
  }

  public Basemap getBasemap() {
    return basemap;
  }

  public void setInitialViewpoint(Viewpoint viewpoint) {
    initialViewpoint = viewpoint;
  }

  public Viewpoint getInitialViewpoint() {
    return initialViewpoint;
  }
}
