/*
 * RecyclerView that measures to the full height of its content and switches visibility between
 * itself and an optional empty view according to the adapter's item count. One AdapterDataObserver
 * is moved onto whichever adapter is set, and setAdapter also runs it once directly so visibility
 * matches the new adapter before any data change. The observer does nothing while emptyView is
 * null, so an empty view set after setAdapter takes effect only at the next data change.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecycleView extends RecyclerView {
	private View emptyView;

	public MyRecycleView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		        MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * Only full changes, insertions and removals reach onChanged; range updates and moves keep the
	 * current visibility, which is enough because neither changes the item count.
	 */
	private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		@SuppressLint("LongLogTag")
		public void onChanged() {
			RecyclerView.Adapter adapter = getAdapter();
			if (adapter != null && emptyView != null) {
				// Zero items shows the empty view and makes this view GONE, so it takes no layout
				// space; any other count swaps them back.
				if (adapter.getItemCount() == 0) {
					emptyView.setVisibility(VISIBLE);
					setVisibility(GONE);// 内容为空，隐藏rv
				} else {
					emptyView.setVisibility(GONE);
					setVisibility(VISIBLE);
				}
			}
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			onChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			onChanged();
		}
	};

	@SuppressLint("LongLogTag")
	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// The observer is unregistered from a previous adapter, so only the current adapter
		// calls onChanged.
		if (getAdapter() != null) {
			getAdapter().unregisterAdapterDataObserver(dataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(dataObserver);
		}
		// Called directly so visibility follows the new adapter at once; with a null adapter it
		// does nothing, because the adapter check fails.
		dataObserver.onChanged();
	}

	public void setEmptyView(View view) {
		this.emptyView = view;
	}

	public MyRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
