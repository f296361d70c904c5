/*
 * Shows a two-page pager with a series list and a track list, plus a bottom player bar that slides
 * up the first time a track plays. Choosing a series in SeriesFragment reloads TracksFragment
 * through its OnReloadListener. A fragment starts playback through startPlayer, which loads the
 * playlist, index and series into the MP3PlayerManager singleton and makes that fragment the child
 * listener. The activity is itself the OnPlayStateListener: it updates the seek bar, time labels
 * and play button, and passes every playback event on to the child. Back on the tracks page
 * returns to the series page, and destroying the activity stops the shared player.
 */
package com.cyneza.geo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.cyneza.geo.adapter.HomePagesAdapter;
import com.cyneza.geo.fragments.BaseFragment;
import com.cyneza.geo.fragments.SeriesFragment;
import com.cyneza.geo.fragments.TracksFragment;
import com.cyneza.geo.model.MP3SeriesItem;
import com.cyneza.geo.model.MP3TracksItem;
import com.cyneza.geo.mp3.MP3Player;
import com.cyneza.geo.mp3.MP3Player.OnPlayStateListener;
import com.cyneza.geo.mp3.MP3PlayerManager;
import com.cyneza.geo.utils.Logger;
import com.cyneza.geo.utils.Utils;
import com.cyneza.geo.views.GiraffeViewPager;
import com.cyneza.geo.views.ShadowDrawable;
import com.cyneza.geo.views.ShadowProperty;
import com.cyneza.geo.views.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MP3ZoneActivity extends BaseActivity implements View.OnClickListener, OnPlayStateListener {
    private final String TAG = "MP3ZoneActivity";

    MP3PlayerHolder mMP3Holder;


    /**
     * These are page indexes matching the order in which initFragments adds the fragments;
     * onBackPressed compares against them.
     */
    private final int MP3_FRAGMENT_IDX = 0, COURSE_FRAGMENT_IDX = 1;

    List<BaseFragment> fragments = new ArrayList<>();

    GiraffeViewPager mViewPager;
    View mMP3Layout;
    View mPreBtn, mPlayBtn, mNextBtn;

    SeekBar mMP3SeekBar;

    TextView mCurTime, mEndTime;

    HomePagesAdapter mPageAdapter;

    MP3SeriesItem mCurrentSeries;

    /**
     * This is the fragment that started the current playback, replaced on each startPlayer call;
     * playback events are forwarded to it.
     */
    OnPlayStateListener mChildPlayListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3_zone_layout);

        initViews();

        initFragments();
    }

    void initFragments() {

        SeriesFragment seriesFragment = SeriesFragment.getInstance();
        TracksFragment tracksFragment = TracksFragment.getInstance();

        fragments.add(seriesFragment);
        fragments.add(tracksFragment);

        // Picking a series on the first page reloads the track fragment with that item, linking
        // the two pages without going through the activity.
        seriesFragment.setOnReloadListener(new SeriesFragment.OnReloadListener() {
            @Override
            public void onReload(MP3SeriesItem item) {
                tracksFragment.reload(item);
            }
        });

        mPageAdapter = new HomePagesAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mPageAdapter);

        // swap the pager's scroller by reflection to slow down page switching
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(this, new DecelerateInterpolator());
            field.set(mViewPager, scroller);
            // The 320 ms duration is set only if the field swap succeeded; if the reflection
            // throws, the catch leaves the pager's own scroller in place and this line is skipped.
            scroller.setDuration(320);
        } catch (Exception e) {
        }

    }

    void initViews() {

        mViewPager = findViewById(R.id.mp3_viewpager);
        mMP3Layout = findViewById(R.id.mp3_player);

        mMP3Holder = new MP3PlayerHolder();

        mMP3Holder.seriesName = findViewById(R.id.series_name);
        mMP3Holder.trackName = findViewById(R.id.track_name);
        mMP3Holder.bookName = findViewById(R.id.book_name);

        View root = getRootView();

        if (root != null) {
            Utils.setPaddingNav(root);
        }

        // The shadow colour is black with alpha 0x99; it is drawn 3 px lower, with a blur radius
        // taken from the x20 dimension.
        ShadowProperty sp = new ShadowProperty()
                .setShadowColor(0x99000000)
                .setShadowDy(3)
                .setShadowRadius(getResources().getDimensionPixelOffset(R.dimen.x20))
                .setShadowSide(16);
        ShadowDrawable sd = new ShadowDrawable(sp, 0, 0, 0);
        ViewCompat.setBackground(mMP3Layout.findViewById(R.id.shadow_view), sd);

        mMP3SeekBar = findViewById(R.id.player_skbar);
        mMP3SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setSeekBarProgress, called on every onPlayUpdate tick, also fires this callback,
                // so the fromUser check stops the player from being seeked back to its own
                // position.
                if (fromUser) {
                    MP3Player.applySeekBarValue(progress);
                    mCurTime.setText(MP3Player.getTimeFormat(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is dragged; progress changes during the drag
                // only move the seek position and the current-time label.
                MP3Player.pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // If resuming fails after the drag, the bar is reset to 0.
                if (!MP3Player.resumePlayer()) {
                    setSeekBarProgress(0);
                }
            }
        });

        mPreBtn = findViewById(R.id.previous);
        mPlayBtn = findViewById(R.id.play);
        mNextBtn = findViewById(R.id.next);

        mPreBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        mCurTime = findViewById(R.id.curr_time);
        mEndTime = findViewById(R.id.end_time);
    }

    void updateMP3Layout() {

        // The texts come from the manager's playing series and track, not from mCurrentSeries;
        // that field only decides whether the labels are refreshed.
        if (mCurrentSeries != null) {

            mMP3Holder.seriesName.setText(MP3PlayerManager.getInstance().getPlayingSeries().title);
            mMP3Holder.trackName.setText(MP3PlayerManager.getInstance().getPlayingTrack().trackName);
            mMP3Holder.bookName.setText(MP3PlayerManager.getInstance().getPlayingTrack().bookName);

        }
    }

    public void setCurrentSeries(MP3SeriesItem series) {
        this.mCurrentSeries = series;
    }

    public MP3SeriesItem getCurrentSeries() {
        return this.mCurrentSeries;
    }

    @Override
    public void onClick(View view) {
        if (R.id.previous == view.getId()) {
            playPrevious();
        } else if (R.id.next == view.getId()) {
            playNext();
        } else if (R.id.play == view.getId()) {

            // The button's selected flag is flipped first, and the new value picks the action:
            // selected resumes, unselected pauses.
            view.setSelected(!view.isSelected());

            if (view.isSelected()) {
                resumePlayer();
            } else {
                pausePlayer();
            }
        }
    }

    /**
     * player animation,first from bottom to top(show)
     */
    void showPlayer() {

        Logger.d("mMP3Layout.getHeight(): " + mMP3Layout.getHeight());

        mMP3Layout.setVisibility(View.VISIBLE);
        // The bar starts x296 pixels below its resting place and slides up to translationY 0 over
        // 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mMP3Layout, "translationY", getResources().getDimensionPixelOffset(R.dimen.x296), 0);
        animator.setDuration(500);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The first-start notification waits until the slide-in animation has finished.
                onPlayFirstStart();
            }
        });

        animator.start();
    }

    public void setSeekBarMax(int max) {
        this.mMP3SeekBar.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        this.mMP3SeekBar.setProgress(progress);
    }

    public void startPlayer(List<MP3TracksItem> tracks, int startIdx, MP3SeriesItem seriesItem,
                            OnPlayStateListener listener) {

        // showPlayer makes the bar VISIBLE at once, so later calls see hasPlayerDisplayed() as
        // true and do not animate again.
        if (!hasPlayerDisplayed()) {
            showPlayer();
        }

        MP3PlayerManager.getInstance().setPlayingList(tracks);
        MP3PlayerManager.getInstance().setPlayingIdx(startIdx);
        MP3PlayerManager.getInstance().setPlayingSeries(seriesItem);

        // If another fragment was playing, it is sent onPlayStop and the play button is cleared
        // before the listener is replaced.
        if (mChildPlayListener != null) {
            onPlayStop();
        }

        setChildPlayListener(listener);

        // start is called only after the list, index and series have all been set on the manager.
        MP3PlayerManager.getInstance().start(this);
    }

    public void stopPlayer() {
        MP3PlayerManager.getInstance().stop();
    }

    public void resumePlayer() {
        // When resume() reports false, the call falls back to start(this) on the manager's current
        // playlist state.
        if (!MP3PlayerManager.getInstance().resume()) {
            MP3PlayerManager.getInstance().start(this);
        }
    }

    public void pausePlayer() {
        MP3PlayerManager.getInstance().pause();
    }

    void playNext() {
        // When next() returns false, only the tip toast is shown; the same pattern applies to
        // previous() below.
        if (!MP3PlayerManager.getInstance().next(this)) {
            Toast.makeText(this, R.string.play_next_tip, Toast.LENGTH_SHORT).show();
        } else {
            /**
             * play next track on a new one ,so call this method to rest icon to pause
             */
            onPlayStop();
        }
    }

    void playPrevious() {
        if (!MP3PlayerManager.getInstance().previous(this)) {
            Toast.makeText(this, R.string.play_previous_tip, Toast.LENGTH_SHORT).show();
        } else {
            /**
             * play previous track on a new one ,so call this method to rest icon to pause
             */
            onPlayStop();
        }
    }

    public boolean isPlaying() {
        return MP3PlayerManager.getInstance().isPlaying();
    }

    void setChildPlayListener(OnPlayStateListener mChildPlayListener) {
        this.mChildPlayListener = mChildPlayListener;
    }

    /**
     * This is reached from the end of showPlayer's animation, so it runs only on the first
     * playback after the bar appears.
     */
    @Override
    public void onPlayFirstStart() {
        mChildPlayListener.onPlayFirstStart();

        if (!mPlayBtn.isSelected()) {
            mPlayBtn.setSelected(true);
        }
    }

    @Override
    public void onPlayPrepared(int totalTime) {

        if (mChildPlayListener != null) {
            mChildPlayListener.onPlayPrepared(totalTime);
        }

        // The seek bar's maximum is the total time, so onPlayUpdate values and the positions sent
        // to applySeekBarValue use the same unit that getTimeFormat formats.
        setSeekBarMax(totalTime);

        mCurTime.setText(MP3Player.getTimeFormat(0));

        mEndTime.setText(MP3Player.getTimeFormat(totalTime));

        updateMP3Layout();

        if (!mPlayBtn.isSelected()) {
            mPlayBtn.setSelected(true);
        }
    }

    @Override
    public void onPlayUpdate(int time) {

        mChildPlayListener.onPlayUpdate(time);

        setSeekBarProgress(time);

        mCurTime.setText(MP3Player.getTimeFormat(time));
    }

    @Override
    public void onPlayPause() {
        mChildPlayListener.onPlayPause();

        if (mPlayBtn.isSelected()) {
            mPlayBtn.setSelected(false);
        }
    }

    @Override
    public void onPlayResume() {

        mChildPlayListener.onPlayResume();

        if (!mPlayBtn.isSelected()) {
            mPlayBtn.setSelected(true);
        }
    }

    @Override
    public void onPlayComplete() {

        // On completion the time label and bar return to 0 and the next track is tried; at the end
        // of the list next() fails and the tip toast appears.
        mChildPlayListener.onPlayComplete();

        if (mPlayBtn.isSelected()) {
            mPlayBtn.setSelected(false);
        }

        mCurTime.setText(MP3Player.getTimeFormat(0));

        setSeekBarProgress(0);

        playNext();
    }

    @Override
    public void onPlayStop() {
        mChildPlayListener.onPlayStop();

        if (mPlayBtn.isSelected()) {
            mPlayBtn.setSelected(false);
        }
    }

    public ViewPager getMP3Pager() {
        return this.mViewPager;
    }

    public boolean hasPlayerDisplayed() {
        return mMP3Layout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // On the tracks page, Back returns to the series page instead of closing the activity.
        if (COURSE_FRAGMENT_IDX == mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(MP3_FRAGMENT_IDX);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The manager is a shared singleton, so playback is stopped here to keep it from
        // continuing after this screen is gone.
        stopPlayer();
    }

    /**
     * Groups the three labels that updateMP3Layout fills from the playing series and track.
     */
    class MP3PlayerHolder {
        TextView bookName;
        TextView seriesName;
        TextView trackName;
    }
}
