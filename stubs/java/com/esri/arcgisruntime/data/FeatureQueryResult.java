package com.esri.arcgisruntime.data;

import java.util.Iterator;
import java.util.List;

/** Stand-in for ArcGIS Runtime's query result (see README): the features that matched. */
public class FeatureQueryResult implements Iterable<Feature> {
  private final List<Feature> features;

  FeatureQueryResult(List<Feature> features) {
    this.features = features;
  }

  @Override
  public Iterator<Feature> iterator() {
    return features.iterator();
  }
}
