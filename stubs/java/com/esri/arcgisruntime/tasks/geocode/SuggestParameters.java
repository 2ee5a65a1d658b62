package com.esri.arcgisruntime.tasks.geocode;

/** Stand-in for ArcGIS Runtime's suggest parameters (see README); the app only declares one. */
public class SuggestParameters {
}
