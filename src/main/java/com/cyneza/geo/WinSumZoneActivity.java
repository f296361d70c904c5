/*
 * Shows a list of lessons that can be narrowed to one category chosen in a right-side dialog, and
 * opens a tapped lesson in WebViewActivity. onCreate builds the toolbar, then the views, then the
 * data. initData restores the stored selection index and requests the category list, and every
 * lesson request hands its parsed reply to notifyUIUpdate. The shared field mSelectedSeriesIdx
 * lets each reply check that it still matches the current choice before it replaces mWinSumData,
 * the list that both the adapter and the click handler index.
 */
package com.cyneza.geo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.geo.adapter.DataAdapter;
import com.cyneza.geo.dao.MP3Dao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.model.LessonItem;
import com.cyneza.geo.model.LessonTypeItem;
import com.cyneza.geo.presenter.EasyEngDialogUI;
import com.cyneza.geo.utils.GEOCount;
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

/**
 * Screen listing lessons, filterable by a category picked from a dialog; selection index 0 shows
 * all lessons and index n shows category mFilterData[n - 1].
 */
public class WinSumZoneActivity extends BaseActivity {

    private final String TAG = "WinSumZoneActivity";
    ImageView mBarMenu;
    EasyEngDialogUI mWinSumDialogUI;
    /**
     * Current filter choice: 0 means all lessons, and n means mFilterData[n - 1]; both lesson
     * reply handlers read it to decide whether their result is still wanted.
     */
    int mSelectedSeriesIdx;
    ListView mWinSumList;
    /**
     * Replaced as a whole when the category reply arrives, so it stays empty until then and a
     * dialog opened earlier has no categories to show.
     */
    List<LessonTypeItem> mFilterData = new ArrayList<>();
    /**
     * Swapped by reference on each accepted reply, and the same reference is passed to the
     * adapter, so row positions and click positions always point into one list.
     */
    List<LessonItem> mWinSumData = new ArrayList<>();
    DataAdapter mAdapter;

    /**
     * Caches the row's two subviews in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView winSumThumb;
        TextView winSumName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTBar(R.layout.win_sum_layout);

        initToolbar();

        // initViews must run before initData, because initData attaches the adapter to
        // mWinSumList, which initViews looks up.
        initViews();

        initData();
    }

    @Override
    void initToolbar() {
        super.initToolbar();

        setToolbarTitle(getString(R.string.win_sum_bar_title));
        setHomeAsUpVisible(true);
    }

    void initViews() {
        mBarMenu = findViewById(R.id.toolbar_right2);
        mBarMenu.setVisibility(View.VISIBLE);

        initDialogUI();
        
        mBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the list again on each open, because the field points to a new
                // list once the categories arrive.
                mWinSumDialogUI.setAdapter(mFilterData);
                mWinSumDialogUI.showDialog();
            }
        });

        // Sets the status bar to light mode, so its icons are drawn dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        mWinSumList = findViewById(R.id.win_sum_list);
        mWinSumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(WinSumZoneActivity.this, WebViewActivity.class);
                // Position i indexes mWinSumData, the same list the adapter is currently showing.
                intent.putExtra("web_view_url", mWinSumData.get(i).url);
                intent.putExtra("web_view_title", mWinSumData.get(i).className);
                startActivity(intent);

                // Reports a tap under the fixed label "D60" after the web screen has been started.
                GEOCount.getInstance().count("D60", WinSumZoneActivity.this);
            }
        });

    }
    
    void initDialogUI() {
        // Uses the same PrefUtils.WINTER_SUMMER key that initData passes when it reads back the
        // stored selection index.
        mWinSumDialogUI = new EasyEngDialogUI(this, PrefUtils.WINTER_SUMMER);
        mWinSumDialogUI.setDJJoeDialog(Gravity.RIGHT);

        mWinSumDialogUI.setOnDrawerEventListener(new EasyEngDialogUI.OnDrawerEventListener() {
            @Override
            public void onDrawerEvent(int idx) {
                mSelectedSeriesIdx = idx;
                // Index 0 means "all lessons"; other indices map to mFilterData[idx - 1]
                if (mSelectedSeriesIdx != 0) {
                    // Subtracting one skips the "all" entry; for example, idx 3 loads
                    // mFilterData.get(2).
                    loadLessonsById(mFilterData.get(idx - 1).cid);
                } else {
                    loadAllLessons();
                }
            }
        });
    }

    void initData() {

        // Index 0 can load at once because it needs no category list; a nonzero index has to wait
        // for the category reply below to turn it into a cid.
        mSelectedSeriesIdx = PrefUtils.getEasyEnglishSelIdx(PrefUtils.WINTER_SUMMER);
        if (mSelectedSeriesIdx == 0) {
            loadAllLessons();

        }

        MP3Dao.getWinSummerCategories(new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject body) throws IOException, JSONException {
                super.onSuccess(code, body);

                if (body != null) {
                    JsonArray data = body.getAsJsonArray("data");
                    Log.d(TAG, "Request success "+ body.toString());
                    if (data == null) {
                        return;
                    }
                    Log.d(TAG, "Winter Summer data size: " + data.size());
                    Type listType = new TypeToken<List<LessonTypeItem>>(){}.getType();
                    // Gson builds a new list, which replaces the field rather than filling the old
                    // one.
                    mFilterData = new Gson().fromJson(data, listType);

                    // The stored index is only usable once mFilterData exists; a stored index
                    // larger than the returned list size throws here.
                    if (mSelectedSeriesIdx != 0) {
                        loadLessonsById(mFilterData.get(mSelectedSeriesIdx - 1).cid);
                    }
                }
            }
        });

        // Starts with the current mWinSumData; each accepted reply later swaps in its own list
        // through notifyDataSetChanged.
        mAdapter = new DataAdapter<LessonItem>(WinSumZoneActivity.this, mWinSumData);
        mAdapter.setOnAdapterViewCreator(new DataAdapter.OnAdapterViewCreator() {
            @Override
            public View doCreateView(int i, View view) {
                ViewHolder holder;
                if (view == null) {
                    // Inflated with no parent, so the row is not attached here and the ListView
                    // adds it itself.
                    view = LayoutInflater.from(WinSumZoneActivity.this).inflate(R.layout.course_list_item, null);
                    holder = new ViewHolder();
                    holder.winSumName = view.findViewById(R.id.course_name);
                    holder.winSumThumb = view.findViewById(R.id.course_thumb);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                holder.winSumName.setText(mWinSumData.get(i).className);
                // Clips the thumbnail to its outline, so the image follows the view's background
                // shape instead of a plain rectangle.
                holder.winSumThumb.setClipToOutline(true);
                Utils.setImgVDrawable(mWinSumData.get(i).coverImage, holder.winSumThumb);

                return view;
            }
        });

        mWinSumList.setAdapter(mAdapter);
    }

    /**
     * Fetches every lesson, parses the "data" array into LessonItem objects, and applies them in a
     * Runnable passed to notifyUIUpdate. The reply is ignored if the body is null or has no "data"
     * array.
     */
    void loadAllLessons() {
        MP3Dao.getWinSumClasses( new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject body) throws IOException, JSONException {
                super.onSuccess(code, body);

                if (body != null) {
                    JsonArray data = body.getAsJsonArray("data");
                    Log.d(TAG, "Request success "+ body.toString());
                    if (data == null) {
                        return;
                    }
                    Log.d(TAG, "Winter Summer data size: " + data.size());
                    Type listType = new TypeToken<List<LessonItem>>(){}.getType();
                    final List<LessonItem> lessons = new Gson().fromJson(data, listType);

                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            // A reply to a choice the user has since changed is dropped.
                            if (mSelectedSeriesIdx != 0) return;
                            // Both this field and the adapter get the new list, so the click
                            // handler reads the same list the rows show.
                            mWinSumData = lessons;
                            mAdapter.notifyDataSetChanged(mWinSumData);
                            Log.d(TAG, "Data change: " + mAdapter.getCount());
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks only for page 1 with size 10 of the category's lessons. It shares its parse-and-apply
     * path with loadAllLessons, but its guard also compares cid values.
     */
    void loadLessonsById(String cid) {
        MP3Dao.getWinSumLessonByCategory("cid=" + cid + "&page=1&size=10", new ResponseListener(this) {
            @Override
            public void onSuccess(int code, JsonObject body) throws IOException, JSONException {
                super.onSuccess(code, body);

                if (body != null) {
                    JsonArray data = body.getAsJsonArray("data");
                    Log.d(TAG, "Request success "+ body.toString());
                    if (data == null) {
                        return;
                    }
                    Log.d(TAG, "Winter Summer data size: " + data.size());
                    Type listType = new TypeToken<List<LessonItem>>(){}.getType();
                    final List<LessonItem> lessons = new Gson().fromJson(data, listType);

                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            // Drops stale replies. For example, if the user picks idx 2 (cid A)
                            // and then idx 3 (cid B), a late reply for A sees
                            // mFilterData.get(2).cid equal to B and is discarded.
                            if (mSelectedSeriesIdx == 0
                                    || !mFilterData.get(mSelectedSeriesIdx - 1).cid.equals(cid)) return;
                            mWinSumData = lessons;
                            mAdapter.notifyDataSetChanged(mWinSumData);
                            Log.d(TAG, "Data change: " + mAdapter.getCount());
                        }
                    });
                }
            }
        });
    }

}
