/*
 * Shows the MP3 zone page: a looping banner of three built-in tracks and a list of series loaded
 * from the server. Tapping a series records it on the hosting MP3ZoneActivity, tells the reload
 * listener and moves the activity's pager to page 1. A banner's play button starts a one-track
 * playlist through the parent activity, with this fragment passed in as the player's state
 * listener. The player callbacks then use mPlayingBannerPos to decide which banner's play button
 * is shown as selected. The hosting activity has to be an MP3ZoneActivity, because
 * getParentActivity casts to it.
 */
package com.cyneza.geo.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.geo.MP3ZoneActivity;
import com.cyneza.geo.R;
import com.cyneza.geo.adapter.LoopAdapter;
import com.cyneza.geo.dao.MP3Dao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.model.MP3RecItem;
import com.cyneza.geo.model.MP3SeriesItem;
import com.cyneza.geo.model.MP3TracksItem;
import com.cyneza.geo.mp3.MP3Player;
import com.cyneza.geo.utils.Logger;
import com.cyneza.geo.views.LoopViewPager;
import com.cyneza.geo.views.RoundRectOutlineProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SeriesFragment extends BaseFragment implements MP3Player.OnPlayStateListener {
    private final String TAG = "SeriesFragment";
    ListView mSeriesList;
    SeriesAdapter mAdapter;
    List<MP3SeriesItem> mSeriesData = new ArrayList<>();
    private OnReloadListener mReloadListener;
    /**
     * Makes sure the bottom padding of the series list is added only once from setUserVisibleHint;
     * onPlayFirstStart sets it again without checking.
     */
    boolean hasRootPadding = false;
    LoopViewPager mBannerPagerWrapper;
    List<View> mBannerItems;
    LayoutInflater mInflater;
    List<String> mUrls = new ArrayList<>();
    List<MP3RecItem> mMP3AudioData = new ArrayList<>();
    BannerAdapter mBannerAdapter;
    /**
     * Real position of the banner whose track is loaded; -1 means none, and onPlayStop resets it
     * to -1.
     */
    int mPlayingBannerPos = -1;

    public static SeriesFragment getInstance() {
        return new SeriesFragment();
    }

    public interface OnReloadListener {
        void onReload(MP3SeriesItem item);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.mp3_zone));

        setHomeAsUpVisible(true);

        mSeriesList = (ListView) findViewById(R.id.course_list);
        mSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no reload listener, the current series is not set either, but the pager
                // still moves to page 1.
                if (null != mReloadListener) {
                    getParentActivity().setCurrentSeries(mSeriesData.get(position));
                    mReloadListener.onReload(mSeriesData.get(position));
                }

                getParentActivity().getMP3Pager().setCurrentItem(1);
            }
        });

        mInflater = LayoutInflater.from(getContext());

        mBannerPagerWrapper = (LoopViewPager) findViewById(R.id.banner_pager);
        prepareBannerItems();

        prepareSeriesData();
    }

    /**
     * The cast fails with a ClassCastException if the fragment is attached to another activity
     * type; it returns null before the fragment is attached.
     */
    MP3ZoneActivity getParentActivity() {
        return (MP3ZoneActivity) getActivity();
    }

    /**
     * Builds three banner items, one for each URL added above, and gives them all the same audio.
     * Their title is not set here, so playBannerMP3 passes on whatever MP3RecItem holds by
     * default.
     */
    void prepareBannerItems() {
        mUrls.add("https://cdn.example/banner/banner1.png");
        mUrls.add("https://cdn.example/banner/banner2.png");
        mUrls.add("https://cdn.example/banner/banner3.png");

        for (int i = 0; i < 3; ++i) {
            MP3RecItem item = new MP3RecItem();
            item.coverImage = mUrls.get(i);
            item.audio = "https://cdn.example/mp3/traveling_light.mp3";
            mMP3AudioData.add(item);
        }

        mBannerAdapter = new BannerAdapter(mMP3AudioData, R.layout.banner_item);
        mBannerPagerWrapper.setLrMargin(getResources().getDimensionPixelOffset(R.dimen.x109));
        mBannerPagerWrapper.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.x8));
        mBannerPagerWrapper.setAdapter(mBannerAdapter);
        mBannerPagerWrapper.enableScale();
        mBannerPagerWrapper.initCurrentItem(1);
        mBannerPagerWrapper.setOffscreenPageLimit(2);
    }

    /**
     * The new track goes in as a single-item list starting at index 0, with a series object that
     * carries only the banner's title.
     */
    void playBannerMP3(int position) {
        // Tapping the banner that is already loaded resumes it, so playback is not restarted.
        if (mPlayingBannerPos == position) {
            Logger.d("Continue to play!");
            getParentActivity().resumePlayer();

            return;
        }
        Logger.d("Start to play!");

        MP3TracksItem track = new MP3TracksItem();
        track.audio = mMP3AudioData.get(position).audio;
        track.trackName = mMP3AudioData.get(position).title;
        MP3SeriesItem series = new MP3SeriesItem();
        series.title = mMP3AudioData.get(position).title;
        List<MP3TracksItem> tracks = new ArrayList<>();
        tracks.add(track);
        getParentActivity().startPlayer(tracks, 0, series, this);
        // Set after startPlayer, whose stop of the previous listener resets it.
        mPlayingBannerPos = position;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The activity null check covers calls made before the fragment is attached. Padding is
        // added only when something is already playing.
        if (isVisibleToUser && getParentActivity() != null) {
            if (getParentActivity().isPlaying() && !hasRootPadding) {
                mSeriesList.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.x296));

                hasRootPadding = true;
            }
        }
    }

    @Override
    public void onPlayFirstStart() {
        mSeriesList.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.x296));
        hasRootPadding = true;
    }

    @Override
    public void onPlayPrepared(int duration) {
        // Only the pages currently attached to the ViewPager are checked. Each page's tag is read
        // as an Integer position, and only the page whose tag equals mPlayingBannerPos is marked
        // selected. notifyDataSetChanged then rebinds the pages so onBindView applies the same
        // rule.
        for (int idx = 0; idx < mBannerPagerWrapper.getViewPager().getChildCount(); ++idx) {
            View view = mBannerPagerWrapper.getViewPager().getChildAt(idx);
            Logger.d("mPlayingBannerPos: " + mPlayingBannerPos + " " + view.getTag());
            view.findViewById(R.id.banner_play).setSelected(mPlayingBannerPos == (Integer)view.getTag());
        }

        mBannerPagerWrapper.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPlayPause() {
        setPlayingBannerState(false);
    }

    @Override
    public void onPlayResume() {
        setPlayingBannerState(true);
    }

    @Override
    public void onPlayComplete() {
        setPlayingBannerState(false);
    }

    @Override
    public void onPlayStop() {
        setPlayingBannerState(false);
        mPlayingBannerPos = -1;
    }

    /**
     * Only the attached page whose tag matches mPlayingBannerPos changes; with mPlayingBannerPos
     * at -1, no tag matches and nothing changes.
     */
    private void setPlayingBannerState(boolean enable) {
        for (int idx = 0; idx < mBannerPagerWrapper.getViewPager().getChildCount(); ++idx) {
            View view = mBannerPagerWrapper.getViewPager().getChildAt(idx);
            if (mPlayingBannerPos == (Integer)view.getTag()) {
                view.findViewById(R.id.banner_play).setSelected(enable);
            }
        }
    }

    class BannerAdapter extends LoopAdapter<MP3RecItem> {
        public BannerAdapter(List<MP3RecItem> data, int layoutId) {
            super(data, layoutId);
        }

        @Override
        protected void onBindView(LoopAdapter.ViewHolder holder, final MP3RecItem data, final int realPosition) {
            // A page is shown as playing only if it holds the loaded track and the player reports
            // that it is playing, so a page bound again after a pause shows as not playing.
            if (mPlayingBannerPos == realPosition && MP3Player.isPlaying()) {
                holder.itemView.findViewById(R.id.banner_play).setSelected(true);
            } else {
                holder.itemView.findViewById(R.id.banner_play).setSelected(false);
            }

            holder.itemView.findViewById(R.id.banner_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is flipped first and the new state decides the action.
                    // Selected calls playBannerMP3, which resumes if this banner is already
                    // loaded; unselected pauses the player.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        playBannerMP3(realPosition);
                    } else {
                        MP3Player.pausePlayer();
                    }
                }
            });

            ImageView imageView = holder.itemView.findViewById(R.id.item_view);
            // The cover is clipped to a rounded-rectangle outline built from three dimension
            // resources.
            imageView.setOutlineProvider(new RoundRectOutlineProvider(
                    getResources().getDimensionPixelOffset(R.dimen.x540),
                    getResources().getDimensionPixelOffset(R.dimen.x347),
                    getResources().getDimensionPixelOffset(R.dimen.x4)));
            imageView.setClipToOutline(true);
            setImgVDrawable(mMP3AudioData.get(realPosition).coverImage, imageView);
        }
    }

    void setImgVDrawable(String url, ImageView imageView) {
        // Picasso loads the image in the background and sets it on the view when it arrives.
        Picasso.get().load(url).into(imageView);
    }

    void prepareSeriesData() {
        // The adapter is created just after this request is sent, so the list starts empty. When
        // the response arrives, the field is replaced with the parsed list and the adapter is told
        // to refresh.
        MP3Dao.getMP3Series(null, new ResponseListener(getContext()) {
            @Override
            public void onSuccess(int statusCode, JsonObject jsonObject) throws IOException, JSONException {
                super.onSuccess(statusCode, jsonObject);
                if (null != jsonObject) {
                    JsonArray series = jsonObject.getAsJsonArray("data");

                    // If there is no "data" array, the method returns early and the list stays as
                    // it was.
                    if (series == null) return;
                    Log.d(TAG, "Series size: " + series.size());

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<MP3SeriesItem>>() {
                    }.getType();

                    final List<MP3SeriesItem> items = gson.fromJson(series, listType);
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            mSeriesData = items;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        mAdapter = new SeriesAdapter();
        mSeriesList.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter keeps no list of its own; it reads mSeriesData on every call, so replacing that
     * field and calling notifyDataSetChanged is enough to show new data.
     */
    class SeriesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSeriesData.size();
        }

        @Override
        public Object getItem(int position) {
            return mSeriesData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.course_list_item, null);
                holder = new ViewHolder();
                holder.courseThumb = convertView.findViewById(R.id.course_thumb);
                holder.courseName = convertView.findViewById(R.id.course_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows with no thumbnail URL skip the image load.
            if (mSeriesData.get(position).url != null) {
                setImgVDrawable(mSeriesData.get(position).url, holder.courseThumb);
            }

            holder.courseName.setText(mSeriesData.get(position).title);

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView courseThumb;
        TextView courseName;
    }

    /**
     * Without a listener, taps on a series only switch the pager and do not set the current
     * series.
     */
    public void setOnReloadListener(OnReloadListener listener) {
        mReloadListener = listener;
    }

    @Override
    protected int getContentView() {
        return R.layout.mp3_frag_layout;
    }

    @Override
    public void onPlayUpdate(int timeMs) {

    }
}
