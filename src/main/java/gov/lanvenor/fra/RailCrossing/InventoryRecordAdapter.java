/*
 * Feeds the expandable list with one header row per section title and one name/value row per Pair
 * beneath it. Group and child counts come from the sizes of the two lists, and each row is
 * inflated fresh and filled from the Pair's left and right values.
 */
package gov.lanvenor.fra.RailCrossing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * This InventoryRecordAdapter extends BaseExpandableListAdapter. It is
 * used for displaying the InventoryRecord sections and their items
 */
class InventoryRecordAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> sectionList;
	private List<List<Pair> > detailList;
	
    /**
     * Entry i of detailList holds the rows of section i of sectionList, so both lists need the same
     * length and order.
     */
    public InventoryRecordAdapter(Context context, List<String> sectionList, List<List<Pair>> detailList){
        this.context = context;
        this.sectionList = sectionList;
        this.detailList = detailList;
	}

	@Override
	public int getGroupCount() {
		return sectionList.size();
	}

	@Override
	public int getChildrenCount(int position) {
		// The entry at position must exist and be non-null for every section, since its size is
		// read directly.
		return detailList.get(position).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return detailList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		// A new header row is inflated on every call; the view passed in is not reused.
		view = View.inflate(context, R.layout.item_section, null);
		TextView groupTextView = view.findViewById(R.id.group_textview);
        TextView groupNumber = view.findViewById(R.id.group_number);
        groupTextView.setText(sectionList.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {

		view = View.inflate(context, R.layout.item_detial, null);

		TextView nameTextView = view.findViewById(R.id.child_name);
		TextView valueTextView = view.findViewById(R.id.child_model);

		// The Pair's left side fills the name column and its right side the value column, each
		// through toString.
		nameTextView.setText(detailList.get(groupPosition).get(childPosition).getLeft().toString());
		valueTextView.setText(detailList.get(groupPosition).get(childPosition).getRight().toString());
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		// Returning true lets child rows take clicks.
		return true;
	}
}
