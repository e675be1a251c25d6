/*
 * Keeps a list of selected items beside the ArrayAdapter's data. Items are matched by equals, so
 * equal items share one selection state. Changes notify the adapter so views can redraw.
 */
package com.zalvotec.widgets;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** An ArrayAdapter whose items can be selected; the selection keeps the items, in selection order */
public class SelectableArrayListAdapter<T> extends ArrayAdapter<T> {
    protected final ArrayList<T> mSelectedItems = new ArrayList<>();

    public SelectableArrayListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SelectableArrayListAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setSelected(int position, boolean selected) {
        T item = getItem(position);
        synchronized(mSelectedItems) {
            // Removing first keeps the list free of duplicates. Selecting an already-selected item
            // again moves it to the end of the selection order.
            mSelectedItems.remove(item);
            if(selected)
                mSelectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        synchronized(mSelectedItems) {
            return mSelectedItems.contains(getItem(position));
        }
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    /** A copy of the selected items */
    public List<T> getSelectedItems() {
        synchronized(mSelectedItems) {
            return new ArrayList<>(mSelectedItems);
        }
    }

    /**
     * Only the selection is cleared; the adapter's items stay.
     */
    public void removeSelection() {
        synchronized(mSelectedItems) {
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
