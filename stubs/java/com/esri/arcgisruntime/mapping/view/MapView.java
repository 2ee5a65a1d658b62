package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.GeoElement;
import com.esri.arcgisruntime.mapping.Viewpoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for ArcGIS Runtime's map view (see README). It draws no map: it keeps the viewpoint
 * (centre and scale, Web Mercator metres) and turns screen points into map points from it at the
 * screen's density. A shown callout's content is a child view, so it can be tapped. Identify is a
 * small working replacement for the map server's: the visible map image layers' features within
 * the tolerance of the point.
 */
public class MapView extends FrameLayout {
  private static final SpatialReference WEB_MERCATOR = SpatialReference.create(3857);
  private static final double METRES_PER_INCH = 0.0254;
  private final Callout callout = new Callout(this);
  private final List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
  private LocationDisplay locationDisplay;
  private ArcGISMap map;
  private Viewpoint viewpoint;
  private double rotation;

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMap(ArcGISMap map) {
    this.map = map;
    viewpoint = map.getInitialViewpoint();
  }

  public ArcGISMap getMap() {
    return map;
  }

  public SpatialReference getSpatialReference() {
    return WEB_MERCATOR;
  }

  public Callout getCallout() {
    return callout;
  }

  public List<GraphicsOverlay> getGraphicsOverlays() {
    return graphicsOverlays;
  }

  public LocationDisplay getLocationDisplay() {
    if (locationDisplay == null) {
      locationDisplay = new LocationDisplay(this);
    }
    return locationDisplay;
  }

  public void setMagnifierEnabled(boolean enabled) {
  }

  public void pause() {
  }

  public void resume() {
  }

  public double getMapRotation() {
    return rotation;
  }

  public void setViewpointRotationAsync(double angle) {
    rotation = angle;
  }

  public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
    return viewpoint;
  }

  public void setViewpointCenterAsync(Point center) {
    viewpoint = new Viewpoint(center, viewpoint.getTargetScale());
  }

  /** Centres the points' extent and picks the scale at which it fits inside the padding. */
  public void setViewpointGeometryAsync(Geometry geometry, double padding) {
    List<Point> points = ((Multipoint) geometry).getPoints();
    if (points.isEmpty()) {
      return;
    }
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (Point point : points) {
      minX = Math.min(minX, point.getX());
      maxX = Math.max(maxX, point.getX());
      minY = Math.min(minY, point.getY());
      maxY = Math.max(maxY, point.getY());
    }
    double pixels = Math.max(1, Math.min(getWidth(), getHeight()) - 2 * padding);
    double scale = Math.max(maxX - minX, maxY - minY) / pixels / unitsPerPixel(1);
    viewpoint = new Viewpoint(new Point((minX + maxX) / 2, (minY + maxY) / 2, WEB_MERCATOR),
        scale > 0 ? scale : viewpoint.getTargetScale());
  }

  public Point screenToLocation(android.graphics.Point screenPoint) {
    Point center = (Point) viewpoint.getTargetGeometry();
    double unitsPerPixel = unitsPerPixel(viewpoint.getTargetScale());
    return new Point(center.getX() + (screenPoint.x - getWidth() / 2.0) * unitsPerPixel,
        center.getY() - (screenPoint.y - getHeight() / 2.0) * unitsPerPixel, WEB_MERCATOR);
  }

  public ListenableFuture<List<IdentifyLayerResult>> identifyLayersAsync(
      android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly,
      int maximumResults) {
    QueryParameters around = new QueryParameters();
    around.setGeometry(GeometryEngine.buffer(screenToLocation(screenPoint),
        tolerance * unitsPerPixel(viewpoint.getTargetScale())));
    List<IdentifyLayerResult> results = new ArrayList<>();
    for (Layer layer : map.getBasemap().getBaseLayers()) {
      if (!(layer instanceof ArcGISMapImageLayer) || !layer.isVisible()) {
        continue;
      }
      List<GeoElement> elements = new ArrayList<>();
      try {
        for (Feature feature : ((ArcGISMapImageLayer) layer).getSublayers().get(0).getTable()
            .queryFeaturesAsync(around, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL).get()) {
          if (elements.size() < maximumResults) {
            elements.add(feature);
          }
        }
      } catch (InterruptedException | ExecutionException e) {
        throw new IllegalStateException(e);
      }
      if (!elements.isEmpty()) {
        results.add(new IdentifyLayerResult(Collections.singletonList(
            new IdentifyLayerResult(Collections.emptyList(), elements)), Collections.emptyList()));
      }
    }
    return new ListenableFuture<>(results);
  }

  private double unitsPerPixel(double scale) {
    return scale * METRES_PER_INCH / getResources().getDisplayMetrics().densityDpi;
  }
}
