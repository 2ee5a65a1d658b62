/*
 * onCreate keeps the extra's list in resultList and turns each map into a row label.
 * onListItemClick looks up the same list by the tapped position, so rows and maps must stay in the
 * same order.
 */
package gov.lanvenor.fra.RailCrossing;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the crossings found by the advanced search ("resultList" extra, one attribute map per
 * crossing). A tap on a row opens that crossing's details.
 */
public class SearchResultActivity extends ListActivity {

    private List<Map<String, Object>> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultList = (List<Map<String, Object>>) getIntent().getSerializableExtra("resultList");
        List<Pair<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> crossing : resultList) {
            // The right side is left empty, as the adapter shows only the left text.
            rows.add(new Pair<String, String>(crossing.get("CROSSING") + ", " + crossing.get("STREET"), ""));
        }
        setListAdapter(new ArrayAdapterWithAccessory(this, rows, "View"));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(this, CrossingDetailsActivity.class);
        // Copied into a HashMap because the Map type is not Serializable, which this putExtra
        // overload needs.
        intent.putExtra("Attributes", new HashMap<String, Object>(resultList.get(position)));
        startActivity(intent);
    }
}
