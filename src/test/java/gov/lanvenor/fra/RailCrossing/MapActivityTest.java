/*
 * Robolectric tests for the launcher screen, MapActivity. start builds it from the launch intent,
 * optionally with location permission and a last known GPS fix. The helpers type searches, press
 * dialog buttons, read base-layer visibility and send touches to the map. Tests reach into the
 * activity's mMapView, mGraphicOverlay and mLocationDisplay fields to check layers, markers,
 * callouts and tracking. Because Robolectric records started activities rather than launching
 * them, follow-up screens are built from the captured intent. The shared click helper is also used
 * by CrossingDetailsActivityTest.
 */
package gov.lanvenor.fra.RailCrossing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.MapView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity; with a fix, location is allowed and the device is at 123456A. */
    private MapActivity start(boolean withFix) {
        if (withFix) {
            // Permission and fix are set before buildActivity, because setup() runs the whole
            // start-up at once and anything it reads must already be in place.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(-77.0367);
            fix.setLatitude(38.8951);
            shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        // Uses the real launch intent, so the test also checks that the manifest names MapActivity
        // as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MapActivity.class, launch).setup().get();
    }

    /**
     * Submits a query through the toolbar SearchView; passing true to setQuery fires the submit
     * listener as if the user pressed search.
     */
    private static void search(MapActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_basic_search).getActionView()).setQuery(query, true);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the button's listener posted, so callers can assert right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Boolean> visibility(MapActivity activity) {
        List<Boolean> shown = new ArrayList<>();
        // One flag per base layer in list order; tests compare these lists index by index.
        for (Layer layer : activity.mMapView.getMap().getBasemap().getBaseLayers()) {
            shown.add(layer.isVisible());
        }
        return shown;
    }

    private static String text(MapActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(MapView map, long downTime, int action) {
        // Placed at the map's centre. Down and up must share downTime to form one gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                map.getWidth() / 2f, map.getHeight() / 2f, 0));
    }

    @Test
    public void startBuildsMapToolbarWarningAndSearchMenu() {
        MapActivity activity = start(false);
        assertEquals(MapActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        List<Layer> layers = activity.mMapView.getMap().getBasemap().getBaseLayers();
        // At start, layers 0 and 4 are visible; index 4, the map image layer, stays visible
        // through every basemap switch.
        assertEquals(Arrays.asList(true, false, false, false, true), visibility(activity));
        // The initial viewpoint's x must equal -77.0367 exactly, the same longitude start(true)
        // gives the fix.
        assertEquals(-77.0367, ((Point) activity.mMapView.getMap().getInitialViewpoint().getTargetGeometry()).getX(), 0);
        assertTrue(layers.get(3) instanceof ArcGISTiledLayer && layers.get(4) instanceof ArcGISMapImageLayer);
        assertNotNull(activity.getSupportActionBar());
        // Two children, the positions 0 and 1 that the toggle test clicks.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.toggle_button)).getChildCount());
        // The warning notice must be the latest dialog right after start.
        assertEquals(activity.getString(R.string.warning_notice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_basic_search).getActionView();
        assertEquals(activity.getString(R.string.search_hint), searchView.getQueryHint());
    }

    @Test
    public void startWarnsWhenLocationAndNetworkAreOff() {
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A null active network reads as no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MapActivity activity = start(false);
        List<CharSequence> messages = new ArrayList<>();
        AlertDialog locationDialog = null;
        // Several dialogs are open together, so every shown one is checked rather than only the
        // latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            messages.add(message);
            if (activity.getString(R.string.gps_network_not_enabled).equals(message)) {
                locationDialog = (AlertDialog) dialog;
            }
        }
        assertTrue(messages.containsAll(Arrays.asList(activity.getString(R.string.location_tracking_off),
                activity.getString(R.string.wireless_off))));
        // With both providers off, the location button starts disabled.
        assertFalse(activity.findViewById(R.id.enable_location).isEnabled());
        // The location dialog's positive button must open the location source settings.
        click(locationDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void warningOkOffersRatingOnceLaunchesAndDaysAreReached() {
        SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
        start(false);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the warning's neutral button is what counts a launch. On the first launch no
        // rating dialog follows, so the warning is still the latest.
        click(warning, DialogInterface.BUTTON_NEUTRAL);
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, prefs.getLong("launch_count", 0));

        // 6 stored launches with the first 4 days back: this start is the 7th launch, past 3 days,
        // so the rating dialog appears after the warning.
        prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).apply();
        MapActivity activity = start(false);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // Positive is Rate, which sets dontshowagain and opens the store page for the package.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=gov.lanvenor.fra.RailCrossing", store.getDataString());

        // With dontshowagain set, the warning's neutral button no longer brings up a rating
        // dialog.
        start(false);
        warning = ShadowAlertDialog.getLatestAlertDialog();
        click(warning, DialogInterface.BUTTON_NEUTRAL);
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void basemapMenuSwitchesTiledLayers() {
        MapActivity activity = start(false);
        shadowOf(activity).clickMenuItem(R.id.Satellite);
        // Satellite shows only layer 2, Hybrid adds layer 3, the street map uses layer 1, and topo
        // returns to the start state.
        assertEquals(Arrays.asList(false, false, true, false, true), visibility(activity));
        shadowOf(activity).clickMenuItem(R.id.Hybrid);
        assertEquals(Arrays.asList(false, false, true, true, true), visibility(activity));
        shadowOf(activity).clickMenuItem(R.id.World_Street_Map);
        assertEquals(Arrays.asList(false, true, false, false, true), visibility(activity));
        shadowOf(activity).clickMenuItem(R.id.World_Topo);
        assertEquals(Arrays.asList(true, false, false, false, true), visibility(activity));
    }

    @Test
    public void toggleSwapsCrossingsLayerBetweenAtGradeAndAll() throws Exception {
        MapActivity activity = start(true);
        ViewGroup toggle = activity.findViewById(R.id.toggle_button);
        QueryParameters gradeSeparated = new QueryParameters();
        // 123459D is the probe: the query and the search must find it at position 1 and not at
        // position 0.
        gradeSeparated.setWhereClause("CROSSING = '123459D'");
        List<Layer> layers = activity.mMapView.getMap().getBasemap().getBaseLayers();
        for (int position : new int[] {1, 0}) {
            toggle.getChildAt(position).performClick();
            assertTrue(((Checkable) toggle.getChildAt(position)).isChecked());
            assertFalse(((Checkable) toggle.getChildAt(1 - position)).isChecked());
            // Still five layers: switching replaces layer 4 rather than adding one.
            assertEquals(5, layers.size());
            boolean found = ((ArcGISMapImageLayer) layers.get(4)).getSublayers().get(0).getTable()
                    .queryFeaturesAsync(gradeSeparated, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL).get()
                    .iterator().hasNext();
            assertEquals(position == 1, found);
            // Lower-case ID, so the search must match it regardless of case.
            search(activity, "123459d");
            assertEquals(position == 1, activity.mMapView.getCallout().isShowing());
        }
    }

    @Test
    public void idSearchShowsCalloutOnThatCrossing() {
        MapActivity activity = start(false);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_basic_search).getActionView();
        // Opening the search view must give its text field focus.
        searchView.setIconified(false);
        // The field's id is looked up by name, as search_src_text is not a public android.R id.
        TextView field = searchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        assertTrue(field.hasFocus());
        search(activity, "123458c");
        // Submitting hides the cursor in the search field.
        assertFalse(field.isCursorVisible());
        assertTrue(activity.mMapView.getCallout().isShowing());
        assertEquals("Crossing ID: 123458C", text(activity, R.id.popup_header));
        assertEquals("Street: OAK AVE", text(activity, R.id.popup_body));
        // The view must be recentred on the found crossing; 0.5 allows for rounding.
        Point centre = (Point) activity.mMapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(4708657, centre.getY(), 0.5);
    }

    @Test
    public void addressSearchMarksFirstMatchOrSaysNotFound() {
        MapActivity activity = start(false);
        search(activity, "main st");
        // The first address match is announced in a toast and marked with one graphic.
        assertEquals("adress: 1200 Main St, Springfield, VA", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.mGraphicOverlay.getGraphics().size());
        search(activity, "nowhere");
        // A miss toasts the location_not_foud string plus the query and leaves no markers.
        assertEquals(activity.getString(R.string.location_not_foud) + "nowhere", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.mGraphicOverlay.getGraphics().size());
    }

    /**
     * Opens advanced search with a fix, fills the railroad as "csx" in lower case, picks radius
     * spinner position 3 and confirms.
     */
    private MapActivity searchCsxCrossingsWithin15Miles() {
        MapActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editRailroad)).setText("csx");
        ((Spinner) dialog.findViewById(R.id.spinnerRadius)).setSelection(3);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    @Test
    public void advancedSearchMarksMatchesAroundCentreAndShowsListButton() {
        MapActivity activity = searchCsxCrossingsWithin15Miles();
        // 123456A and 123457B: not the NS ones, nor the CSX one 30 km away
        assertEquals(2, activity.mGraphicOverlay.getGraphics().size());
        // The list button must become visible once matches are marked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enable_list).getVisibility());
    }

    @Test
    public void searchResultListOpensTappedCrossing() {
        MapActivity activity = searchCsxCrossingsWithin15Miles();
        // The list button starts SearchResultActivity, which is built here from the recorded
        // intent.
        activity.findViewById(R.id.enable_list).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        SearchResultActivity list = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 must be 123457B, so result order carries through from search to list.
        rows.performItemClick(null, 1, 1);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(CrossingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("123457B", ((Map<?, ?>) details.getSerializableExtra("Attributes")).get("CROSSING"));
    }

    @Test
    public void tapOnCrossingShowsCalloutThatOpensDetails() {
        MapActivity activity = start(true);
        long down = SystemClock.uptimeMillis();
        // A down and up with the same downTime make one tap at the map's centre.
        touch(activity.mMapView, down, MotionEvent.ACTION_DOWN);
        touch(activity.mMapView, down, MotionEvent.ACTION_UP);
        // Idling a full second lets the gesture detector's double-tap wait run out, so the single
        // tap is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Crossing ID: 123456A", text(activity, R.id.popup_header));
        assertEquals("Street: MAIN ST\nType: Rail At Grade", text(activity, R.id.popup_body));
        ((View) activity.findViewById(R.id.popup_header).getParent()).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("123456A", ((Map<?, ?>) details.getSerializableExtra("Attributes")).get("CROSSING"));
    }

    @Test
    public void longPressThenLiftClearsMarkers() {
        MapActivity activity = start(false);
        search(activity, "union station");
        assertEquals(1, activity.mGraphicOverlay.getGraphics().size());
        long down = SystemClock.uptimeMillis();
        touch(activity.mMapView, down, MotionEvent.ACTION_DOWN);
        // Holding a second before lifting makes this a long press; the lift then clears all
        // markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(activity.mMapView, down, MotionEvent.ACTION_UP);
        assertEquals(0, activity.mGraphicOverlay.getGraphics().size());
    }

    @Test
    public void locationButtonTogglesTrackingAndFixIsPreferredSearchLocation() {
        MapActivity activity = start(true);
        View button = activity.findViewById(R.id.enable_location);
        // Tracking is already on after a start with a fix, so the first click stops it and the
        // second starts it again.
        button.performClick();
        assertFalse(activity.mLocationDisplay.isStarted());
        button.performClick();
        assertTrue(activity.mLocationDisplay.isStarted());
        search(activity, "main st");
        // The same query gave a Springfield address without a fix; with tracking on, the device
        // location changes which match comes first.
        assertEquals("adress: 1200 Main St, Washington, DC", ShadowToast.getTextOfLatestToast());
        // Denying the permission with request code 1 must disable the location button.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(button.isEnabled());
    }

    @Test
    public void menuShowsCreditsDisclaimerAndNotice() {
        MapActivity activity = start(false);
        // Parallel arrays: menu item i must open a dialog titled titles[i].
        int[] items = {R.id.action_credit, R.id.action_disclaimer, R.id.action_notice};
        String[] titles = {"Credits", "Legal Disclaimer", "Notice"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }
}
