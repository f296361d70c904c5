/*
 * Shows a profile page with the stored English name and school name read from PrefUtils, plus
 * entries for logging out and for an agreement page. initView fills in the text and builds the
 * logout dialog once. onClick then either shows that dialog or opens WebViewActivity with the
 * agreement address.
 */
package com.cyneza.geo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyneza.geo.R;
import com.cyneza.geo.WebViewActivity;
import com.cyneza.geo.utils.PrefUtils;
import com.cyneza.geo.utils.Utils;

public class MyspaceFragment extends BaseFragment implements View.OnClickListener {
    private TextView mKidNameTxt;
    private View mAboutMeView;
    private View mLogoutView;
    private View mAgreement;
    private TextView mDescTxt;
    AlertDialog.Builder mDialog;

    public static MyspaceFragment newInstance() {
        return new MyspaceFragment();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mAboutMeView = findViewById(R.id.about_me);
        mLogoutView = findViewById(R.id.logout);
        mAgreement = findViewById(R.id.agreement);
        mAboutMeView.setOnClickListener(this);
        mLogoutView.setOnClickListener(this);
        mAgreement.setOnClickListener(this);

        mKidNameTxt = (TextView) findViewById(R.id.kid_name);
        mKidNameTxt.setText(PrefUtils.getEnglishName());

        mDescTxt = (TextView) findViewById(R.id.description);
        mDescTxt.setText(PrefUtils.getSchoolName());

        initLogoutDialog();
    }

    /**
     * The builder is created once in initView and kept, so each logout tap calls show on the same
     * builder.
     */
    void initLogoutDialog() {
        mDialog = Utils.makeLogoutDialog(getContext(),
                getString(R.string.logout_title),
                getString(R.string.logout_msg));
    }

    @Override
    public void onClick(View v) {
        if (R.id.logout == v.getId()) {
            // The null check covers a tap that arrives when initView has not yet built the
            // builder.
            if (null != mDialog) {
                mDialog.show();
            }
        } else if (R.id.agreement == v.getId()) {
            // The address is passed under the "web_view_url" extra for WebViewActivity to load.
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("web_view_url", "https://app.example/app/agreement_list.html");
            startActivity(intent);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.myspace_page;
    }


}
