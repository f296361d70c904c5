/*
 * Hosts the main screen shown after login, where three tab buttons switch a ViewPager among three
 * fragments. onCreate first checks PrefUtils.hasLogin() and, if it is false, opens LoginActivity
 * and finishes without setting any layout. Otherwise it runs initViews, initFragments and
 * initViewPager in that order, because initViewPager needs both mViewPager and mFragments.
 * onResume repeats the login check each time the screen returns. Which tab is current is kept in
 * the buttons' selected flags, and onClick keeps exactly one of them set.
 */
package com.cyneza.geo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.adapter.HomePagesAdapter;
import com.cyneza.geo.fragments.BaseFragment;
import com.cyneza.geo.fragments.HomeFragment;
import com.cyneza.geo.fragments.HomeworkFragment;
import com.cyneza.geo.fragments.MyspaceFragment;
import com.cyneza.geo.utils.PrefUtils;
import com.cyneza.geo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GEOMainActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "GEOMainActivity";

    /**
     * Pages
     */
    private final int HOME_PAGE = 0;
    /**
     * These are indexes into mFragments and must match the add order in initFragments, because
     * onClick passes them straight to setCurrentItem.
     */
    private final int HOMEWORK_PAGE = 1;
    private final int MYSPACE = 2;

    ViewPager mViewPager;
    FragmentManager mFragmentManager;
    FragmentPagerAdapter mPagerAdapter;
    List<BaseFragment> mFragments;

    View mHomeBtn, mHomeworkBtn, mMyspaceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PrefUtils.hasLogin()) {
            Log.d(TAG, "Start to login!!");
            startActivity(new Intent(this, LoginActivity.class));
            // finish() removes this instance, whose layout was never set, so Back from the login
            // screen does not land on an empty activity.
            finish();
        } else {
            setContentView(R.layout.geo_main);

            // Views come first so that initViewPager can find mViewPager, and fragments come
            // before the pager so its adapter gets the full list.
            initViews();

            initFragments();

            initViewPager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!PrefUtils.hasLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    void checkUpdate() {
    }

    void initViews() {

        View rootView = getRootView();

        if (rootView != null) {
            Utils.setPaddingNav(rootView);
        }

        mViewPager = findViewById(R.id.home_viewpager);

        mHomeBtn = findViewById(R.id.home_page);
        // Home starts selected because the pager opens on item 0.
        mHomeBtn.setSelected(true);
        mHomeworkBtn = findViewById(R.id.homework_page);
        mMyspaceBtn = findViewById(R.id.myspace_page);


        mHomeBtn.setOnClickListener(this);
        mHomeworkBtn.setOnClickListener(this);
        mMyspaceBtn.setOnClickListener(this);
    }

    void initFragments() {
        mFragments = new ArrayList<BaseFragment>();

        mFragments.add(HomeFragment.newInstance());
        mFragments.add(HomeworkFragment.newInstance());
        mFragments.add(MyspaceFragment.newInstance());

    }

    void initViewPager() {
        // With three pages, a limit of 3 keeps every fragment attached, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(3);

        mFragmentManager = getSupportFragmentManager();

        mPagerAdapter = new HomePagesAdapter(mFragmentManager, mFragments);
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onClick(View view) {
        if (R.id.home_page == view.getId()) {
            // A tap on the tab that is already selected does nothing; otherwise the branch selects
            // its own button, clears the other two and jumps to the page without the smooth-scroll
            // animation (false).
            if (!mHomeBtn.isSelected()) {
                mHomeBtn.setSelected(true);
                mHomeworkBtn.setSelected(false);
                mMyspaceBtn.setSelected(false);
                mViewPager.setCurrentItem(HOME_PAGE, false);
            }
        } else if (R.id.homework_page == view.getId()) {
            if (!mHomeworkBtn.isSelected()) {
                mHomeworkBtn.setSelected(true);
                mHomeBtn.setSelected(false);
                mMyspaceBtn.setSelected(false);
                mViewPager.setCurrentItem(HOMEWORK_PAGE, false);
            }
        } else if (R.id.myspace_page == view.getId()) {
            if (!mMyspaceBtn.isSelected()) {
                mMyspaceBtn.setSelected(true);
                mHomeworkBtn.setSelected(false);
                mHomeBtn.setSelected(false);
                mViewPager.setCurrentItem(MYSPACE, false);
            }
        }
    }
}
