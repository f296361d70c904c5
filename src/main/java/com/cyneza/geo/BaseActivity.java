/*
 * Base for the app's screens: it sets light status bar mode on create and wraps setContentView to
 * find the root layout and, from Lollipop on, make it fit system windows. It also keeps toolbar
 * views for subclasses and offers helpers that post a toast or a Runnable to the UI thread.
 * Subclasses must call setContentViewWithTBar before initToolbar, since the toolbar lookups search
 * the inflated layout.
 */
package com.cyneza.geo;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyneza.geo.utils.Utils;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = BaseActivity.class.getSimpleName();
    private View mRootView;
    private RelativeLayout mToolbar;
    private TextView mTbTitle;
    private ImageView mHomeAsUpView;
    /**
     * A subclass field of the same name hides this one; setBarMenuDisplay acts only on the view
     * found in initToolbar.
     */
    View mBarMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarLightMode(this.getWindow(), true);
    }
    public void setContentViewWithTBar(int layoutId) {
        super.setContentView(layoutId);

        mRootView = findViewById(R.id.root_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRootView.setFitsSystemWindows(true);
        }


    }


    void initToolbar() {
        mToolbar = findViewById(R.id.toolbar_layout);
        mTbTitle = findViewById(R.id.toolbar_title);
        mHomeAsUpView = getToolbar().findViewById(R.id.home_as_up);
        if (mHomeAsUpView != null) {
            mHomeAsUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The home-as-up button closes the screen.
                    finish();
                }
            });
        }
        mBarMenu = getToolbar().findViewById(R.id.toolbar_right2);

    }

    View getRootView() {
        if (mRootView == null)
            mRootView = findViewById(R.id.root_layout);
        return mRootView;

    }

    RelativeLayout getToolbar() {
        // The lookup is cached once found; while it finds nothing, each call searches again.
        if (mToolbar == null)
            mToolbar = findViewById(R.id.toolbar_layout);
        return mToolbar;
    }

    void setHomeAsUpVisible(boolean visible) {
        if (mHomeAsUpView != null) {
            mHomeAsUpView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    void setBarMenuDisplay(boolean visible) {
        if (mBarMenu != null) {
            mBarMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setToolbarTitle(String title) {
        // A null title leaves the current text; mTbTitle is set only by initToolbar, so this must
        // be called after it.
        if (title != null) {
            mTbTitle.setText(title);
        }
    }

    public void notifyMessage(final String msg) {
        // Posting through runOnUiThread lets callers on any thread show the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });

    }

    public void notifyUIUpdate(Runnable runnable) {
        runOnUiThread(runnable);
    }

    protected Integer getFirst() {
        // Reads "firstIndex" from the private "first" preferences file, giving -1 when it was
        // never stored.
        SharedPreferences sp = getSharedPreferences("first", MODE_PRIVATE);
        return sp.getInt("firstIndex", -1);
    }


}
