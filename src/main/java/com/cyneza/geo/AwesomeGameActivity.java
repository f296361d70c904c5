/*
 * Shows a grid of lessons fetched from the server, either for every series or for one picked
 * series, and opens a tapped lesson's URL in WebViewActivity. onCreate builds the toolbar, then
 * the picker dialog and grid, then the data and adapter, in that order. Each request's reply is
 * parsed from its "data" array into a LessonItem list and handed to notifyUIUpdate. It is applied
 * only if mSelectedSeriesIdx still points at the series that was asked for. Index 0 means all
 * series, and index n means entry n-1 of mSeriesData.
 */
package com.cyneza.geo;

import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyneza.geo.adapter.DataAdapter;
import com.cyneza.geo.dao.MP3Dao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.model.LessonItem;
import com.cyneza.geo.model.LessonTypeItem;
import com.cyneza.geo.presenter.EasyEngDialogUI;
import com.cyneza.geo.utils.GEOCount;
import com.cyneza.geo.utils.Logger;
import com.cyneza.geo.utils.PrefUtils;
import com.cyneza.geo.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AwesomeGameActivity extends BaseActivity {
    private final String TAG = AwesomeGameActivity.class.getSimpleName();
    ImageView mBarMenu;
    GridView mEasyList;
    EasyEngDialogUI mEasyEngDialogUI;
    /**
     * Each accepted reply replaces this list whole; grid cells and taps index into it by position.
     */
    List<LessonItem> mEasyLessons;
    DataAdapter mEasyAdapter;
    /**
     * Holds two entries built in initData; picker index n maps to entry n-1.
     */
    List<LessonTypeItem> mSeriesData;
    /**
     * Built once by the outline provider and then shared by every thumb, so all thumbs get the
     * same rounded rect whatever their actual size.
     */
    Rect mThumbRect;
    /**
     * Set from preferences in initData and by the picker listener; reply runnables compare against
     * it to drop replies for an older choice.
     */
    int mSelectedSeriesIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initToolbar, which looks up toolbar views inside this layout.
        setContentViewWithTBar(R.layout.awesome_game_layout);
        initToolbar();
        initViews();
        // Comes after initViews because it sets the adapter on mEasyList, which initViews looks
        // up.
        initData();
    }

    @Override
    void initToolbar() {
        super.initToolbar();
        setToolbarTitle(getString(R.string.awesome_game_title));
        setHomeAsUpVisible(true);
    }

    void initViews() {
        mBarMenu = findViewById(R.id.toolbar_right2);
        // The toolbar's right-hand button is shown here and opens the series picker.
        mBarMenu.setVisibility(View.VISIBLE);
        initDialogUI();

        mBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyEngDialogUI.setAdapter(mSeriesData);
                mEasyEngDialogUI.showDialog();
            }
        });

        // Replaces the decor view's UI flags with only the light status bar flag, so status bar
        // icons draw dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mEasyList = findViewById(R.id.awesome_game_list);
    }

    void initDialogUI() {
        // Both the dialog and the saved selection use the type AWESOME_GAME, so they refer to the
        // same picker.
        mEasyEngDialogUI = new EasyEngDialogUI(this, PrefUtils.AWESOME_GAME);
        mEasyEngDialogUI.setDJJoeDialog(Gravity.RIGHT);
        mEasyEngDialogUI.setOnDrawerEventListener(new EasyEngDialogUI.OnDrawerEventListener() {
            @Override
            public void onDrawerEvent(int eventId) {
                Log.d(TAG, "onDrawerEvent" + eventId);
                // Stored before loading so that replies to earlier choices fail their checks and
                // are dropped.
                mSelectedSeriesIdx = eventId;
                // Index 0 is "all"; the series list starts at index 1
                if (mSelectedSeriesIdx != 0) {
                    // For example, eventId 2 reads mSeriesData.get(1), whose cid is "k", and
                    // requests "channel=k&page=1&size=10".
                    loadLessonsById(mSeriesData.get(eventId - 1).cid);
                } else {
                    loadAllLessons();
                }
            }
        });

    }

    void initData() {
        // Must be 0, 1 or 2, since values above 0 index mSeriesData at one less.
        mSelectedSeriesIdx = PrefUtils.getEasyEnglishSelIdx(PrefUtils.AWESOME_GAME);
        LessonTypeItem lessonTypeEasyEnglish = new LessonTypeItem();
        lessonTypeEasyEnglish.cid = "c";
        lessonTypeEasyEnglish.cname = "Easy English";
        LessonTypeItem lessonTypeParentChild = new LessonTypeItem();
        lessonTypeParentChild.cid = "k";
        lessonTypeParentChild.cname = "亲子共读";
        mSeriesData = new ArrayList<>();
        mSeriesData.add(lessonTypeEasyEnglish);
        // This add order fixes the mapping: index 1 loads cid "c" and index 2 loads cid "k".
        mSeriesData.add(lessonTypeParentChild);
        // Loading starts before the adapter exists; a reply reaches mEasyLessons and the adapter
        // only through notifyUIUpdate, which runs after onCreate has built them.
        if (mSelectedSeriesIdx == 0) {
            loadAllLessons();
        } else {
            loadLessonsById(mSeriesData.get(mSelectedSeriesIdx - 1).cid);
        }
        // mEasyLessons is still null here; the reply fills it on the UI thread.
        mEasyAdapter = new DataAdapter(this, mEasyLessons);
        mEasyAdapter.setOnAdapterViewCreator(new DataAdapter.OnAdapterViewCreator() {
            @Override
            public View doCreateView(int i, View view) {
                // The cell's ViewHolder is kept in its tag, so a recycled view skips the child
                // lookups.
                ViewHolder viewHolder;
                if (view == null) {
                    view = LayoutInflater.from(AwesomeGameActivity.this).inflate(R.layout.easy_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.easyName = view.findViewById(R.id.easy_name);
                    viewHolder.easyThumb = view.findViewById(R.id.easy_thumb);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.easyName.setText(mEasyLessons.get(i).className);
                // The shared outline and clipping make each drawn thumbnail show through the
                // rounded rect.
                viewHolder.easyThumb.setOutlineProvider(mOutlineProvider);
                viewHolder.easyThumb.setClipToOutline(true);
                // A lesson without a cover clears the thumb, so a recycled cell does not keep the
                // previous lesson's image.
                if (!TextUtils.isEmpty(mEasyLessons.get(i).coverImage))
                    Utils.setImgVDrawable(mEasyLessons.get(i).coverImage, viewHolder.easyThumb);
                else
                    Glide.with(AwesomeGameActivity.this).clear(viewHolder.easyThumb);
                return view;
            }
        });
        mEasyList.setAdapter(mEasyAdapter);
        mEasyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mEasyLessons, the same list last given to the adapter.
                Intent intent = new Intent(AwesomeGameActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_title", mEasyLessons.get(i).className);
                intent.putExtra("web_view_url", mEasyLessons.get(i).url);
                startActivity(intent);
                // Counts the tap under event key "D20" after the web view is started.
                GEOCount.getInstance().count("D20", AwesomeGameActivity.this);

            }
        });

    }

    /**
     * On its first call it sizes the rect from dimens x312 by x206 and logs that view's real size;
     * every call then sets a rounded rect with radius x4.
     */
    ViewOutlineProvider mOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            if (mThumbRect == null) {
                mThumbRect = new Rect(0, 0, view.getResources().getDimensionPixelOffset(R.dimen.x312), view.getResources().getDimensionPixelOffset(R.dimen.x206));
                Logger.d("width: " + view.getWidth() + " height: " + view.getHeight());
            }
            outline.setRoundRect(mThumbRect, view.getResources().getDimensionPixelOffset(R.dimen.x4));

        }
    };

    void loadAllLessons() {
        // An empty query string asks for lessons across all series.
        MP3Dao.getAwesomeGame("", new ResponseListener(this) {
            @Override
            public void onSuccess(int responseCode, JsonObject jo) throws IOException, JSONException {
                super.onSuccess(responseCode, jo);
                // A null object or a missing "data" array leaves the current list unchanged.
                if (jo != null) {
                    JsonArray data = jo.getAsJsonArray("data");
                    Log.d(TAG, "Request success " + jo.toString());
                    if (data == null)
                        return;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LessonItem>>(){}.getType();
                    // The field read by the grid and its clicks is replaced on the UI thread,
                    // together with the adapter's list.
                    final List<LessonItem> lessons = gson.fromJson(data, type);
                    Log.d(TAG, "EasyEnglish data size: " + lessons.size());
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            // A reply to a choice the user has since changed is dropped.
                            if (mSelectedSeriesIdx != 0) return;
                            mEasyLessons = lessons;
                            mEasyAdapter.notifyDataSetChanged(mEasyLessons);
                            Log.d(TAG, "Data change: " + mEasyAdapter.getCount());
                        }
                    });
                }
            }
        });
    }

    void loadLessonsById(String idx) {
        // The request asks only for page 1 with size 10 of the given channel, e.g.
        // "channel=c&page=1&size=10".
        MP3Dao.getAwesomeGame("channel=" + idx + "&page=1&size=10", new ResponseListener(this) {
            @Override
            public void onSuccess(int responseCode, JsonObject jo) throws IOException, JSONException {
                super.onSuccess(responseCode, jo);
                if (jo != null) {
                    JsonArray data = jo.getAsJsonArray("data");
                    Log.d(TAG, "Request success " + jo.toString());
                    if (data == null)
                        return;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LessonItem>>() {}.getType();
                    final List<LessonItem> lessons = gson.fromJson(data, type);
                    Log.d(TAG, "EasyEnglish data size: " + lessons.size());
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is dropped if the user has since picked "all" or a series
                            // whose cid differs from the requested one.
                            if (mSelectedSeriesIdx == 0
                                    || !mSeriesData.get(mSelectedSeriesIdx - 1).cid.equals(idx)) return;
                            mEasyLessons = lessons;
                            mEasyAdapter.notifyDataSetChanged(mEasyLessons);
                            Log.d(TAG, "Data change: " + mEasyAdapter.getCount());
                        }
                    });
                }
            }
        });
    }

    /**
     * Caches a cell's two child views so binding can reuse them.
     */
    class ViewHolder {
        ImageView easyThumb;
        TextView easyName;
    }

}
