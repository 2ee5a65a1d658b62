package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.loadable.LoadStatus;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for ArcGIS Runtime's locator task (see README), a small working replacement for the
 * geocode server: loading reads the gazetteer data file (label, x, y after a header line), and
 * geocoding returns the entries whose label holds the text, ignoring case, nearest to the
 * preferred search location first.
 */
public class LocatorTask {
  private final List<GeocodeResult> gazetteer = new ArrayList<>();
  private final List<Runnable> doneLoadingListeners = new ArrayList<>();
  private LoadStatus loadStatus = LoadStatus.NOT_LOADED;

  public LocatorTask(String url) {
  }

  public LoadStatus getLoadStatus() {
    return loadStatus;
  }

  public void addDoneLoadingListener(Runnable listener) {
    if (loadStatus == LoadStatus.LOADED) {
      listener.run();
    } else {
      doneLoadingListeners.add(listener);
    }
  }

  public void loadAsync() {
    if (loadStatus == LoadStatus.LOADED) {
      return;
    }
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        getClass().getResourceAsStream("/gazetteer.tsv"), StandardCharsets.UTF_8))) {
      reader.readLine();
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] entry = line.split("\t");
        gazetteer.add(new GeocodeResult(entry[0], new Point(Double.parseDouble(entry[1]),
            Double.parseDouble(entry[2]), null)));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    loadStatus = LoadStatus.LOADED;
    List<Runnable> listeners = new ArrayList<>(doneLoadingListeners);
    doneLoadingListeners.clear();
    for (Runnable listener : listeners) {
      listener.run();
    }
  }

  public void retryLoadAsync() {
    loadAsync();
  }

  public ListenableFuture<List<GeocodeResult>> geocodeAsync(String searchText,
      GeocodeParameters parameters) {
    List<GeocodeResult> found = new ArrayList<>();
    for (GeocodeResult entry : gazetteer) {
      if (entry.getLabel().toLowerCase(Locale.ROOT).contains(searchText.toLowerCase(Locale.ROOT))) {
        found.add(entry);
      }
    }
    Point near = parameters.preferredSearchLocation;
    if (near != null) {
      found.sort(Comparator.comparingDouble(entry -> Math.hypot(
          entry.getDisplayLocation().getX() - near.getX(),
          entry.getDisplayLocation().getY() - near.getY())));
    }
    return new ListenableFuture<>(found.subList(0, Math.min(found.size(), parameters.maxResults)));
  }
}
