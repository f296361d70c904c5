/*
 * Backs a ListView with a replaceable List, taking the count and items from the list and handing
 * each row build to a callback set with setOnAdapterViewCreator. notifyDataSetChanged(List) swaps
 * in a new list reference and then asks the list view to redraw.
 */
package com.cyneza.geo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Generic list adapter; row views come entirely from the OnAdapterViewCreator, which must be set
 * before the list first draws.
 */
public class DataAdapter<T> extends BaseAdapter {

    List<T> mDataList;
    Context mContext;
    OnAdapterViewCreator mListener;

    public interface OnAdapterViewCreator {
        View doCreateView(int i, View view);
    }

    public DataAdapter(Context context, List<T> mData) {
        this.mContext = context;
        this.mDataList = mData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The callback gets the recycled view, if there is one, and returns the row to show; the
        // parent is not passed on.
        return mListener.doCreateView(i, view);
    }

    public void setOnAdapterViewCreator(OnAdapterViewCreator obj) {
        this.mListener = obj;
    }

    /**
     * The list is set before the notify, so the redraw that follows reads the new count and items.
     */
    public void notifyDataSetChanged(List<T> list) {
        this.mDataList = list;
        super.notifyDataSetChanged();
    }
}
