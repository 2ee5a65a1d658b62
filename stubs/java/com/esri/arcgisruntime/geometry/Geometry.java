package com.esri.arcgisruntime.geometry;

/** Stand-in for ArcGIS Runtime's geometry base (see README); geometry here is planar. */
public abstract class Geometry {
}
