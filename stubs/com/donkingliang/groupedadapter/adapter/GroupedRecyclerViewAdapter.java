// Replacement for the unserved grouped-adapter library: GroupedRecyclerViewAdapter lays groups
// out in one flat list, each group as its optional header, its children and its optional footer,
// and reports header and child taps with the group (and child) position.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnChildClickListener mOnChildClickListener;

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    /** Rows of one group: header, children and footer. */
    public int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition)
                + (hasFooter(groupPosition) ? 1 : 0);
    }

    /** Flat position of the group's first row. */
    public int getPositionForGroup(int groupPosition) {
        int position = 0;
        for (int g = 0; g < groupPosition; g++) {
            position += countGroupItem(g);
        }
        return position;
    }

    /** The group holding the flat position, or -1 when it lies outside the list. */
    public int getGroupPositionForPosition(int position) {
        if (position < 0) return -1;
        int start = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            start += countGroupItem(g);
            if (position < start) return g;
        }
        return -1;
    }

    /** Index of the child at the flat position inside its group, or -1 for a header or footer. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        int child = position - getPositionForGroup(groupPosition) - (hasHeader(groupPosition) ? 1 : 0);
        return child >= 0 && child < getChildrenCount(groupPosition) ? child : -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += countGroupItem(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int offset = position - getPositionForGroup(groupPosition);
        if (hasHeader(groupPosition) && offset == 0) return TYPE_HEADER;
        if (getChildPositionForPosition(groupPosition, position) >= 0) return TYPE_CHILD;
        return TYPE_FOOTER;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int g = getGroupPositionForPosition(holder.getBindingAdapterPosition());
                    if (mOnHeaderClickListener != null && g >= 0) {
                        mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, g);
                    }
                }
            });
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_CHILD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getBindingAdapterPosition();
                    int g = getGroupPositionForPosition(p);
                    if (mOnChildClickListener != null && g >= 0) {
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, g,
                                getChildPositionForPosition(g, p));
                    }
                }
            });
            onBindChildViewHolder(holder, groupPosition, getChildPositionForPosition(groupPosition, position));
        } else {
            onBindFooterViewHolder(holder, groupPosition);
        }
    }
}
