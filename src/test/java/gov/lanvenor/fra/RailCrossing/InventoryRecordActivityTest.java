/*
 * Robolectric tests for InventoryRecordActivity, built with the extras CrossingDetailsActivity
 * sends: a "mapList" of five groups plus the crossing ID, file name and report URL. One test
 * checks the grouped list and the up button. The other starts the record server, grants storage up
 * front and checks that the PDF menu item opens the downloaded file in a viewer.
 */
package gov.lanvenor.fra.RailCrossing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import gcis.GcisServer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InventoryRecordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private InventoryRecordActivity open() {
        HashMap<String, List<Pair>> mapList = new HashMap<>();
        // Each group holds one pair, so the fifth group's only child must read "Value 5".
        for (int part = 1; part <= 5; part++) {
            mapList.put("group" + part, new ArrayList<>(Collections.singletonList(new Pair<>("Row " + part, "Value " + part))));
        }
        Intent intent = new Intent(app, InventoryRecordActivity.class).putExtra("mapList", mapList)
                .putExtra("crossingId", "123456A").putExtra("fileName", "123456A_inventory.pdf")
                .putExtra("URL", "https://safetydata.fra.lanvenor.gov/reports/123456A_inventory.pdf");
        return Robolectric.buildActivity(InventoryRecordActivity.class, intent).setup().get();
    }

    @Test
    public void showsFivePartsOfRowsAndUpGoesBack() {
        InventoryRecordActivity activity = open();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter parts = list.getExpandableListAdapter();
        assertEquals(5, parts.getGroupCount());
        // Group index 4 is the fifth part, so its header carries the Part V title.
        assertEquals("Part V: Public Highway Information",
                ((TextView) parts.getGroupView(4, false, null, list).findViewById(R.id.group_textview)).getText().toString());
        TextView value = parts.getChildView(4, 0, true, null, list).findViewById(R.id.child_model);
        assertEquals("Value 5", value.getText().toString());
        // android.R.id.home is the up arrow; finishing the activity is how it goes back.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfItemDownloadsTheUrlAndOpensViewer() throws Exception {
        GcisServer.start();
        // Granted before the activity is built, so the menu item can download without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InventoryRecordActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.pdf_open);
        Intent viewer = CrossingDetailsActivityTest.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("application/pdf", viewer.getType());
        // The viewer receives a content URI from the app's provider under locator, not a raw file
        // path.
        assertEquals("content://gov.lanvenor.fra.RailCrossing.provider/locator/123456A_inventory.pdf", viewer.getDataString());
    }
}
