/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library (com.chad.library), written for this
 * project from the calls its code makes. Not the library's own source.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Adapter whose item rows can be reordered by dragging. Usage:
 * <pre>
 * ItemTouchHelper helper = new ItemTouchHelper(new ItemDragAndSwipeCallback(adapter));
 * helper.attachToRecyclerView(recyclerView);
 * adapter.enableDragItem(helper);   // a long press on a row starts its drag
 * </pre>
 * A drag moves the item inside getData(), so the list order is the order shown.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private ItemTouchHelper itemTouchHelper;
    private boolean itemDragEnabled;

    public BaseItemDraggableAdapter(List<T> data) {
        super(data);
    }

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** Lets a long press on an item row start dragging it through this helper. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
        this.itemDragEnabled = true;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled && itemTouchHelper != null;
    }

    /** Called by ItemDragAndSwipeCallback while a dragged row passes over another item row. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        int fromIndex = from - getHeaderLayoutCount();
        int toIndex = to - getHeaderLayoutCount();
        List<T> data = getData();
        if (fromIndex < 0 || toIndex < 0 || fromIndex >= data.size() || toIndex >= data.size())
            return;
        if (fromIndex < toIndex) {
            for (int i = fromIndex; i < toIndex; i++)
                Collections.swap(data, i, i + 1);
        } else {
            for (int i = fromIndex; i > toIndex; i--)
                Collections.swap(data, i, i - 1);
        }
        notifyItemMoved(from, to);
    }
}
