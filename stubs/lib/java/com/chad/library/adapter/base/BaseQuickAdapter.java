/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library (com.chad.library), written for this
 * project from the calls its code makes. Not the library's own source.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a data list. Rows are laid out as
 * [one header row holding every header view, when there is one] [one row per item]
 * [one load-more row, when a load-more listener is set and the list is not empty].
 * Positions given to callers (getItem, OnItemClickListener) are indexes into the data list,
 * headers not counted.
 *
 * Holders are plain BaseViewHolder objects, so K must be BaseViewHolder itself.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Row type of the header row. */
    public static final int HEADER_VIEW = 0x10000111;
    /** Row type of the load-more row. */
    public static final int LOADING_VIEW = 0x10000222;

    // load-more states
    private static final int LOAD_MORE_IDLE = 1;     // binding the row asks for the next page
    private static final int LOAD_MORE_LOADING = 2;  // asked, waiting for loadMoreComplete/End/Fail
    private static final int LOAD_MORE_FAIL = 3;     // tapping the row asks again
    private static final int LOAD_MORE_END = 4;      // nothing more to load

    private List<T> data;
    private int layoutResId;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private LinearLayout headerLayout;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView recyclerView;
    private int loadMoreStatus = LOAD_MORE_IDLE;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Fills one item row. */
    protected abstract void convert(K helper, T item);

    public interface OnItemClickListener {
        /** position is the item's index in the data list. */
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public List<T> getData() {
        return data;
    }

    /** The item at this data index, or null outside the list. */
    public T getItem(int position) {
        if (position >= 0 && position < data.size())
            return data.get(position);
        return null;
    }

    /** Shows this list instead of the current one (null means empty); load-more starts over. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadMoreStatus = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    /** Appends items at the end of the list. */
    public void addData(Collection<? extends T> newData) {
        int oldSize = data.size();
        boolean hadLoadMore = getLoadMoreViewCount() == 1;
        data.addAll(newData);
        notifyItemRangeInserted(getHeaderLayoutCount() + oldSize, newData.size());
        if (!hadLoadMore && getLoadMoreViewCount() == 1)
            notifyItemInserted(getHeaderLayoutCount() + data.size());
    }

    // ---------------- header ----------------

    /** Adds a view at the end of the header row (the row is created by the first header). */
    public void addHeaderView(View header) {
        boolean created = false;
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            created = true;
        }
        headerLayout.addView(header);
        if (created)
            notifyItemInserted(0);
    }

    /** 1 when there is a header row, else 0. */
    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    // ---------------- multi type ----------------

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    // ---------------- load more ----------------

    /**
     * Shows a load-more row after the items. Each time that row is bound while idle, the listener
     * is asked for the next page; the caller then answers with loadMoreComplete, loadMoreEnd or
     * loadMoreFail.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.requestLoadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.loadMoreStatus = LOAD_MORE_IDLE;
    }

    /** A page arrived; the row may ask for the next one. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_MORE_IDLE);
    }

    /** Nothing more to load; the row says so and asks no more. */
    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_MORE_END);
    }

    /** The page failed; the row offers a retry on tap. */
    public void loadMoreFail() {
        setLoadMoreStatus(LOAD_MORE_FAIL);
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (getLoadMoreViewCount() == 1)
            notifyItemChanged(getHeaderLayoutCount() + data.size());
    }

    private int getLoadMoreViewCount() {
        return requestLoadMoreListener != null && data.size() > 0 ? 1 : 0;
    }

    private View createLoadMoreView(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                parent.getResources().getDisplayMetrics());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.CENTER);
        frame.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    private void bindLoadMore(K holder) {
        TextView tv = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
        switch (loadMoreStatus) {
            case LOAD_MORE_FAIL:
                tv.setText("加载失败，点击重试");
                break;
            case LOAD_MORE_END:
                tv.setText("没有更多数据了");
                break;
            default:
                tv.setText("正在加载...");
                break;
        }
        if (loadMoreStatus == LOAD_MORE_IDLE) {
            loadMoreStatus = LOAD_MORE_LOADING;
            // Asked after the current layout pass, so the listener may change the adapter.
            Runnable ask = new Runnable() {
                @Override
                public void run() {
                    if (requestLoadMoreListener != null)
                        requestLoadMoreListener.onLoadMoreRequested();
                }
            };
            if (recyclerView != null)
                recyclerView.post(ask);
            else
                ask.run();
        }
    }

    // ---------------- RecyclerView.Adapter ----------------

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers)
            return HEADER_VIEW;
        int index = position - headers;
        if (index < data.size())
            return getDefItemViewType(index);
        return LOADING_VIEW;
    }

    /** Row type of the item at this data index. */
    protected int getDefItemViewType(int position) {
        if (multiTypeDelegate != null)
            return multiTypeDelegate.getDefItemViewType(data, position);
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                if (headerLayout.getParent() instanceof ViewGroup)
                    ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
                return createBaseViewHolder(headerLayout);
            case LOADING_VIEW: {
                final K holder = createBaseViewHolder(createLoadMoreView(parent));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadMoreStatus == LOAD_MORE_FAIL)
                            setLoadMoreStatus(LOAD_MORE_IDLE);
                    }
                });
                return holder;
            }
            default: {
                final K holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                        if (onItemClickListener != null && position >= 0 && position < data.size())
                            onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                });
                return holder;
            }
        }
    }

    /** Holder of an item row: the layout of the row type (or the adapter's one layout). */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layout = multiTypeDelegate != null ? multiTypeDelegate.getLayoutId(viewType) : layoutResId;
        return createBaseViewHolder(getItemView(layout, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMore(holder);
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }
}
