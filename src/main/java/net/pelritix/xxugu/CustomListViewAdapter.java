/*
 * Binds RowItems into rows inflated from the given layout and tracks which positions are checked
 * during multi-select. Each change to the selection calls notifyDataSetChanged, so the list
 * redraws and getView repaints each visible row's background from the current selection.
 */
package net.pelritix.xxugu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Fills R.layout.row from RowItems and keeps the rows checked in multi-select, which show
 * highlighted.
 */
public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

	/**
	 * Maps a list position to its checked flag. A missing key counts as unchecked, so removing a
	 * key and storing false give the same result.
	 */
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
	private int resource;

	public CustomListViewAdapter(Context context, int resource, List<RowItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	/**
	 * Stores the flag and redraws at once, so a tapped row shows its highlight without waiting for
	 * another layout pass.
	 */
	public void setNewSelection(int position, boolean value) {
		mSelection.put(position, value);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		Boolean result = mSelection.get(position);
		return result == null ? false : result;
	}

	public void removeSelection(int position) {
		mSelection.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the map rather than emptying it, and then redraws so no row stays highlighted.
	 */
	public void clearSelection() {
		mSelection = new HashMap<Integer, Boolean>();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no view to recycle; a recycled view is reused as is.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		// Every field and the background are set on each call, because a recycled view still shows
		// the values and highlight of the row it last displayed.
		RowItem rowItem = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(rowItem.getImage());
		((TextView) convertView.findViewById(R.id.rowtext)).setText(rowItem.getTitle());
		((TextView) convertView.findViewById(R.id.detail)).setText(rowItem.getDesc());
		((TextView) convertView.findViewById(R.id.detailRight)).setText(rowItem.getSize());
		convertView.setBackgroundColor(isPositionChecked(position) ? Color.parseColor("#6633B5E5")
				: Color.TRANSPARENT);
		return convertView;
	}
}
