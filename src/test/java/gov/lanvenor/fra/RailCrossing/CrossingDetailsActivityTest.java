/*
 * Robolectric tests that open CrossingDetailsActivity for one crossing and drive its records,
 * email and ens lists. open fetches the crossing's attributes from the feature service and passes
 * them in the "Attributes" extra. Each test then taps a row and checks what the activity starts,
 * shows or writes: intents, dialogs, toasts and the saved report file. Answers that arrive on
 * other threads are waited for with await, which InventoryRecordActivityTest also uses, and dialog
 * buttons are pressed with MapActivityTest.click.
 */
package gov.lanvenor.fra.RailCrossing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import gcis.GcisServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrossingDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startRecordServer() throws Exception {
        // Started before every test, so no test depends on another having started it.
        GcisServer.start();
    }

    /** Idles the main looper until the value shows up (network calls answer on other threads). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 200 rounds of idling and a 50 ms sleep, about 10 seconds, before the
        // AssertionError. Idling comes first, so callbacks already posted to the main thread run
        // before each check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            // null means not yet, so a supplier must return null until its value is ready.
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing arrived");
    }

    /** Opens the details of a crossing with its attributes as the map serves them. */
    private CrossingDetailsActivity open(String crossingId) throws Exception {
        QueryParameters query = new QueryParameters();
        // The ID goes between single quotes in the where clause. Only the first feature returned
        // is used, and next() throws if none matches.
        query.setWhereClause("CROSSING = '" + crossingId + "'");
        Map<String, Object> attributes = new ServiceFeatureTable("https://gis.example/FRAGradeX_iOS/MapServer/0")
                .queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL).get().iterator().next()
                .getAttributes();
        // HashMap rather than the returned Map type, so putExtra takes the Serializable overload.
        Intent intent = new Intent(app, CrossingDetailsActivity.class).putExtra("Attributes", new HashMap<>(attributes));
        // setup() runs create, start and resume, so the views are ready when it returns.
        return Robolectric.buildActivity(CrossingDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsAttributeRowsWithHighwayForMissingStreetAndCodeLabels() throws Exception {
        LinearLayout rows = open("123457B").findViewById(R.id.attributes_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.list_item_title)).getText() + "="
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.list_item_content)).getText());
        }
        // Checks the exact text and order of all six rows, so adding, dropping or reordering a row
        // breaks this test.
        assertEquals(Arrays.asList("CROSSING ID=123457B", "Railroad=CSX", "Street Name=US 1", "Type=Private",
                "Quiet Zone=24 Hour", "Milepost=12.50"), shown);
    }

    @Test
    public void inventoryRecordParsesGcisAnswerIntoFiveParts() throws Exception {
        CrossingDetailsActivity activity = open("123456A");
        ((ListView) activity.findViewById(R.id.records_listView)).performItemClick(null, 0, 0);
        // The inventory is fetched off the main thread, so the started activity is polled for
        // rather than read at once.
        Intent inventory = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(InventoryRecordActivity.class.getName(), inventory.getComponent().getClassName());
        assertEquals("123456A_inventory.pdf", inventory.getStringExtra("fileName"));
        // Raw Pair, as the extra comes back from serialization. Keys run from group1 to group5,
        // and each holds that part's rows in order.
        Map<String, List<Pair>> parts = (Map<String, List<Pair>>) inventory.getSerializableExtra("mapList");
        assertEquals("Washington", parts.get("group1").get(0).getRight());
        assertEquals("BALTIMORE", parts.get("group1").get(1).getRight());
        assertEquals("Yes. AMTK, VRE", parts.get("group1").get(4).getRight());
        assertEquals("12", parts.get("group2").get(0).getRight());
        assertEquals("Not Required", parts.get("group3").get(5).getRight());
        assertEquals("Concrete", parts.get("group4").get(1).getRight());
        assertEquals(6, parts.get("group5").size());
    }

    @Test
    public void collisionReportIsSavedAndOpenedOrToldMissing() throws Exception {
        CrossingDetailsActivity activity = open("123456A");
        ((ListView) activity.findViewById(R.id.records_listView)).performItemClick(null, 1, 1);
        // Tapping the collision row first asks for storage permission rather than downloading.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Anything started before the grant is dropped, so await below can only return the viewer.
        shadowOf(activity).clearNextStartedActivities();
        // Plays the user's grant, with request code 1.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent viewer = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://gov.lanvenor.fra.RailCrossing.provider/locator/123456A_accident.pdf", viewer.getDataString());
        // The file saved under Locator on external storage must match the served report byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/reports/123456A_accident.pdf")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Locator/123456A_accident.pdf").toPath()));

        // 123457B has no collision report, so the same steps end in a toast instead of a viewer.
        CrossingDetailsActivity missing = open("123457B");
        ((ListView) missing.findViewById(R.id.records_listView)).performItemClick(null, 1, 1);
        missing.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("No accident/collision report exists for the selected grade-crossing",
                await(ShadowToast::getTextOfLatestToast));

        // a file where the Locator folder should be: the write fails, which is not a missing report
        File locator = new File(Environment.getExternalStorageDirectory(), "Locator");
        // The saved report goes first, since File.delete cannot remove a directory that still
        // holds a file.
        new File(locator, "123456A_accident.pdf").delete();
        assertTrue(locator.delete() && locator.createNewFile());
        ((ListView) activity.findViewById(R.id.records_listView)).performItemClick(null, 1, 1);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        String failed = "Failed to open the link. Please check your internet connection.";
        // Waits for the failure toast, then sleeps and idles again to confirm that no later toast,
        // such as the missing-report one, replaced it.
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? failed : null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailRowWarnsThenOpensChooserOrOnlyCloses() throws Exception {
        CrossingDetailsActivity activity = open("123456A");
        ListView email = activity.findViewById(R.id.email_listView);
        email.performItemClick(null, 0, 0);
        // The negative button closes the warning without starting anything.
        MapActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        email.performItemClick(null, 0, 0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.warning_email), shadowOf(warning).getMessage());
        MapActivityTest.click(warning, DialogInterface.BUTTON_NEUTRAL);
        // The started intent is a chooser; the mail intent sits inside it under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Crossing 123456A", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("About the crossing with ID 123456A:", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ensRowDialsPoliceContact() throws Exception {
        CrossingDetailsActivity activity = open("123456A");
        ((ListView) activity.findViewById(R.id.ens_listView)).performItemClick(null, 0, 0);
        // The row starts ACTION_DIAL at once, with no warning dialog in between.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8005551234", dial.getDataString());
    }
}
