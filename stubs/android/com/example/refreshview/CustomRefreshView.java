// Replacement of the list view of the com.example.refreshview library, which no repository
// serves: a small working version of the members the screens call. A SwipeRefreshLayout holding
// a RecyclerView (pull to refresh, load more at the last row), plus a "暂无数据" text shown while
// the adapter has no items.
package com.example.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomRefreshView extends FrameLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RecyclerView.Adapter<?> adapter;
    private OnLoadListener onLoadListener;
    private boolean loadMoreEnable = true;
    /** Set by onNoMore; a pull to refresh or setLoadMoreEnable(true) clears it. */
    private boolean noMore;
    /** Set when onLoadMore is called; complete() clears it. */
    private boolean loading;

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRefreshView(Context context) {
        this(context, null);
    }

    public CustomRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText("暂无数据");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noMore = false;
                if (onLoadListener != null) {
                    onLoadListener.onRefresh();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (onLoadListener == null || !loadMoreEnable || noMore || loading
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                int last = manager.getItemCount() - 1;
                if (last >= 0
                        && (manager.findLastCompletelyVisibleItemPosition() == last
                        || manager.findLastVisibleItemPosition() == last)
                        && !rv.canScrollVertically(1)) {
                    loading = true;
                    onLoadListener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        updateEmptyView();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /** Ends the refresh and the load-more in progress. */
    public void complete() {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
    }

    /** No more pages: load-more stays off until the next pull to refresh. */
    public void onNoMore() {
        noMore = true;
    }

    /**
     * The library's default error view. This replacement's only status view is the empty text,
     * which is always on, so there is nothing to set.
     */
    public void setErrorView() {
    }

    /** Turns load-more on or off; turning it on also ends an earlier onNoMore. */
    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        if (loadMoreEnable) {
            noMore = false;
        }
    }

    private void updateEmptyView() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
