package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.location.LocationManager;
import com.esri.arcgisruntime.geometry.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime's location display (see README). Started, it takes Android's last
 * known position (none without the location permission), reports it to the listeners as a Web
 * Mercator point and, in RECENTER mode, centres the map view on it.
 */
public class LocationDisplay {
  private static final double EARTH_RADIUS = 6378137;
  private final MapView mapView;
  private final List<LocationChangedListener> listeners = new ArrayList<>();
  private AutoPanMode autoPanMode;
  private double initialZoomScale;
  private boolean started;

  public enum AutoPanMode {
    RECENTER
  }

  public interface LocationChangedListener {
    void onLocationChanged(LocationChangedEvent event);
  }

  public static class LocationChangedEvent {
    private final Location location;

    LocationChangedEvent(Location location) {
      this.location = location;
    }

    public Location getLocation() {
      return location;
    }
  }

  public static class Location {
    private final Point position;

    Location(Point position) {
      this.position = position;
    }

    public Point getPosition() {
      return position;
    }
  }

  LocationDisplay(MapView mapView) {
    this.mapView = mapView;
  }

  public void setAutoPanMode(AutoPanMode autoPanMode) {
    this.autoPanMode = autoPanMode;
  }

  public void setInitialZoomScale(double initialZoomScale) {
    this.initialZoomScale = initialZoomScale;
  }

  public void addLocationChangedListener(LocationChangedListener listener) {
    listeners.add(listener);
  }

  public boolean isStarted() {
    return started;
  }

  public void stop() {
    started = false;
  }

  /**
   * This stub reports one last known fix a single time and never follows later positions, whereas
   * ArcGIS Runtime's display keeps updating from its location data source. Here stop only clears
   * the flag, and the initial zoom scale is kept but never applied.
   */
  public void startAsync() {
    started = true;
    LocationManager manager =
        (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    android.location.Location fix = null;
    try {
      for (String provider : manager.getProviders(true)) {
        fix = fix != null ? fix : manager.getLastKnownLocation(provider);
      }
    } catch (SecurityException noPermission) {
      return;
    }
    if (fix == null) {
      return;
    }
    Point position = new Point(Math.toRadians(fix.getLongitude()) * EARTH_RADIUS,
        Math.log(Math.tan(Math.PI / 4 + Math.toRadians(fix.getLatitude()) / 2)) * EARTH_RADIUS,
        mapView.getSpatialReference());
    if (autoPanMode == AutoPanMode.RECENTER) {
      mapView.setViewpointCenterAsync(position);
    }
    for (LocationChangedListener listener : listeners) {
      listener.onLocationChanged(new LocationChangedEvent(new Location(position)));
    }
  }
}
