package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

/** Stand-in for ArcGIS Runtime's query parameters (see README). */
public class QueryParameters {
  String whereClause = "";
  Geometry geometry;

  public void setWhereClause(String whereClause) {
    this.whereClause = whereClause;
  }

  public void setGeometry(Geometry geometry) {
    this.geometry = geometry;
  }
}
