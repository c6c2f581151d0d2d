/*
 * Flex layout that turns a TagAdapter's items into child views and keeps a set of selected
 * positions. setAdapter registers this layout as the adapter's data listener and rebuilds. Every
 * data change rebuilds again through refreshTags, which reuses existing children by index. A tag
 * click goes first to the external listener, and only then is the adapter asked whether the item
 * is selected.
 */
package com.uc.tudoo.widgets.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlexboxLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter adapter;
    private Set<Integer> selectedPositions = new HashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
        init();
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor applies the same direction and wrap settings.
     */
    private void init() {
        setFlexDirection(0);
        setFlexWrap(1);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        bindAdapter();
    }

    private void clearViews() {
        removeAllViews();
    }

    private void bindAdapter() {
        if (adapter == null) {
            clearViews();
            selectedPositions.clear();
            return;
        }
        adapter.setOnDataChangedListener(this);

        refreshTags();
    }

    private void refreshTags() {
        TagAdapter adapter = this.adapter;
        // The selection set is rebuilt from scratch on each pass, from the adapter's isSelected
        // answers.
        selectedPositions.clear();

        if (adapter == null) {
            clearViews();
            return;
        }

        int childCount = getChildCount();
        View oldView = null;
        int newViewPos = 0;
        int preCreateCount = adapter.getCount();

        for (int x = 0; x < preCreateCount; x++) {
            final Object value = adapter.getItem(x);
            // The child at the same index is offered for reuse while any remain. newViewPos ends
            // as the smaller of the item count and the child count.
            if (newViewPos < childCount) {
                oldView = getChildAt(newViewPos);
                newViewPos++;
            } else {
                oldView = null;
            }

            View newView = adapter.getView(this, oldView, x, value);

            // A returned view that is not already a child is detached from its old parent and
            // appended, because a view can have only one parent.
            if (newView.getParent() != this) {
                if (newView.getParent() != null)
                    ((ViewGroup) newView.getParent()).removeView(newView);
                addView(newView);
            }
            bindClickListener(newView, x);
            if (adapter.isSelected(value, x))
                selectedPositions.add(x);
        }

        // Leftovers are removed at the same index, because each removal shifts the rest down. For
        // example, 5 children and 3 items give 2 removals at index 3.
        int toRemoveViewsCount = childCount - newViewPos;
        for (int x = 0; x < toRemoveViewsCount; x++)
            removeViewAt(newViewPos);

        adapter.onSelectedCountChanged(selectedPositions.size());
    }

    private void bindClickListener(final View newView, final int position) {
        // Disabled positions get no listener from this pass.
        if (adapter.isEnabled(position)) {
            newView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no tag click listener set, a click changes nothing, including the
                    // selected set.
                    if (onTagClickListener != null) {
                        final Object item = adapter.getItem(position);
                        onTagClickListener.onTagClick(TagFlowLayout.this, v, item, position);
                        // The adapter is asked after the listener runs, so the set reflects any
                        // state the listener flipped.
                        if (adapter.isSelected(item, position)) {
                            selectedPositions.add(position);
                        } else {
                            selectedPositions.remove(position);
                        }

                        adapter.onItemSelected(TagFlowLayout.this, newView, position, adapter.isSelected(item, position));
                        adapter.onSelectedCountChanged(selectedPositions.size());
                    }
                }
            });
        }
    }

    @Override
    public void onDataChanged() {
        refreshTags();
    }

    public interface OnTagClickListener<T> {
        void onTagClick(ViewGroup parent, View view, T item, int position);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
}
