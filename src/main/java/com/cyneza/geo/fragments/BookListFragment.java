/*
 * Shows book_list_layout through BaseFragment and does no view setup of its own.
 */
package com.cyneza.geo.fragments;

import android.os.Bundle;

import com.cyneza.geo.R;

public class BookListFragment extends BaseFragment {
    @Override
    protected int getContentView() {
        return R.layout.book_list_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }
}
