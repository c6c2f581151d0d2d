/*
 * Base adapter that supplies one view per item to a tag layout and answers selection questions
 * about the items. getView may reuse the view it is passed or build a new one. notifyDataChanged
 * asks the single registered listener to rebuild. The hooks default to nothing selected, no
 * reaction and every position enabled.
 */
package com.uc.tudoo.widgets.flexbox;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {
    protected List<T> items;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>(0) : items;
    }

    public void setItems(List<T> items) {
        // Unlike the constructor, this stores null as it is; getCount then reports 0.
        this.items = items;
        notifyDataChanged();
    }

    public boolean isSelected(T object, int position) {
        return false;
    }

    public void onItemSelected(ViewGroup parent, View view, int position, boolean selected) {
    }

    public void onSelectedCountChanged(int count) {
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public abstract View getView(ViewGroup parent, View convertView, int position, T item);

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
