/*
 * Base class for the app's fragments, each supplying a layout id and an initView hook.
 * onCreateView inflates the layout once and keeps it in mContentView. It then wires an optional
 * toolbar_layout block, whose title, back icon and spinner the public setters change.
 * onViewCreated then calls initView, so subclasses can look up views there. notifyMessage and
 * notifyUIUpdate run work on the UI thread and do nothing once the fragment has no activity.
 */
package com.cyneza.geo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyneza.geo.R;

public abstract class BaseFragment extends Fragment {
    private final String TAG = "BaseFragment";
    public View mContentView;
    TextView mBarTitle;
    ImageView mHomeAsUp;
    View mBarSpinner;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only while mContentView is null. Later onCreateView calls return the
        // same view instance, so state held in its views is kept.
        if( mContentView == null ){
            mContentView =  inflater.inflate(getContentView(), null);
        }
        // If the layout has no toolbar_layout, the bar fields stay null and the setters below do
        // nothing.
        View toolbarLayout = findViewById(R.id.toolbar_layout);
        if( toolbarLayout != null ){
            mBarTitle = toolbarLayout.findViewById(R.id.toolbar_title);
            mHomeAsUp = toolbarLayout.findViewById(R.id.home_as_up);
            if( mHomeAsUp != null ){
                // The default back-icon action is the activity's back press, which
                // setOnHomeAsUpClickListener replaces.
                mHomeAsUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            getActivity().onBackPressed();
                    }
                });
            }
            mBarSpinner  = toolbarLayout.findViewById(R.id.title_spinner);
        }
        return mContentView;
    }

    public void setToolbarTitle(String title){
        if( mBarTitle != null )
            mBarTitle.setText(title);
    }
    public void setHomeAsUpVisible(boolean b){
        if( mHomeAsUp != null )
            mHomeAsUp.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setOnHomeAsUpClickListener(View.OnClickListener l){
        if( mHomeAsUp != null ){
            mHomeAsUp.setOnClickListener(l);
        }
    }

    /**
     * The spinner's visibility is toggled, and the click listener is set on the title view rather
     * than on the spinner.
     */
    public void setBarSpinnerDisplay(boolean display,View.OnClickListener listener){
        if( mBarSpinner != null ){
            mBarSpinner.setVisibility(display ? View.VISIBLE : View.GONE);
            mBarTitle.setOnClickListener(listener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs after onCreateView has set mContentView, so findViewById is usable inside
        // it.
        initView(savedInstanceState);
    }

    public View getRootView(){
        return mContentView;
    }

    public View getBarSpinner(){
        return mBarSpinner;
    }
    protected abstract int getContentView();
    protected abstract void initView(Bundle savedInstanceState);
    /**
     * This depends on mContentView, so it works only after onCreateView.
     */
    protected View findViewById(int id){
        return mContentView.findViewById(id);
    }

    /**
     * Posts to the UI thread so it can be called from network callbacks; once the fragment is
     * detached from its activity there is no screen left, and nothing is posted.
     */
    public void notifyMessage(final String msg){
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When the fragment is detached, the runnable is dropped without being run.
     */
    public void notifyUIUpdate(Runnable runnable){
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(runnable);
    }
}
