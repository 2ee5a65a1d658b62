package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.View;
import com.esri.arcgisruntime.geometry.Point;

/**
 * Stand-in for ArcGIS Runtime's callout (see README): shown, its content view is a child of the
 * map view. Its location and style are only kept.
 */
public class Callout {
  private final MapView mapView;
  private View content;
  private Point location;
  private Style style;
  private boolean showing;

  Callout(MapView mapView) {
    this.mapView = mapView;
  }

  public boolean isShowing() {
    return showing;
  }

  public void dismiss() {
    mapView.removeView(content);
    showing = false;
  }

  public void setLocation(Point location) {
    this.location = location;
  }

  public void setContent(View content) {
    boolean shown = showing;
    dismiss();
    this.content = content;
    if (shown) {
      show();
    }
  }

  public void show() {
    dismiss();
    mapView.addView(content);
    showing = true;
  }

  public void setStyle(Style style) {
    this.style = style;
  }

  /** Stand-in for the callout style: keeps the style resource and the width it is given. */
  public static class Style {
    private final int styleXml;
    private int maxWidth;

    public Style(Context context, int styleXml) {
      this.styleXml = styleXml;
    }

    public void setMaxWidth(int maxWidth) {
      this.maxWidth = maxWidth;
    }
  }
}
