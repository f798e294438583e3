/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library (com.chad.library), written for this
 * project from the calls its code makes. Not the library's own source.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Chooses a row type per item and a layout per row type, for a BaseQuickAdapter that was given it
 * with setMultiTypeDelegate.
 */
public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    /** The row type of one item. */
    protected abstract int getItemType(T t);

    /** Links a row type to the layout inflated for it; returns this for chaining. */
    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /** Row type of data.get(position). */
    public final int getDefItemViewType(List<T> data, int position) {
        return getItemType(data.get(position));
    }

    /** Layout of a row type, 0 when none was registered (inflating 0 then fails). */
    public final int getLayoutId(int viewType) {
        return layouts.get(viewType, 0);
    }
}
