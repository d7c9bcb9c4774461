// Replacement for the unserved grouped-adapter library: StickyHeaderLayout, a FrameLayout around
// the RecyclerView that, for a GroupedRecyclerViewAdapter, pins the header of the group at the
// top of the list over it while scrolling; the next group's header pushes it up.
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class StickyHeaderLayout extends FrameLayout {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<?> mPinnedFor;
    private BaseViewHolder mPinned;

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RecyclerView && mRecyclerView == null) {
            mRecyclerView = (RecyclerView) child;
            // Also called with 0, 0 after a layout changes the visible rows.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    updatePinnedHeader();
                }
            });
        }
    }

    private void updatePinnedHeader() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (!(adapter instanceof GroupedRecyclerViewAdapter) || mRecyclerView.getChildCount() == 0) {
            hidePinned();
            return;
        }
        GroupedRecyclerViewAdapter grouped = (GroupedRecyclerViewAdapter) adapter;
        int first = mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0));
        int group = grouped.getGroupPositionForPosition(first);
        if (group < 0 || !grouped.hasHeader(group)) {
            hidePinned();
            return;
        }
        if (mPinned == null || mPinnedFor != adapter) {
            if (mPinned != null) removeView(mPinned.itemView);
            mPinned = grouped.onCreateViewHolder(mRecyclerView, GroupedRecyclerViewAdapter.TYPE_HEADER);
            mPinnedFor = adapter;
            addView(mPinned.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        grouped.onBindHeaderViewHolder(mPinned, group);
        mPinned.itemView.setVisibility(VISIBLE);
        // The next group's header, once it reaches the pinned one, pushes it up.
        float offset = 0;
        int nextHeader = grouped.getPositionForGroup(group + 1);
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View row = mRecyclerView.getChildAt(i);
            if (mRecyclerView.getChildAdapterPosition(row) == nextHeader && group + 1 < grouped.getGroupCount()
                    && grouped.hasHeader(group + 1)) {
                offset = Math.min(0, row.getTop() - mPinned.itemView.getHeight());
                break;
            }
        }
        mPinned.itemView.setTranslationY(offset + mRecyclerView.getTop());
    }

    private void hidePinned() {
        if (mPinned != null) mPinned.itemView.setVisibility(GONE);
    }
}
