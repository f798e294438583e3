/*
 * Base for list adapters that can append a load-more footer row. Subclasses create and bind item
 * rows, while this class decides the row count and types, creates the footer and swallows
 * exceptions from binding. With paging on, the footer appears only once the list holds ten or more
 * items.
 */
package com.drarivel.pomegranate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivel.pomegranate.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 0x00;
    private static final int TYPE_FOOTER = 0x01;

    /**
     * Never null after setData. addData appends to it in place, so a list passed to setData is
     * itself changed by later addData calls.
     */
    protected List<T> data = new ArrayList<>();
    private boolean isPaging = false;

    /**
     * Footer holder created most recently. It stays null until a footer row is first created, and
     * setFooterVisible does nothing before then.
     */
    private FooterViewHolder fv;

    public BaseRecyclerAdapter() {
        this(false);
    }

    public BaseRecyclerAdapter(boolean paging) {
        this.isPaging = paging;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        // A null list is ignored and no change is notified.
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer_loadmore, parent, false);
            fv = new FooterViewHolder(view);
            return fv;
        } else {
            return onCreateView(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Exceptions from the subclass are printed and dropped so one bad row does not stop the
        // list. That row may be left partly bound.
        try {
            onBindView(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFooterVisible(int visibility) {
        if (fv != null) {
            fv.itemView.setVisibility(visibility);
        }
    }

    @Override
    public int getItemCount() {
        if (!isPaging) {
            return data.size();
        }
        // Example with paging on: 9 items give 9 rows, and 10 items give 11 rows, the last being
        // the footer.
        return data.size() < 10 ? data.size() : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position under the same condition. Example: with 10 items,
        // position 10 is the footer.
        return isPaging && data.size() >= 10 && position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public boolean isNoData() {
        // With ten or more items this reads the footer holder, so the footer row must have been
        // created by then.
        return data.size() < 10 || fv.itemView.getVisibility() == View.GONE;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    /**
     * Called for every position, the footer included, so implementations check the holder type.
     */
    public abstract void onBindView(RecyclerView.ViewHolder holder, int position);
}
