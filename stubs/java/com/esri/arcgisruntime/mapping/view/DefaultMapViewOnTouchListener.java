package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for ArcGIS Runtime's map touch listener (see README): turns touches into taps, long
 * presses, lifts and two-finger rotations, which subclasses override. A rotation turns the map.
 */
public class DefaultMapViewOnTouchListener implements View.OnTouchListener {
  protected final MapView mMapView;
  private final GestureDetector gestures;
  private double fingerAngle = Double.NaN;

  public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
    mMapView = mapView;
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent event) {
        return DefaultMapViewOnTouchListener.this.onSingleTapConfirmed(event);
      }

      @Override
      public void onLongPress(MotionEvent event) {
        DefaultMapViewOnTouchListener.this.onLongPress(event);
      }
    });
  }

  /**
   * Only two-finger rotation, single taps, long presses and lifts are handled here. Unlike ArcGIS
   * Runtime's default listener, one-finger drags, pinches and double taps neither pan nor zoom the
   * map.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      double angle = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
          event.getX(1) - event.getX(0)));
      if (!Double.isNaN(fingerAngle)) {
        onRotate(event, angle - fingerAngle);
      }
      fingerAngle = angle;
    } else if (event.getPointerCount() < 2) {
      fingerAngle = Double.NaN;
    }
    gestures.onTouchEvent(event);
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      onUp(event);
    }
    return true;
  }

  public boolean onSingleTapConfirmed(MotionEvent event) {
    return false;
  }

  public boolean onUp(MotionEvent event) {
    return false;
  }

  public void onLongPress(MotionEvent event) {
  }

  public boolean onRotate(MotionEvent event, double rotationAngle) {
    mMapView.setViewpointRotationAsync(mMapView.getMapRotation() + rotationAngle);
    return true;
  }
}
