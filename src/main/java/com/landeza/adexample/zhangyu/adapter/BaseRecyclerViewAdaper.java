/*
 * Base RecyclerView adapter that holds a typed data list plus an optional header row and footer
 * row. It counts rows and assigns header, footer or normal view types, while subclasses create and
 * bind the holders. The nested holder forwards item clicks to an RVItemOnclickListener.
 */
package com.landeza.adexample.zhangyu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class BaseRecyclerViewAdaper<T> extends RecyclerView.Adapter {
    protected String  mTag;
    protected boolean hasHeaderView;
    protected boolean hasfooterView;

    protected RVItemOnclickListener mClickListener;

    protected List<T> mData;

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_NORMAL = 2;


    @Override
    public int getItemCount() {
        // Adds one row for each enabled header or footer; for example, 5 items with both give 7.
        // mData must be set before the RecyclerView asks for the count.
        if (!hasHeaderView && !hasfooterView) {
            return mData.size();
        } else if (!hasHeaderView && hasfooterView) {
            return mData.size() + 1;
        } else if (hasHeaderView && !hasfooterView) {
            return mData.size() + 1;
        } else {
            return mData.size() + 2;
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (!hasHeaderView && !hasfooterView) {
            return TYPE_NORMAL;
        } else {
            if (hasHeaderView && position == 0) {
                return TYPE_HEADER;
            } else if (hasfooterView && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_NORMAL;
            }
        }
    }

    /**
     * 更新数据
     *
     * @param data
     */
    public void changeListData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }


    public boolean isHasHeaderView() {
        return hasHeaderView;
    }

    /**
     * The flag setters do not notify the RecyclerView, so the new row count shows only after a
     * refresh such as changeListData.
     */
    public void setHasHeaderView(boolean hasHeaderView) {
        this.hasHeaderView = hasHeaderView;
    }

    public boolean isHasfooterView() {
        return hasfooterView;
    }

    public void setHasfooterView(boolean hasfooterView) {
        this.hasfooterView = hasfooterView;
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        private RVItemOnclickListener mListener;

        public BaseViewHolder(View itemView, RVItemOnclickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener == null) return;

            // getPosition gives the holder's adapter position, which counts any header row.
            mListener.onItemClick(v, getPosition());
        }

    }

}
