/*
 * Shows the audio tracks of one book in the current series, offers a dropdown grid of that series'
 * books, and drives playback through the parent activity. initView calls initData, which fetches
 * the series' books and settles mCurrBookId. getTracksByBookId then fetches that book's tracks and
 * swaps mMP3Datas on the UI thread. Row taps start, resume or pause the player. The player's
 * callbacks come back to this fragment and flip the play icon of the matching visible row.
 * mCurrBookId, mMP3Datas and mBooks are shared by both adapters, and the playing book and index
 * live in the MP3PlayerManager singleton.
 */
package com.cyneza.geo.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyneza.geo.MP3ZoneActivity;
import com.cyneza.geo.R;
import com.cyneza.geo.dao.MP3Dao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.model.BookItem;
import com.cyneza.geo.model.MP3SeriesItem;
import com.cyneza.geo.model.MP3TracksItem;
import com.cyneza.geo.mp3.MP3Player;
import com.cyneza.geo.mp3.MP3PlayerManager;
import com.cyneza.geo.utils.Logger;
import com.cyneza.geo.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment passes itself to startPlayer as the play-state listener, so the player callbacks
 * below arrive here.
 */
public class TracksFragment extends BaseFragment implements MP3Player.OnPlayStateListener {
    private final String TAG = "TracksFragment";
    private ListView mTracksList;
    /**
     * Replaced wholesale, not edited, when a track fetch completes; its indexes are the ones
     * handed to startPlayer and compared with getPlayingIdx.
     */
    private List<MP3TracksItem> mMP3Datas = new ArrayList<>();
    /**
     * Overwritten by the Gson result of the book request; FilterAdapter reads it on every call.
     */
    private List<BookItem> mBooks = new ArrayList<BookItem>();
    TracksAdapter mTracksAdapter;
    /**
     * Null until reload or the first book response sets it; later changed by a popup selection,
     * which also saves it per series in PrefUtils.
     */
    String mCurrBookId;
    private FilterPopup mFilterPopup;
    /**
     * The last tapped track, compared with equals to choose between starting a track and toggling
     * the current one.
     */
    private MP3TracksItem currentItem;
    /**
     * Keeps the visibility hook from applying the bottom padding more than once.
     */
    boolean hasRootPadding = false;

    public static TracksFragment getInstance() {
        return new TracksFragment();
    }

    /**
     * When the page becomes visible while something is playing, the list gets the same bottom
     * padding that onPlayFirstStart applies.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getParentActivity() != null) {
            if (getParentActivity().isPlaying() && !hasRootPadding) {
                mTracksList.setPadding(0,0,0,getResources().getDimensionPixelOffset(R.dimen.x296));
                hasRootPadding = true;
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getParentActivity().getCurrentSeries() != null) {
            setToolbarTitle(getParentActivity().getCurrentSeries().title);
        }
        setHomeAsUpVisible(true);
        setBarSpinnerDisplay(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getFilterPopup().isShowing()) {
                    getBarSpinner().setSelected(true);
                }
                // Offset example: with popupWidth 700, anchor width 200 and spinner width 100, x
                // is -(700-200-100)/2 = -200, so the popup shifts 200px left; y -20 raises it
                // 20px.
                getFilterPopup().showAsDropDown(v, -(getFilterPopup().popupWidth - v.getWidth() - getBarSpinner().getWidth()) / 2, -20);
            }
        });
        mTracksList = (ListView) findViewById(R.id.chapter_list);
        mTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                View itemPlay = view.findViewById(R.id.item_play);
                // The icon is toggled before branching, so the else-if and else below read the
                // state after the tap.
                itemPlay.setSelected(!itemPlay.isSelected());
                Log.d("response", mCurrBookId);
                // A different track starts fresh from this position; the same track now selected
                // resumes or restarts; the same track deselected pauses.
                if (!mMP3Datas.get(position).equals(currentItem)) {
                    currentItem = mMP3Datas.get(position);
                    MP3PlayerManager.getInstance().setPlayingBookId(mCurrBookId);
                    playListMP3(position, false);
                } else if (itemPlay.isSelected()) {
                    MP3PlayerManager.getInstance().setPlayingBookId(mCurrBookId);
                    playListMP3(position, true);
                } else {
                    getParentActivity().pausePlayer();
                }
            }
        });
        initData();
    }

    /**
     * Does nothing before initView has set up the list. The item is used only for the saved book
     * lookup and the title; initData still reads the activity's current series.
     */
    public void reload(MP3SeriesItem item){
        if (mTracksList != null && item != null) {
            mCurrBookId = PrefUtils.getBookIdBySeriesId(item.seriesId);
            Log.d(TAG, "Selected BookId: " + mCurrBookId);
            setToolbarTitle(item.title);
            initData();
        }
    }

    void resetData() {
        mMP3Datas.clear();
        mBooks.clear();
    }

    /**
     * Returns early without a current series. Otherwise it clears both lists, sends the book
     * request, and installs a fresh empty adapter before the response arrives. Unlike the track
     * list, the book list is assigned directly inside the callback.
     */
    void initData() {
        if (getParentActivity().getCurrentSeries() == null) {
            return;
        }
        resetData();

        MP3Dao.getMP3BookListBySeriesId("seriesid=" + getParentActivity().getCurrentSeries().seriesId,
                null, new ResponseListener(getContext()) {
                    @Override
                    public void onSuccess(int statusCode, JsonObject response) throws IOException, JSONException {
                        super.onSuccess(statusCode, response);
                        if (response != null) {
                            JsonArray array = response.getAsJsonArray("data");
                            if(array == null) return;
                            Log.d(TAG, "Books size: " + array.size());
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<BookItem>>() {
                            }.getType();
                            mBooks = gson.fromJson(array, listType);
                            if (mBooks != null && mBooks.size() > 0) {
                                // Keeps a book id already chosen by reload or the popup, and falls
                                // back to the first book only when none is set.
                                mCurrBookId = mCurrBookId == null ? mBooks.get(0).bookId : mCurrBookId;
                                getTracksByBookId(mCurrBookId);
                            }
                        }
                    }
                });
        // The adapter reads the mMP3Datas field on each call, so the later swap shows once
        // notifyDataSetChanged runs.
        mTracksAdapter = new TracksAdapter();
        mTracksList.setAdapter(mTracksAdapter);
    }

    /**
     * A null id sends no request; the query carries both the series id and the book id.
     */
    void getTracksByBookId(String bookId) {
        if (bookId == null)
            return;
        MP3Dao.getMP3TracksListByBookId("seriesid=" + getParentActivity().getCurrentSeries().seriesId + "&bookid=" + bookId,
                null, new ResponseListener(getContext()) {
                    @Override
                    public void onSuccess(int statusCode, JsonObject response) throws IOException, JSONException {
                        super.onSuccess(statusCode, response);
                        if (response != null) {
                            JsonArray array = response.getAsJsonArray("data");
                            if(array==null) return;
                            Log.d(TAG, "Books size: " + array.size());
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<MP3TracksItem>>() {
                            }.getType();

                            final List<MP3TracksItem> tracks = gson.fromJson(array, listType);
                            // The response may come off the main thread, so the list swap and the
                            // adapter refresh are posted to the UI together.
                            notifyUIUpdate(new Runnable() {
                                @Override
                                public void run() {
                                    mMP3Datas = tracks;
                                    mTracksAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
    }

    MP3ZoneActivity getParentActivity() {
        return (MP3ZoneActivity) getActivity();
    }

    /**
     * Created lazily once. Dismissing it clears the spinner's selected state, which the spinner
     * click sets.
     */
    FilterPopup getFilterPopup() {
        if (mFilterPopup == null) {
            mFilterPopup = new FilterPopup();
            mFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getBarSpinner().setSelected(false);
                }
            });
        }
        return mFilterPopup;
    }


    @Override
    protected int getContentView() {
        return R.layout.course_frag_layout;
    }

    /**
     * Rows exist only after a track fetch, which needs a non-null mCurrBookId, so getView can
     * dereference it.
     */
    class TracksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMP3Datas.size();
        }

        @Override
        public Object getItem(int i) {
            return mMP3Datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TracksFragment.this.getContext()).inflate(R.layout.chapter_item, null);
                viewHolder = new ViewHolder();
                viewHolder.seriesName = convertView.findViewById(R.id.course_name);
                viewHolder.bookName = convertView.findViewById(R.id.book_name);
                viewHolder.trackName = convertView.findViewById(R.id.chapter_name);
                viewHolder.itemPlay = convertView.findViewById(R.id.item_play);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.seriesName.setText(getParentActivity().getCurrentSeries().title);
            viewHolder.bookName.setText(mMP3Datas.get(position).bookName);
            viewHolder.trackName.setText(mMP3Datas.get(position).trackName);
            // Series are compared by reference here, while setPlayState compares their seriesId
            // strings.
            boolean isSameSeries = MP3PlayerManager.getInstance().getPlayingSeries() == getParentActivity().getCurrentSeries();
            // The code treats a playing index of -1 as nothing playing.
            boolean isSameBook = MP3PlayerManager.getInstance().getPlayingIdx() != -1 && (mCurrBookId.equals(MP3PlayerManager.getInstance().getPlayingBookId()));
            // Example: if the manager is playing index 3 of this series and book, row 3 mirrors
            // isPlaying and every other row shows unselected.
            if (isSameSeries && isSameBook && MP3PlayerManager.getInstance().getPlayingIdx() == position) {
                viewHolder.itemPlay.setSelected(getParentActivity().isPlaying());
            } else {
                viewHolder.itemPlay.setSelected(false);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView seriesName;
        TextView bookName;
        TextView trackName;
        ImageView itemPlay;
    }

    /**
     * Highlights the row whose book id matches mCurrBookId, or row 0 when no id is set yet.
     */
    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBooks.size();
        }

        @Override
        public Object getItem(int position) {
            return mBooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        int selection = -1;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FilterViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TracksFragment.this.getContext()).inflate(R.layout.filter_item, null);
                viewHolder = new FilterViewHolder();
                viewHolder.filterTxt = convertView.findViewById(R.id.filter_txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FilterViewHolder) convertView.getTag();
            }
            viewHolder.filterTxt.setText(mBooks.get(position).bookName);
            // The tag carries the book id that setFilterSelected reads back.
            viewHolder.filterTxt.setTag(mBooks.get(position).bookId);
            if (TracksFragment.this.mCurrBookId != null && TracksFragment.this.mCurrBookId.equals(mBooks.get(position).bookId)) {
                viewHolder.filterTxt.setSelected(true);
            } else if (TracksFragment.this.mCurrBookId == null && position == 0) {
                viewHolder.filterTxt.setSelected(true);
            } else {
                viewHolder.filterTxt.setSelected(false);
            }
            return convertView;
        }

        public void setSelection(int position) {
            selection = position;
        }
    }

    class FilterViewHolder {
        TextView filterTxt;
    }

    /**
     * Outside touch plus focusable lets a tap outside close it; PopupWindow on older platform
     * versions needs a background drawable for that, hence the transparent one.
     */
    class FilterPopup extends PopupWindow {
        /**
         * Field initializers run before the constructor body, so setWidth sees this value; the
         * spinner click also uses it for the x offset.
         */
        int popupWidth = getResources().getDimensionPixelOffset(R.dimen.x716);
        GridView filterList;
        View popupLayout;

        public FilterPopup() {
            setHeight(getResources().getDimensionPixelOffset(R.dimen.x228));
            setWidth(popupWidth);
            setOutsideTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupLayout = LayoutInflater.from(TracksFragment.this.getContext()).inflate(R.layout.filter_popup_layout, null, false);
            // filterList must be looked up before initData can attach the adapter to it.
            initViews();
            setContentView(popupLayout);
            initData();
        }

        void initViews() {
            filterList = popupLayout.findViewById(R.id.filters);
            filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    setFilterSelected(view);
                }
            });
        }

        /**
         * Tapping the already highlighted book does nothing. Otherwise it moves the highlight,
         * stores the book for this series, fetches its tracks and closes the popup.
         */
        void setFilterSelected(View view) {
            View filterTxt = view.findViewById(R.id.filter_txt);
            if (filterTxt.isSelected()) {
                return;
            }
            resetFilters();
            filterTxt.setSelected(true);
            mCurrBookId = (String) filterTxt.getTag();
            PrefUtils.saveBookIdBySeriesId(getParentActivity().getCurrentSeries().seriesId,
                    mCurrBookId);
            getTracksByBookId(mCurrBookId);
            getFilterPopup().dismiss();
        }

        /**
         * Only visible grid children are cleared; recycled rows are redrawn by
         * FilterAdapter.getView, which checks mCurrBookId.
         */
        void resetFilters() {
            for (int i = 0; i < filterList.getChildCount(); i++) {
                View view = filterList.getChildAt(i);
                View filterTxt = view.findViewById(R.id.filter_txt);
                filterTxt.setSelected(false);
            }
        }

        /**
         * The popup's own initData, not the fragment's; the adapter reads mBooks at call time.
         */
        void initData() {
            filterList.setAdapter(new FilterAdapter());
        }
    }

    /**
     * Resumes only when the manager's index equals seq and isContinue is true. Otherwise the whole
     * list is passed to startPlayer from seq. Example: player at 2 and row 2 tapped again while
     * selected gives a resume; a first tap on a newly chosen row starts afresh even when the index
     * matches.
     */
    void playListMP3(int seq, boolean isContinue) {
        if (MP3PlayerManager.getInstance().getPlayingIdx() == seq && isContinue) {
            Logger.d("Continue to play!");
            getParentActivity().resumePlayer();
        } else {
            Logger.d("Start to play!" + seq);
            getParentActivity().startPlayer(mMP3Datas, seq, getParentActivity().getCurrentSeries(), this);
        }
    }

    /**
     * Same bottom padding as applied in setUserVisibleHint when a page becomes visible during
     * playback.
     */
    @Override
    public void onPlayFirstStart() {
        mTracksList.setPadding(0,0,0,getResources().getDimensionPixelOffset(R.dimen.x296));
    }

    @Override
    public void onPlayPrepared(int duration) {
        setPlayState(true, MP3PlayerManager.getInstance().getPlayingIdx());
    }

    /**
     * Progress updates are not reflected in the list.
     */
    @Override
    public void onPlayUpdate(int currentDuration) {

    }

    @Override
    public void onPlayPause() {
        Log.d(TAG, "onPlayPause: " + MP3PlayerManager.getInstance().getPlayingIdx());
        setPlayState(false, MP3PlayerManager.getInstance().getPlayingIdx());
    }

    @Override
    public void onPlayResume() {
        Log.d(TAG, "onPlayResume: " + MP3PlayerManager.getInstance().getPlayingIdx());
        setPlayState(true, MP3PlayerManager.getInstance().getPlayingIdx());
    }

    @Override
    public void onPlayComplete() {
        Log.d(TAG, "onPlayComplete: " + MP3PlayerManager.getInstance().getPlayingIdx());
        setPlayState(false, MP3PlayerManager.getInstance().getPlayingIdx());
    }

    /**
     * Reads getLastPlayingIdx rather than getPlayingIdx to pick the row to clear.
     */
    @Override
    public void onPlayStop() {
        Log.d(TAG, "onPlayStop: " + MP3PlayerManager.getInstance().getLastPlayingIdx());
        setPlayState(false, MP3PlayerManager.getInstance().getLastPlayingIdx());
    }

    /**
     * Acts only when this fragment shows the playing book and series. The adapter index becomes a
     * child index by subtracting the first visible position. Example: track 7 with row 5 first
     * visible gives child 2; track 3 gives -2, getChildAt returns null and nothing changes. The
     * icon is changed only when it differs from isPlaying.
     */
    void setPlayState(boolean isPlaying, int trackIdx) {
        if (mCurrBookId != null && mCurrBookId.equals(MP3PlayerManager.getInstance().getPlayingBookId())
                && getParentActivity().getCurrentSeries().seriesId.equals(MP3PlayerManager.getInstance().getPlayingSeries().seriesId)) {
            int pos = trackIdx - mTracksList.getFirstVisiblePosition();
            // the track's row is not on screen
            if (mTracksList.getChildAt(pos) == null)
                return;
            View view = mTracksList.getChildAt(pos).findViewById(R.id.item_play);
            if (isPlaying && !view.isSelected()) {
                view.setSelected(true);
            } else if (!isPlaying && view.isSelected()) {
                view.setSelected(false);
            }
        }
    }
}
