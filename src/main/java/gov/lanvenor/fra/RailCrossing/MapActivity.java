/*
 * Shows a map of rail grade crossings over switchable tiled basemaps and lets the user find
 * crossings by tapping them, by ID or address search, or with a filter dialog limited to a radius
 * around the map centre. onCreate sets up a key store for authentication challenges and asks for
 * location permission. initMapView then builds the basemap, the crossings layer, the locator and
 * the location display, which the menu, toggle and touch handlers use later. Crossing queries go
 * through railCrossingSublayer, which crossingsLoaded refreshes whenever a crossings layer
 * finishes loading. Results appear as a callout or as pins in mGraphicOverlay, and
 * resetGraphicsLayers clears pins and search state before new results or a layer switch. Tapping a
 * callout opens CrossingDetailsActivity with the feature's attributes, and a filtered search shows
 * a list button that opens SearchResultActivity.
 */
package gov.lanvenor.fra.RailCrossing;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISMapImageSublayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.GeoElement;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyLayerResult;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.CertificateCredential;
import com.esri.arcgisruntime.security.DefaultAuthenticationChallengeHandler;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.tasks.geocode.GeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorTask;
import com.esri.arcgisruntime.tasks.geocode.ReverseGeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.SuggestParameters;

import gov.lanvenor.fra.RailCrossing.dialogs.ProgressDialogFragment;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most fields are assigned in onCreate or initMapView and then read by the UI listeners, which
 * only fire after creation has finished.
 */
public class MapActivity extends AppCompatActivity {

  public static final String TAG = "MapActivity";
  /**
   * These five tiled services become the layers that onOptionsItemSelected shows or hides to
   * switch between topo, street, satellite and hybrid views.
   */
  private static final String kTopoTiledMapServiceUrl = "https://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer";
  private static final String kStreetTiledMapServiceUrl = "https://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer";
  private static final String kSateTiledMapServiceUrl = "https://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer";
  private static final String kBoundaryTiledMapServiceUrl = "https://services.arcgisonline.com/ArcGIS/rest/services/Reference/World_Boundaries_and_Places/MapServer";
  private static final String kTransportTiledMapServiceUrl = "https://services.arcgisonline.com/ArcGIS/rest/services/Reference/World_Transportation/MapServer";
  /**
   * Crossings service with every crossing; toggle position 1 loads it in place of the at-grade
   * service.
   */
  private static final String kDynamicLayerUrl_ALL = "https://gis.example/arcgis/rest/services/FRA/FRAGradeX_iOS/MapServer";
  /**
   * Crossings service limited to at-grade crossings; it is loaded at start and for toggle position
   * 0.
   */
  private static final String kDynamicLayerUrl_AT = "https://gis.example/arcgis/rest/services/FRA/FRAAtGradeX_iOS/MapServer";
  // Request codes
  private static final int PERMISSION_REQUEST_LOCATION = 0;
  /**
   * Used as the runtime permission request code in onCreate, matched again in
   * onRequestPermissionsResult, and as the request code for the location settings screen opened
   * from checkSettings.
   */
  private static final int REQUEST_LOCATION_SETTINGS = 1;
  private static final int REQUEST_WIFI_SETTINGS = 2;
  private static final int REQUEST_ARCGIS_CRED = 3;
  /**
   * Built in initMapView with its maximum width set to the screen width in pixels; the tap callout
   * in MapTouchListener applies it.
   */
  Callout.Style style;

  // map and drawing
  private GraphicsOverlay graphicsLayer;
  /**
   * Holds the last long press; the next onUp treats a non-null value as the signal to clear search
   * graphics, then resets it.
   */
  private MotionEvent mLongPressEvent;

  private GeocodeParameters mGeocodeParams;
  private ReverseGeocodeParameters mReverseGeocodeParams;
  private SuggestParameters suggestParams;

  //map and drawing
  ArcGISMap map;
  MapView mMapView;
  Basemap basemap;
  ArcGISMapImageLayer crossings;
  ArcGISMapImageSublayer railCrossingSublayer;
  // Takes the rail crossing sublayer of whichever crossings layer has just loaded.
  private Runnable crossingsLoaded;
  private ArcGISTiledLayer boundaryTileLayer;
  private ArcGISTiledLayer topoTileLayer;
  private ArcGISTiledLayer streetTileLayer;
  private ArcGISTiledLayer sateTileLayer;
  private ArcGISTiledLayer transportTileLayer;

  private ProgressDialogFragment mProgressDialog;

  /**
   * Label and point of the last geocoded address, set by displaySearchResult and cleared by
   * resetGraphicsLayers or by the finger-up after a long press.
   */
  private String mLocationLayerPointString;
  private Point mFoundLocation;

  // locator task that will provide geocoding services
  LocatorTask mLocator;
  GeocodeResult mGeocodedLocation;

  // Location and callout
  LocationDisplay mLocationDisplay;
  /**
   * Last known device position, null until the location listener gets a fix; address search passes
   * it as the preferred search location.
   */
  Point mLocation = null;
  Callout mCallout;

  // Overlay
  GraphicsOverlay mGraphicOverlay;

  // Context
  Context context;

  CertificateCredential creds;

  // Buttons
  Button enableLocationButton, listButton;

  // Switch
  ToggleSwitch crossingsToggle;

  private boolean isMapInitialized = false;

  boolean didUpdateLocation = false;
  boolean isDefault = true;
  /**
   * Starts true and is set false only by checkLocationServices once GPS or network location is on;
   * while true, clicking the location button just keeps it disabled.
   */
  boolean locationServiceDisabled = true;
  LocationManager lm = null;
  Geometry recentLocation = null;

  LocationListener locationListener;
  // Progress bar
  ProgressBar progressBar;

  // Alert dialog
  private AlertDialog.Builder dialog;

  // Display Metrics
  DisplayMetrics metrics;
  /**
   * Which crossings service is loaded, 0 for at-grade and 1 for all; it starts at 0 because
   * initMapView loads the at-grade service.
   */
  private int currentIndex = 0;

  // Marshmallow GPS run time permission.
  private boolean gpsRunTimeAllowed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs first so the license is in place before initMapView creates any runtime objects.
    ArcGISRuntimeEnvironment.setLicense(
        "runtimelite,1000,YOUR_CLIENT_ID,none,YOUR_LICENSE_KEY");

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    context = this;
    metrics = new DisplayMetrics();

    //setup certificate
    try {
      // Using the certificate file bundled as a raw resource.
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // Reads the certificate from the raw resource; it is stored under the alias ca in an
      // in-memory key store.
      Certificate ca = cf.generateCertificate(getResources().openRawResource(R.raw.fra));
      KeyStore appKs = KeyStore.getInstance(KeyStore.getDefaultType());
      // A KeyStore must be loaded before entries can be added; loading with null creates an empty
      // store.
      appKs.load(null, null);
      appKs.setCertificateEntry("ca", ca);
      AuthenticationManager.setAuthenticationChallengeHandler(
          new DefaultAuthenticationChallengeHandler(this));
      AuthenticationManager.setKeyStores(appKs, "", appKs);
    } catch (Exception certEx) {
      // If any step throws, the key stores are never registered and startup continues with only
      // the stack trace printed.
      certEx.printStackTrace();
    }

    // Created before initMapView, which registers it with the location display.
    locationListener = new LocationListener();

    // From Marshmallow 6.0 or above, need to request Run Time Permission for GPS.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
      // The answer arrives in onRequestPermissionsResult; until permission is granted,
      // gpsRunTimeAllowed stays false and the crossings toggle swaps no layer.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_SETTINGS);
    }
    else
    {
      // Devices before Marshmallow, or an already granted permission, need no request.
      gpsRunTimeAllowed = true;
    }

    // initMapView assigns mMapView, mLocationDisplay and enableLocationButton, which the toggle
    // listener, the lifecycle methods and onRequestPermissionsResult all read.
    initMapView();
    // Checks a disabled GPS provider and a missing network connection separately, so two dialogs
    // can appear one over the other.
    checkSettings();

    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Startup notice; AppRater.app_launched is only called from its OK button.
    dialog = new AlertDialog.Builder(context);
    dialog.setTitle( context.getResources().getString(R.string.warning_title));
    dialog.setMessage( context.getResources().getString(R.string.warning_notice));
    dialog.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface d, int m) {
        d.dismiss();
        AppRater.app_launched(context);
      }
    });

    dialog.show();

    crossingsToggle = findViewById(R.id.toggle_button);
    // Positions 0 and 1 load the at-grade and the all-crossings service into base layer slot 4.
    // Choosing the position that is already loaded fails the currentIndex check, so the same
    // service is not reloaded.
    crossingsToggle.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
      @Override
      public void onToggleSwitchChangeListener(int position, boolean isChecked) {

        // Turns off past graphics
        resetGraphicsLayers();

        // reset callout if open
        if(mMapView.getCallout().isShowing()){
          mMapView.getCallout().dismiss();
        }

        // Displays the at-grade sub layer
        if(position == 0 && position != currentIndex && gpsRunTimeAllowed) {
          // Removes the current crossings layer by index, relying on the order set up in
          // initMapView; the new layer is appended, so it lands back in slot 4.
          mMapView.getMap().getBasemap().getBaseLayers().remove(4);
          crossings = new ArcGISMapImageLayer(kDynamicLayerUrl_AT);
          // Registering crossingsLoaded again makes later searches use this layer's sublayer once
          // it loads; until then railCrossingSublayer keeps the previous layer's sublayer.
          crossings.addDoneLoadingListener(crossingsLoaded);
          mMapView.getMap().getBasemap().getBaseLayers().add(crossings);
          currentIndex = 0;
        }

        // Displays ALL sub layer
        if(position == 1 && position != currentIndex && gpsRunTimeAllowed) {
          mMapView.getMap().getBasemap().getBaseLayers().remove(4);
          crossings = new ArcGISMapImageLayer(kDynamicLayerUrl_ALL);
          crossings.addDoneLoadingListener(crossingsLoaded);
          mMapView.getMap().getBasemap().getBaseLayers().add(crossings);
          currentIndex = 1;
        }

        // Without the permission no layer was swapped, so the index stays with the shown layer.
        if (gpsRunTimeAllowed) {
          currentIndex = position;
        }
        // The list button from an earlier filtered search is hidden whenever the toggle moves.
        if(listButton != null){
          listButton.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  /**
   * Called once from onCreate; each failed check opens its own dialog whose positive button starts
   * the matching system settings screen.
   */
  private void checkSettings() {
    boolean gpsEnabled = locationTrackingEnabled();
    boolean wifiEnabled = internetConnectivity();

    if (!gpsEnabled) {
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      String message = getString(R.string.location_tracking_off);
      showDialog(intent, REQUEST_LOCATION_SETTINGS, message);
    }
    if (!wifiEnabled) {
      Intent intent =
          new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
      String message = getString(R.string.wireless_off);
      showDialog(intent, REQUEST_WIFI_SETTINGS, message);
    }
  }

  private boolean locationTrackingEnabled() {
    LocationManager manager =
        (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    // Only the GPS provider counts here, whereas checkLocationServices also accepts the network
    // provider.
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  private boolean internetConnectivity() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when there is no default network, which counts as offline.
    if (activeNetwork == null) {
      return false;
    }
    return activeNetwork.isConnected();
  }

  // Displays dialogs for screens required to enable location services and wifi
  private void showDialog(final Intent intent, final int requestCode, String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg);
    builder.setPositiveButton(getString(R.string.open_location_options), new DialogInterface
        .OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The settings screen reports back under requestCode, which keeps the location and Wi-Fi
        // cases apart.
        startActivityForResult(intent, requestCode);
      }
    });
    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.create().show();
  }

  // call back when requesting Run Time Permission for GPS from Marshmallow 6.0 or above
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Only the location permission request is handled; grantResults is empty when the prompt is
    // dismissed, and that takes the denied branch.
    switch (requestCode) {
      case REQUEST_LOCATION_SETTINGS: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Start gps listener
          gpsRunTimeAllowed = true;
          // With permission now granted, this re-checks the providers, which enables the location
          // button and starts the display if a provider is on.
          checkLocationServices(true);

        } else {
          locationServiceDisabled = true;
          // enableLocationButton was found in initMapView during onCreate, so it is set by the
          // time this callback runs.
          enableLocationButton.setEnabled(false);
        }
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The map view is paused together with the activity, and location updates stop until onResume.
    mMapView.pause();
    mLocationDisplay.stop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mMapView.resume();
    // Restarts the location display on every resume, including the first one after onCreate, even
    // if the user had switched it off with the button.
    mLocationDisplay.startAsync();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_main, menu);
    final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    MenuItem itemSearch = menu.findItem(R.id.action_basic_search);
    final SearchView actionView = (SearchView) itemSearch.getActionView();
    if (searchManager != null) {
      actionView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    }
    actionView.setQueryHint(getString(R.string.search_hint));

    // Walks the SearchView's inner layout by fixed child indexes 0, 2, 1, 0 to reach its text
    // field; a different widget layout would make these casts or lookups fail.
    LinearLayout child1 =(LinearLayout)actionView.getChildAt(0);
    LinearLayout child2 =(LinearLayout)child1.getChildAt(2);
    LinearLayout child3 =(LinearLayout)child2.getChildAt(1);
    AutoCompleteTextView autoComplete = (AutoCompleteTextView) child3.getChildAt(0);
    // Smaller text in the search field
    autoComplete.setTextSize(14);

    // Submitted text takes one of two paths: a crossing ID such as 123456A is looked up directly
    // in the crossings sublayer, and anything else goes to the address locator.
    actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {

        GeocodeParameters parameters = new GeocodeParameters();
        // At most two candidates are requested, but only the first one is used below.
        parameters.setMaxResults(2);
        parameters.setOutputSpatialReference(mMapView.getSpatialReference());
        if (mLocation != null) {
          parameters.setPreferredSearchLocation(mLocation);
        }
        // Focus is cleared before the empty check, so the focus listener hides the keyboard even
        // when nothing is searched.
        actionView.clearFocus();
        actionView.setIconifiedByDefault(true);
        if (query == null || query.isEmpty()) {
          // Returning false hands an empty submit back to the SearchView's default handling.
          return false;
        }

        if(mMapView.getCallout().isShowing()){
          mMapView.getCallout().dismiss();
        }

        // Turns off past graphics
        resetGraphicsLayers();

        if (isIdSearch(query)) {
          // isIdSearch lets through only digits followed by one letter, so the text contains no
          // quote and can go into the literal as it is. It is upper-cased, so 123456a gives
          // CROSSING='123456A'.
          String whereClause = String.format("CROSSING='%s'", query.toUpperCase());
          QueryParameters mapQuery = new QueryParameters();
          mapQuery.setWhereClause(whereClause);

          // The query is skipped without notice while the sublayer has not finished loading.
          if (railCrossingSublayer != null && railCrossingSublayer.getLoadStatus() == LoadStatus.LOADED) {
            final ListenableFuture<FeatureQueryResult> future = railCrossingSublayer.getTable().queryFeaturesAsync(mapQuery, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);
            future.addDoneListener(() -> {
              try {
                final FeatureQueryResult features = future.get();
                // Each matching feature moves the same callout, so when several match, the last
                // one is left showing.
                for (Feature crossing : features) {
                  Point loc = (Point) crossing.getGeometry();
                  mCallout = mMapView.getCallout();
                  mCallout.setLocation(loc);
                  mCallout.setContent(createCalloutContent(crossing));
                  mCallout.show();
                  mMapView.setViewpointCenterAsync(loc);
                }
              } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, e.toString());
              }
            });
          }
        } else {
          // The geocode runs inside the done-loading listener so that it waits for the locator;
          // loadAsync is called only after the listener is registered.
          mLocator.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
              if (mLocator.getLoadStatus() == LoadStatus.LOADED) {
                // Call geocodeAsync passing in an address
                final ListenableFuture<List<GeocodeResult>> future = mLocator.geocodeAsync(query,
                    parameters);
                future.addDoneListener(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      // Get the results of the async operation
                      List<GeocodeResult> results = future.get();

                      // Only the first result is drawn; an empty list gives a not-found toast with
                      // the query appended.
                      if (results.size() > 0) {
                        mGeocodedLocation = results.get(0);
                        displaySearchResult(mGeocodedLocation.getDisplayLocation(),
                            mGeocodedLocation.getLabel());
                      } else {
                        Toast.makeText(MapActivity.this,
                            getString(R.string.location_not_foud) + query, Toast.LENGTH_LONG)
                            .show();
                      }
                    } catch (InterruptedException ex) {
                      ex.printStackTrace();
                      Toast.makeText(MapActivity.this, getString(R.string.geo_locate_error),
                          Toast.LENGTH_LONG).show();
                    } catch (ExecutionException ex) {
                      ex.printStackTrace();
                      Toast.makeText(MapActivity.this, getString(R.string.geo_locate_error),
                          Toast.LENGTH_LONG).show();
                    }
                    // The listener removes itself after its single run.
                    future.removeDoneListener(this);
                  }
                });
              } else {
                Log.i(TAG, "Trying to reload locator task");
                mLocator.retryLoadAsync();
              }
            }
          });
          mLocator.loadAsync();
        }
        // true tells the SearchView that the submit was handled here.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    // The query field's focus changes reach this listener, with the SearchView as v.
    actionView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean gainFocus) {
        if (gainFocus) {
          autoComplete.setCursorVisible(true);
        } else {
          autoComplete.setCursorVisible(false);
          // Losing focus, as after clearFocus on submit, hides the soft keyboard using the
          // SearchView's window token.
          InputMethodManager inputManager = (InputMethodManager) MapActivity.this.getSystemService(
              Context.INPUT_METHOD_SERVICE);
          if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
          }
        }
      }
    });
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;

      // The basemap choices only change the visibility of the preloaded tiled layers, and the
      // crossings layer stays visible under every choice. Hybrid is imagery with the boundaries
      // and transportation tiles over it.
      case R.id.Hybrid:
        sateTileLayer.setVisible(true);
        boundaryTileLayer.setVisible(true);
        transportTileLayer.setVisible(true);
        topoTileLayer.setVisible(false);
        streetTileLayer.setVisible(false);
        return true;

      case R.id.Satellite:
        sateTileLayer.setVisible(true);
        boundaryTileLayer.setVisible(false);
        transportTileLayer.setVisible(false);
        topoTileLayer.setVisible(false);
        streetTileLayer.setVisible(false);
        return true;

      case R.id.World_Street_Map:
        streetTileLayer.setVisible(true);
        sateTileLayer.setVisible(false);
        boundaryTileLayer.setVisible(false);
        transportTileLayer.setVisible(false);
        topoTileLayer.setVisible(false);
        return true;

      case R.id.World_Topo:

        topoTileLayer.setVisible(true);
        sateTileLayer.setVisible(false);
        boundaryTileLayer.setVisible(false);
        transportTileLayer.setVisible(false);
        streetTileLayer.setVisible(false);

        return true;

      // The SearchView action view handles this item; returning true stops further menu
      // processing.
      case R.id.action_basic_search:
        return true;

      case R.id.action_search:
        showAdvancedSearch();
        return true;

      case R.id.action_credit:
        AlertDialog.Builder creditDialog = new AlertDialog.Builder(this.context);
        creditDialog.setView(getLayoutInflater().inflate(R.layout.dialog_credit, null));
        creditDialog
            .setTitle(R.string.credit_dialog_title)
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
        creditDialog.create().show();

        return true;

      case R.id.action_disclaimer:
        AlertDialog.Builder disclaimerDialog = new AlertDialog.Builder(this.context);
        disclaimerDialog.setView(getLayoutInflater().inflate(R.layout.dialog_disclaimer, null));
        disclaimerDialog
            .setTitle("Legal Disclaimer")
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
        disclaimerDialog.create().show();
        return true;

      case R.id.action_notice:
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(this.context);
        messageDialog.setView(getLayoutInflater().inflate(R.layout.dialog_notice, null));
        messageDialog
            .setTitle(R.string.notice_dialog_title)
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

        messageDialog.create().show();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  // Builds the map layers, locator, callout style and location display
  private void initMapView() {
    // Reuses the map view if it has already been found.
    if (mMapView == null) {
      mMapView = findViewById(R.id.map);
    }

    topoTileLayer = new ArcGISTiledLayer(kTopoTiledMapServiceUrl);
    streetTileLayer = new ArcGISTiledLayer(kStreetTiledMapServiceUrl);
    // Only the topo layer starts visible; the menu reveals the others.
    streetTileLayer.setVisible(false);

    sateTileLayer = new ArcGISTiledLayer(kSateTiledMapServiceUrl);
    sateTileLayer.setVisible(false);

    boundaryTileLayer = new ArcGISTiledLayer(kBoundaryTiledMapServiceUrl);
    boundaryTileLayer.setVisible(false);

    transportTileLayer = new ArcGISTiledLayer(kTransportTiledMapServiceUrl);
    transportTileLayer.setVisible(false);

    // These calls fix the base layer order: topo 0, street 1, satellite 2, transport 3, crossings
    // 4. The toggle switch removes by index 4, so keep this order. boundaryTileLayer is not part
    // of this list: it is a reference layer, drawn on top of them.
    basemap = new Basemap(topoTileLayer);
    basemap.getReferenceLayers().add(boundaryTileLayer);
    basemap.getBaseLayers().add(streetTileLayer);
    basemap.getBaseLayers().add(sateTileLayer);
    basemap.getBaseLayers().add(transportTileLayer);
    //Grade or at-grade crossing.
    crossings = new ArcGISMapImageLayer(kDynamicLayerUrl_AT);
    basemap.getBaseLayers().add(crossings);
    crossings.setVisible(true);
    {
      // Reads the crossings field when it runs, so it acts on whichever layer the toggle last
      // assigned. Sublayer 0 is the one searched by ID and filter queries, and loadAsync is needed
      // because those queries wait for LOADED. With zero sublayers, railCrossingSublayer keeps its
      // earlier value.
      crossingsLoaded = () -> {
        if (crossings.getSublayers().size() >= 1) {
          railCrossingSublayer = (ArcGISMapImageSublayer) crossings.getSublayers().get(0);
          railCrossingSublayer.loadAsync();
        }
      };
      crossings.addDoneLoadingListener(crossingsLoaded);
    }

    map = new ArcGISMap(basemap);
    double latitude = 38.8951;
    double longitude = -77.0367;
    double scale = 7000;
    // The first view is centred at latitude 38.8951 and longitude -77.0367 at scale 7000, with x
    // given as longitude; the location listener later replaces this initial viewpoint with the
    // device position.
    map.setInitialViewpoint(new Viewpoint(new Point(longitude, latitude, mMapView.getSpatialReference()), scale));
    mMapView.setMap(map);

    // Enables magnifying view on touch event
    mMapView.setMagnifierEnabled(true);
    // Taps, long presses and rotation go to MapTouchListener, which extends the default handler so
    // that panning and zooming keep working.
    mMapView.setOnTouchListener(new MapTouchListener(getApplicationContext(), mMapView,crossings));

    // The geocode service URL comes from a string resource; the locator is loaded on the first
    // address search.
    mLocator = new LocatorTask(getString(R.string.geocode_url));

    // Dynamic callout size based on screen size
    Display display = getWindowManager().getDefaultDisplay();
    android.graphics.Point size = new android.graphics.Point();
    display.getSize(size);

    // Need this style to adjust callout width
    style = new Callout.Style(this, R.xml.calloutstyle);
    // Callouts may grow to the full screen width in pixels.
    style.setMaxWidth(size.x);

    // Progress bar
    progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.INVISIBLE);

    // Enable GPS
    enableLocationButton = findViewById(R.id.enable_location);
    enableLocationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println(v.getId());
        // Button stays disabled while location services are off
        if (locationServiceDisabled) {
          enableLocationButton.setEnabled(false);
        } else {
          enableLocationButton.setEnabled(true);

          // A running display is stopped and the button is deselected. Otherwise the display
          // starts with recentering auto-pan, and any open callout and search graphics are
          // cleared.
          if (mLocationDisplay.isStarted()) {
            mLocationDisplay.stop();
            didUpdateLocation = false;
            enableLocationButton.setSelected(false);
            recentLocation = null;
          }
          else {
            mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
            mLocationDisplay.startAsync();
            enableLocationButton.setSelected(true);

            // Turns off past graphics
            if(mMapView.getCallout().isShowing()){
              mMapView.getCallout().dismiss();
            }
            resetGraphicsLayers();
          }
        }
      }
    });

    // If the graphics has not been set, create the graphic layer and add to the map
    if (mGraphicOverlay == null) {
      // Created once and shared by the address pin and the filtered-search pins;
      // resetGraphicsLayers empties it.
      mGraphicOverlay = new GraphicsOverlay();
      mMapView.getGraphicsOverlays().add(mGraphicOverlay);
    }

    mLocationDisplay = mMapView.getLocationDisplay();
    // Set an Auto Pan Mode
    mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
    // Set the initial Zoom on map
    mLocationDisplay.setInitialZoomScale(50000);

    // Start GPS listener
    mLocationDisplay.startAsync();
    mLocationDisplay.addLocationChangedListener(locationListener);
    // Runs last because it reads enableLocationButton and mLocationDisplay, both assigned above;
    // with displayAlert true it shows a settings dialog when no provider is on.
    checkLocationServices(true);
  }

  // Map Callout.
  final View createCalloutContent(GeoElement result) {
    // The header is built from CROSSING and Match_addr, as in Crossing ID: 123456A, <Match_addr>,
    // and the body from STREET as Street: <STREET>. A missing key leaves its part out, so
    // Match_addr without CROSSING starts the header with a comma.
    final Map<String, Object> attr = result.getAttributes();
    final int size = attr.keySet().size();
    System.out.println(size);
    String crossingId = "";
    String street = "";

    StringBuilder header = new StringBuilder();
    StringBuilder body = new StringBuilder();

    if (attr.containsKey("CROSSING")) {
      crossingId = (String) attr.get("CROSSING");
      header.append("Crossing ID: ");
      header.append(attr.get("CROSSING").toString());
    }

    if (attr.containsKey("Match_addr")) {
      header.append(", ");
      header.append(attr.get("Match_addr").toString());
    }

    if (attr.containsKey("STREET")) {
      street = (String) attr.get("STREET");
      body.append("Street: ");
      body.append(attr.get("STREET").toString());
    }

    if (attr.containsKey("TYPE")) {
      String crossing_type = attr.get("TYPE").toString();
      System.out.println(crossing_type);
    }

    // A fresh callout view is inflated on each call; tapping it opens CrossingDetailsActivity.
    View v = getLayoutInflater().inflate(R.layout.callout, null);
    TextView mHeader = v.findViewById(R.id.popup_header);
    mHeader.setText(header);
    TextView mBody = v.findViewById(R.id.popup_body);
    mBody.setText(body);

    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        System.out.println("popup onClick event");
        final Intent intent = new Intent(context, CrossingDetailsActivity.class);
        Map<String, Object> attributes = result.getAttributes();
        // putExtra needs a Serializable map, so an attribute map that is not a HashMap is copied
        // into one.
        intent.putExtra("Attributes",
            attributes instanceof HashMap ? (HashMap<String, Object>) attributes
                : new HashMap<>(attributes));
        startActivity(intent);
      }
    });
    v.bringToFront();
    return v;
  }

  /**
   * On Apply, this builds a where clause from the railroad, type and quiet zone fields, limits it
   * to a circle around the map centre, and queries the crossings sublayer.
   */
  private void showAdvancedSearch() {
    AlertDialog.Builder searchDialog = new AlertDialog.Builder(this.context);
    final View view = getLayoutInflater().inflate(R.layout.dialog_search, null);
    searchDialog.setView(view);
    searchDialog
        .setTitle(R.string.search_dialog_title)
        .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int m) {
            StringBuilder sb = new StringBuilder();
            EditText mRailroad = view.findViewById(R.id.editRailroad);
            Spinner mType = view.findViewById(R.id.spinnerType);
            Spinner mZone = view.findViewById(R.id.spinnerZone);
            Spinner mRadius = view.findViewById(R.id.spinnerRadius);
            Editable railroad = mRailroad.getText();
            String railroadName = railroad == null ? "" : railroad.toString();

            if (!railroadName.isEmpty()) {
              // Quotes are doubled so the input stays inside the string literal
              sb.append(String.format("RAILROAD = '%s'", railroadName.toUpperCase().replace("'", "''")));
            }

            String mTypeString = mType.getSelectedItem().toString();

            // Pedestrian maps to 1, Private to 2 and any other choice except All to 3; Private,
            // for example, adds and TYPEXING = '2'.
            if (!mTypeString.equals("All")) {
              int code = 3;

              switch (mTypeString) {
                case "Pedestrian":
                  code = 1;
                  break;
                case "Private":
                  code = 2;
                  break;
              }
              sb.append(String.format(" and TYPEXING = '%d'", code));
            }

            // This term is always added, so the finished clause is never empty.
            sb.append(" and POSXING = '1'");

            String mZoneString = mZone.getSelectedItem().toString();

            // No maps to 0, 24 Hours to 1, Partial to 2, Chicago Exempt to 3, and any other option
            // except All to 9.
            if (!mZoneString.equals("All")) {
              int zone = 9;

              switch (mZoneString) {
                case "No":
                  zone = 0;
                  break;
                case "24 Hours":
                  zone = 1;
                  break;
                case "Partial":
                  zone = 2;
                  break;
                case "Chicago Exempt - No Horn":
                  zone = 3;
                  break;
              }
              sb.append(String.format(" and WHISTBAN = '%d'", zone));
            }

            String mRadiusString = mRadius.getSelectedItem().toString();
            // The default 24140.1 is fifteen times the one-mile value 1609.34 and applies to any
            // option other than the three listed. buffer reads it in the units of the view's
            // spatial reference.
            double circleRadius = 24140.1;

            switch (mRadiusString) {
              case "1 Miles":
                circleRadius = 1609.34;
                break;
              case "5 Miles":
                circleRadius = 8046.7;
                break;
              case "10 Miles":
                circleRadius = 16093.4;
                break;
            }

            // With no railroad, type Private and zone All, sb holds and TYPEXING = '2' and POSXING
            // = '1' with a leading space; the prefix check below turns it into TYPEXING = '2' and
            // POSXING = '1'.
            String where = sb.toString();
            // Drop the leading conjunction when no railroad was entered
            if (where.startsWith(" and ")) {
              where = where.substring(5);
            }
            QueryParameters mapQuery = new QueryParameters();
            mapQuery.setWhereClause(where);
            // The search circle is centred on the current view centre, so results depend on where
            // the map has been panned.
            mapQuery.setGeometry(GeometryEngine.buffer(mMapView.getCurrentViewpoint(Viewpoint
                .Type.CENTER_AND_SCALE).getTargetGeometry(), circleRadius));
            if (railCrossingSublayer != null && railCrossingSublayer.getLoadStatus() == LoadStatus.LOADED) {
              final ListenableFuture<FeatureQueryResult> future = railCrossingSublayer.getTable().queryFeaturesAsync(mapQuery, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);
              // Clears the old callout and pins, drops one pin per feature, fits the view to all
              // pins with 170 padding, and wires the list button to the features' attributes.
              future.addDoneListener(() -> {
                try {
                  final FeatureQueryResult features = future.get();
                  if (mMapView.getCallout().isShowing()) {
                    mMapView.getCallout().dismiss();
                  }
                  resetGraphicsLayers();

                  List<Point> lstPoint = new ArrayList<>();
                  final List<Map<String, Object>> lstData = new ArrayList<>();

                  for (Feature crossing : features) {
                    final Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_action_pin);
                    final BitmapDrawable dWrapper = new BitmapDrawable(getResources(), icon);
                    final PictureMarkerSymbol symbol = new PictureMarkerSymbol(dWrapper);
                    Graphic graphic = new Graphic(crossing.getGeometry(), symbol);
                    mGraphicOverlay.getGraphics().add(graphic);
                    lstPoint.add((Point) crossing.getGeometry());
                    lstData.add(crossing.getAttributes());                  }
                  final Multipoint multiPoint = new Multipoint(lstPoint);
                  mMapView.setViewpointGeometryAsync(multiPoint, 170);

                  listButton = findViewById(R.id.enable_list);
                  listButton.setVisibility(View.VISIBLE);
                  listButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Intent intent = new Intent(context, SearchResultActivity.class);
                      // lstData is an ArrayList of attribute maps, passed whole as one
                      // Serializable extra.
                      intent.putExtra("resultList",(Serializable)lstData);
                      startActivity(intent);
                    }
                  });

                  // Stop user location display
                  mLocationDisplay.stop();
                  enableLocationButton.setSelected(false);

                } catch (InterruptedException | ExecutionException e) {
                  Log.e(TAG, e.toString());
                }
              });
            }
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface d, int m) {
            d.cancel();
          }
        });
    searchDialog.create().show();
  }

  /**
   * A confirmed single tap identifies the crossing under the finger and shows its callout, and
   * lifting the finger after a long press clears search graphics; other gestures keep the default
   * map handling.
   */
  private class MapTouchListener extends DefaultMapViewOnTouchListener {

    private ArcGISMapImageLayer arcGISMapImageLayer = null;

    public MapTouchListener(Context context, MapView mapView, ArcGISMapImageLayer crossingsLayer) {
      super(context, mapView);
      this.arcGISMapImageLayer = crossingsLayer;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
      mMapView.getCallout().dismiss();
      // Identify looks within 15 pixels of the tap, returns up to 2 elements per layer, and asks
      // for features rather than popups only.
      final double tolerance = 15; // in pixels

      // Create objects required to do an identify
      final ListenableFuture<List<IdentifyLayerResult>> identifyFuture =
              mMapView.identifyLayersAsync(
              new android.graphics.Point((int) event.getX(), (int) event.getY()), tolerance,
              false, 2);

      identifyFuture.addDoneListener(new Runnable() {
        @Override
        public void run() {
          try {
            List<IdentifyLayerResult> identifyLayerResults = identifyFuture.get();
            // Only the first identified layer is used, and within it the first element of its
            // first sublayer result; those attributes feed both the callout text and the details
            // screen.
            if (identifyLayerResults.size() >= 1) {
              IdentifyLayerResult layerResult = identifyLayerResults.get(0);
              List<IdentifyLayerResult> results = layerResult.getSublayerResults();
              if (results.size() >= 1) {
                GeoElement sublayerResult = results.get(0).getElements().get(0);
                Point loc = (Point) sublayerResult.getGeometry();
                final Map<String, Object> attr = sublayerResult.getAttributes();

                StringBuilder header = new StringBuilder();
                StringBuilder body = new StringBuilder();

                if (attr.containsKey("CROSSING")) {
                  header.append("Crossing ID: ");
                  header.append(attr.get("CROSSING").toString());
                }

                if (attr.containsKey("Match_addr")) {
                  header.append(", ");
                  header.append(attr.get("Match_addr").toString());
                }

                if (attr.containsKey("STREET")) {
                  body.append("Street: ");
                  body.append(attr.get("STREET").toString());
                }

                // POSXING holds the position as text: 1 is at grade, 2 under grade and any other
                // number over grade, so "2" adds the line Type: Rail Under Grade.
                if (attr.containsKey("POSXING")) {
                  int posxing = Integer.parseInt((String) attr.get("POSXING"));
                  body.append("\n");
                  body.append("Type: ");
                  if (posxing == 1)
                    body.append("Rail At Grade");
                  else if (posxing == 2)
                    body.append("Rail Under Grade");
                  else
                    body.append("Rail Over Grade");

                  System.out.println(posxing);
                }

                // get callout, set content and show
                View v = getLayoutInflater().inflate(R.layout.callout, null);
                TextView mHeader = v.findViewById(R.id.popup_header);
                mHeader.setText(header);
                TextView mBody = v.findViewById(R.id.popup_body);
                mBody.setText(body);

                v.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    System.out.println("popup onClick event");
                    final Intent intent = new Intent(context, CrossingDetailsActivity.class);
                    intent.putExtra("Attributes",
                        attr instanceof HashMap ? (HashMap<String, Object>) attr
                            : new HashMap(attr));
                    startActivity(intent);
                  }
                });

                mCallout = mMapView.getCallout();
                // The tap callout applies the screen-width style built in initMapView.
                mCallout.setStyle(style);
                mCallout.setLocation(loc);

                mCallout.setContent(v);
                mCallout.show();
                mMapView.setViewpointCenterAsync(loc);

                // Stop user location display
                mLocationDisplay.stop();
                enableLocationButton.setSelected(false);
              }
            } else {
              // none of the features on the map were selected
              resetGraphicsLayers();
            }
          } catch (InterruptedException | ExecutionException e) {
            // called if an exception occurs while waiting for result of the identify
            Log.e(TAG, e.getMessage());
          }
        }
      });
      // return true  if singleTapConfirmed gesture is handled
      return true;
    }

    @Override
    public boolean onUp(MotionEvent event) {
      Log.i(TAG, "Event Action : " + event.getAction());
      // A long press sets mLongPressEvent, so the finger-up that ends it clears the pins and
      // geocoded point, while ordinary taps leave them.
      if(mLongPressEvent != null) {

        mFoundLocation = null;
        mLongPressEvent = null;
        resetGraphicsLayers();
      }
      return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
      super.onLongPress(event);
      mLongPressEvent = event;
    }

    @Override
    public boolean onRotate(MotionEvent event, double rotationAngle) {
      super.onRotate(event, rotationAngle);
      mMapView.getMapRotation();
      return true;
    }
  }

  /**
   * Keeps mLocation current and moves the map's initial viewpoint to each new position at scale
   * 7000; events with a null position are ignored.
   */
  private class LocationListener implements
      LocationDisplay.LocationChangedListener{

    @Override
    public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
      if(locationChangedEvent.getLocation().getPosition() != null) {

        mLocation = locationChangedEvent.getLocation().getPosition();
        mMapView.getMap().setInitialViewpoint(new Viewpoint(new Point(mLocation.getX(), mLocation.getY(),
            mMapView.getSpatialReference()), 7000));
      }
    }
  }

  // Crossing IDs are digits followed by a single letter.
  final boolean isIdSearch(String query) {
    // The anchors force the whole query to match, so 123456A and 9z pass while A123456 and 123456
    // fail; the printed output is for diagnostics only.
    String pattern = "^[0-9]+[a-zA-Z]$";
    Pattern r = Pattern.compile(pattern);
    Matcher m = r.matcher(query);
    if (m.find( )) {
      System.out.println(m.group(0));
      return true;
    } else {
      System.out.println("Match not found");
      return false;
    }
  }

  /**
   * Sets the location button and flags from the state of both providers; either GPS or network
   * being on counts as available and starts the display.
   */
  private void checkLocationServices(boolean displayAlert) {
    if (lm == null)
      lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    // GPS not available then user turned off GPS
    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      locationServiceDisabled = true;
      didUpdateLocation = false;

      // Disable GPS Button
      enableLocationButton.setEnabled(false);

      // Clear off previous location on map
      recentLocation = null;
      if (displayAlert) {
        // This replaces the startup notice builder held in the dialog field.
        dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.gps_not_enabled_title));
        dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
        dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface d, int m) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
          }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int m) {
            d.dismiss();
          }
        });

        Dialog locationDialog = dialog.create();
        // The dialog cannot be dismissed by a touch outside it, so the user answers with one of
        // its buttons or with back.
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.show();

      }
    } else {
      locationServiceDisabled = false;

      // Enable GPS Button
      enableLocationButton.setEnabled(true);
      // Marked selected because the display is started just below.
      enableLocationButton.setSelected(true);

      // Start GPS
      mLocationDisplay.startAsync();
    }
  }

  // Draw Search result
  final void displaySearchResult(Point resultPoint, final String address) {
    // Create the graphic with a marker symbol and add to the overlay
    final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_pin);
    final BitmapDrawable dWrapper = new BitmapDrawable(getResources(), icon);
    final PictureMarkerSymbol symbol = new PictureMarkerSymbol(dWrapper);
    Graphic resultLocGraphic = new Graphic(resultPoint, symbol);

    mGraphicOverlay.getGraphics().add(resultLocGraphic);

    // The point and label stay until resetGraphicsLayers clears them.
    mFoundLocation = resultPoint;
    mLocationLayerPointString = address;
    mMapView.setViewpointCenterAsync(resultPoint);
    showSearchResultLabelLayout(mLocationLayerPointString);

  }

  private void showSearchResultLabelLayout(String label) {
    Toast.makeText(this, "adress: " + label, Toast.LENGTH_LONG).show();

  }

  /**
   * Clears every pin in the shared overlay along with the geocoded point and label; the list
   * button is hidden only when it exists and is enabled.
   */
  void resetGraphicsLayers(){
    mGraphicOverlay.getGraphics().clear();
    mFoundLocation = null;
    mLocationLayerPointString = null;
    if(listButton != null && listButton.isEnabled()){
      listButton.setVisibility(View.GONE);
    }
  }
}
