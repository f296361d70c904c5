package com.cyneza.geo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages its items in a loop: the pager's position p shows item p % size. Each page is inflated
 * from layoutId, tagged with its Integer real position and bound through onBindView.
 */
public abstract class LoopAdapter<T> extends PagerAdapter {
    // Even, so that half the count is a whole number of loops
    private static final int LOOPS = 1000;

    List<T> mData;
    int mLayoutId;

    public LoopAdapter(List<T> data, int layoutId) {
        mData = data;
        mLayoutId = layoutId;
    }

    public static class ViewHolder {
        public final View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    protected abstract void onBindView(ViewHolder holder, T data, int realPosition);

    @Override
    public int getCount() {
        // For example, 3 items give 3000 pages. Empty data gives 0 pages, so instantiateItem,
        // whose modulo would divide by zero, is never called.
        return mData.size() * LOOPS;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, with 3 items, position 1502 shows item 2.
        int realPosition = position % mData.size();
        View view = LayoutInflater.from(container.getContext()).inflate(mLayoutId, container, false);
        // The tag is the Integer item index, not the pager position.
        view.setTag(realPosition);
        onBindView(new ViewHolder(view), mData.get(realPosition), realPosition);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Pages are never reused; each one is removed and inflated again when needed.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
