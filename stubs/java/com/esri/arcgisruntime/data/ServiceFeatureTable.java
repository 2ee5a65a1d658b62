package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ArcGIS Runtime's feature service table (see README), a small working replacement
 * for the map server: its features come from the data file named after the service (the URL
 * folder before /MapServer, e.g. FRAAtGradeX_iOS.tsv), a header line of field names with x and y
 * first. A query keeps the features that match every FIELD = 'value' term of the where clause
 * and lie inside its geometry.
 */
public class ServiceFeatureTable {
  private static final Pattern TERM = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^']|'')*)'");
  private final List<Feature> features = new ArrayList<>();

  public enum QueryFeatureFields {
    LOAD_ALL
  }

  public ServiceFeatureTable(String url) {
    String[] folders = url.substring(0, url.indexOf("/MapServer")).split("/");
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass()
        .getResourceAsStream("/" + folders[folders.length - 1] + ".tsv"), StandardCharsets.UTF_8))) {
      String[] fields = reader.readLine().split("\t");
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] values = line.split("\t", -1);
        HashMap<String, Object> attributes = new HashMap<>();
        for (int i = 2; i < fields.length; i++) {
          attributes.put(fields[i], values[i]);
        }
        features.add(new Feature(new Point(Double.parseDouble(values[0]),
            Double.parseDouble(values[1]), null), attributes));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query,
      QueryFeatureFields fields) {
    Map<String, String> terms = new HashMap<>();
    Matcher term = TERM.matcher(query.whereClause);
    while (term.find()) {
      terms.put(term.group(1), term.group(2).replace("''", "'"));
    }
    List<Feature> found = new ArrayList<>();
    for (Feature feature : features) {
      boolean matches = query.geometry == null
          || GeometryEngine.contains(query.geometry, (Point) feature.getGeometry());
      for (Map.Entry<String, String> entry : terms.entrySet()) {
        matches &= entry.getValue().equals(feature.getAttributes().get(entry.getKey()));
      }
      if (matches) {
        found.add(feature);
      }
    }
    return new ListenableFuture<>(new FeatureQueryResult(found));
  }
}
