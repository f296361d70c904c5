/*
 * Shows a grid of lesson cards for one lesson area and lets the user switch between all lessons
 * and a single category picked from a drawer dialog. initData restores the saved choice, loads
 * every lesson at once for choice 0, and otherwise waits for the category list before asking for
 * that category's lessons. Each lesson reply is parsed with Gson and applied through
 * notifyUIUpdate only if the choice still matches, so overlapping requests end on the latest
 * choice. Tapping a card opens its url in WebViewActivity and counts the open. The type, title,
 * count code and request hooks at the end are the only area-specific parts.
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
import java.util.List;

import org.json.JSONException;

public class EasyEnglishActivity extends BaseActivity {

    private final String TAG = "EasyEnglishActivity";
    GridView mEasyList;
    DataAdapter mEasyAdapter;
    /**
     * Lessons the grid shows; null until the first lesson reply, then replaced as a whole list,
     * never edited in place.
     */
    List<LessonItem> mEasyLessons;
    /**
     * Categories parsed from the categories reply, null until it arrives; a nonzero
     * mSelectedSeriesIdx n reads element n - 1.
     */
    List<LessonTypeItem> mSeriesData;
    ImageView mBarMenu;
    EasyEngDialogUI mEasyEngDialogUI;

    // 0 means all lessons; otherwise the 1-based index into mSeriesData
    int mSelectedSeriesIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTBar(R.layout.easy_english_layout);
        initToolbar();
        // initViews must run before initData, which sets the adapter on the grid that initViews
        // looks up.
        initViews();
        initData();
    }

    @Override
    void initToolbar() {
        super.initToolbar();
        setToolbarTitle(getString(getTitleId()));
        setHomeAsUpVisible(true);
    }

    void initViews(){
        mBarMenu = findViewById(R.id.toolbar_right2);
        mBarMenu.setVisibility(View.VISIBLE);
        initDialogUI();
        mBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category list is handed over on each open rather than once, because it can
                // arrive after initViews; before that reply it is still null.
                mEasyEngDialogUI.setAdapter(mSeriesData);
                mEasyEngDialogUI.showDialog();
            }
        });

        // Sets the whole system UI flag word to the light status bar flag alone, so status bar
        // icons draw dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mEasyList = findViewById(R.id.easy_list);
    }

    void initDialogUI() {
        mEasyEngDialogUI = new EasyEngDialogUI(this, getType());
        mEasyEngDialogUI.setDJJoeDialog(Gravity.RIGHT);
        mEasyEngDialogUI.setOnDrawerEventListener(new EasyEngDialogUI.OnDrawerEventListener() {
            @Override
            public void onDrawerEvent(int id) {
                Log.d(TAG, "onDrawerEvent" + id);
                // The index is stored before the request starts, which is what lets the loaders
                // drop stale replies; for example id 2 loads the cid of mSeriesData.get(1).
                mSelectedSeriesIdx = id;
                if (mSelectedSeriesIdx != 0) {
                    loadLessonsById(mSeriesData.get(id -1).cid);
                } else {
                    loadAllLessons();
                }
            }
        });
    }

    void initData() {
        mSelectedSeriesIdx = PrefUtils.getEasyEnglishSelIdx(getType());
        // All lessons need no category list, so they load at once; a saved category must wait for
        // the list below to map its index to a cid.
        if (mSelectedSeriesIdx == 0) {
            loadAllLessons();
        }
        requestCategories(new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject response) throws IOException, JSONException {
                super.onSuccess(code, response);
                if (response != null) {
                    JsonArray array = response.getAsJsonArray("data");
                    Log.d(TAG, "Request success " + response.toString());
                    // A reply without a data array leaves mSeriesData unset, so a saved category
                    // is never loaded.
                    if (array == null)return;
                    Gson gson = new Gson();
                    // The TypeToken carries the full List<LessonTypeItem> type, which a plain
                    // class literal would lose to erasure.
                    Type type = new TypeToken<List<LessonTypeItem>>() {}.getType();
                    mSeriesData = gson.fromJson(array, type);
                    if (mSelectedSeriesIdx != 0) {
                        // For a saved index of 3 this loads the cid of mSeriesData.get(2).
                        loadLessonsById(mSeriesData.get(mSelectedSeriesIdx - 1).cid);
                    }
                }
            }
        });
        // The adapter starts with mEasyLessons, still null here; the loaders later pass it each
        // new list.
        mEasyAdapter = new DataAdapter(this, mEasyLessons);
        mEasyAdapter.setOnAdapterViewCreator(new DataAdapter.OnAdapterViewCreator() {
            @Override
            public View doCreateView(int position, View v) {
                // Inflates easy_item only when no recycled view is given and caches its two
                // children in the view's tag, so a reused view skips findViewById.
                ViewHolder easyViewHolder;
                if (v == null) {
                    v = LayoutInflater.from(EasyEnglishActivity.this).inflate(R.layout.easy_item, null);
                    easyViewHolder = new ViewHolder();
                    easyViewHolder.easyName = v.findViewById(R.id.easy_name);
                    easyViewHolder.easyThumb = v.findViewById(R.id.easy_thumb);
                    v.setTag(easyViewHolder);
                } else {
                    easyViewHolder = (ViewHolder) v.getTag();
                }
                easyViewHolder.easyName.setText(mEasyLessons.get(position).className);
                easyViewHolder.easyThumb.setOutlineProvider(mOutlineProvider);
                easyViewHolder.easyThumb.setClipToOutline(true);
                // A lesson without a cover clears the thumb, so a recycled view does not keep the
                // drawable it last had.
                if (!TextUtils.isEmpty(mEasyLessons.get(position).coverImage)) {
                    Utils.setImgVDrawable(mEasyLessons.get(position).coverImage, easyViewHolder.easyThumb);
                } else {
                    Glide.with(EasyEnglishActivity.this).clear(easyViewHolder.easyThumb);
                }
                return v;
            }
        });

        mEasyList.setAdapter(mEasyAdapter);
        mEasyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EasyEnglishActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_title", mEasyLessons.get(position).className);
                intent.putExtra("web_view_url", mEasyLessons.get(position).url);
                startActivity(intent);
                // Counts the lesson open under getCountCode() after the web view is launched.
                GEOCount.getInstance().count(getCountCode(), EasyEnglishActivity.this);
            }
        });
    }

    void loadAllLessons() {
        requestClasses(new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject response) throws IOException, JSONException {
                super.onSuccess(code, response);
                if (response != null) {
                    JsonArray array = response.getAsJsonArray("data");
                    Log.d(TAG, "Request success " + response.toString());
                    // As with categories, a missing data array ends the callback with the grid
                    // unchanged.
                    if (array == null)return;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LessonItem>>() {}.getType();
                    final List<LessonItem> lessons = gson.fromJson(array, type);
                    Log.d(TAG, "EasyEnglish data size: "+ lessons.size());
                    // The list and the adapter change through notifyUIUpdate, so the grid and its
                    // clicks read them on the UI thread rather than in the response callback.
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

    void loadLessonsById(String cid) {
        // Asks only for page 1 with size 10, so for cid 7 the query is cid=7&page=1&size=10 and at
        // most ten lessons come back per category.
        requestLessons("cid="+cid+"&page=1&size=10", new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject response) throws IOException, JSONException {
                super.onSuccess(code, response);
                if (response != null) {
                    JsonArray array = response.getAsJsonArray("data");
                    Log.d(TAG, "Request success " + response.toString());
                    if (array == null)return;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LessonItem>>() {}.getType();
                    // A reply is shown only while its category is still the one chosen, so when
                    // two category switches overlap, the grid ends on the last choice.
                    final List<LessonItem> lessons = gson.fromJson(array, type);
                    Log.d(TAG, "EasyEnglish data size: "+ lessons.size());
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            // Index 0 means the user has switched to all lessons since this
                            // request; a different cid means another category was picked after it.
                            if (mSelectedSeriesIdx == 0
                                    || !mSeriesData.get(mSelectedSeriesIdx - 1).cid.equals(cid)) return;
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
     * The lesson area of this screen: its picker type, title, count code and requests.
     * ParentChildActivity overrides them for its own channel.
     */
    int getType() {
        return PrefUtils.EASY_ENGLISH;
    }

    int getTitleId() {
        return R.string.easy_english;
    }

    String getCountCode() {
        // Code handed to GEOCount each time a lesson card is opened.
        return "D60";
    }

    /**
     * Each request hook hands its listener to MP3Dao; results return through the listener's
     * onSuccess in the loaders above.
     */
    void requestCategories(ResponseListener listener) {
        MP3Dao.getEasyEnglishCategories(listener);
    }

    void requestClasses(ResponseListener listener) {
        MP3Dao.getEasyEnglishClasses(listener);
    }

    void requestLessons(String params, ResponseListener listener) {
        MP3Dao.getEasyEnglishLessonsByCategory(params, listener);
    }

    /**
     * Outline bounds shared by every thumbnail; built on the first outline call and reused after.
     */
    Rect mThumbRect;
    // Clips lesson thumbnails to a rounded rectangle
    ViewOutlineProvider mOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The rect comes from the x312 by x206 dimensions, not from the view, so every thumb
            // gets the same clip even if its real size differs; the log shows the real size for
            // comparison.
            if (mThumbRect == null) {
                mThumbRect = new Rect(0, 0, view.getResources().getDimensionPixelOffset(R.dimen.x312),
                        view.getResources().getDimensionPixelOffset(R.dimen.x206));
                Logger.d("width: " + view.getWidth() + " height: " + view.getHeight());
            }
            // Corners are rounded by the x4 dimension, converted to whole pixels.
            outline.setRoundRect(mThumbRect, view.getResources().getDimensionPixelOffset(R.dimen.x4));
        }
    };

    /**
     * Holds the name and thumbnail views of one easy_item card, stored as that card's tag.
     */
    class ViewHolder {
        TextView easyName;
        ImageView easyThumb;
    }
}
