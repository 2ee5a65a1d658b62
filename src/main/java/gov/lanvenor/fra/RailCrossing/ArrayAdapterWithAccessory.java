package gov.lanvenor.fra.RailCrossing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each pair's left text in a list_item row, with the accessory word ("View", "Email",
 * "Call") that tells what a tap on the row does.
 */
public class ArrayAdapterWithAccessory extends ArrayAdapter<Pair<String, String>> {

    private final String accessory;

    public ArrayAdapterWithAccessory(Context context, List<Pair<String, String>> items, String accessory) {
        super(context, R.layout.list_item, items);
        this.accessory = accessory;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.list_item_title)).setText(getItem(position).getLeft());
        ((TextView) view.findViewById(R.id.list_item_content)).setText(accessory);
        return view;
    }
}
