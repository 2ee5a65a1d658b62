package com.esri.arcgisruntime.loadable;

/** Stand-in for ArcGIS Runtime's load states (see README). */
public enum LoadStatus {
  NOT_LOADED,
  LOADED
}
