/*
 * Shows a homework page with two tabs, unfinished and finished, each backed by its own ListView
 * and its own list of HomeworkItem parsed from a server response. initView wires the tab headers,
 * and onClick routes taps to setTabState, which swaps the selection markers and which list is
 * visible. Every time setUserVisibleHint reports the page visible, initData sends both requests
 * again, parses each "data" array with Gson and builds a new HomeworkAdapter through
 * notifyUIUpdate. The adapter's type decides whether a row shows a button to start the homework or
 * a score badge. Both open FlySoundActivity with the homework id, its type and a finished flag.
 */
package com.cyneza.geo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.geo.FlySoundActivity;
import com.cyneza.geo.R;
import com.cyneza.geo.dao.HomeworkDao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.model.HomeworkItem;
import com.cyneza.geo.utils.GEOCount;
import com.cyneza.geo.utils.Logger;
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

public class HomeworkFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "HomeworkFragment";
    ListView mUnfinishedList;
    ListView mFinishedList;
    View mLeftTab;
    View mRightTab;
    View mLeftSelected;
    View mRightSelected;
    HomeworkAdapter mUnfinishedAdapter;
    HomeworkAdapter mFinishedAdapter;

    /**
     * These two constants serve as the tab index for setTabState and as the row mode passed to
     * HomeworkAdapter.
     */
    private final int UNFINISHED_IDX = 0;
    private final int FINISHED_IDX = 1;
    /**
     * Each response replaces these lists with new objects rather than filling them, and each new
     * adapter keeps the list it was given.
     */
    List<HomeworkItem> mUnfinishedData = new ArrayList<>();
    List<HomeworkItem> mFinishedData = new ArrayList<>();

    public static HomeworkFragment newInstance() {
        return new HomeworkFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.footer_homework));
        mLeftTab = findViewById(R.id.left_tab);
        mRightTab = findViewById(R.id.right_tab);
        mLeftTab.setOnClickListener(this);
        mRightTab.setOnClickListener(this);

        mLeftSelected = findViewById(R.id.left_selected);
        mRightSelected = findViewById(R.id.right_selected);
        // The left (unfinished) tab starts selected, which matches the state
        // setTabState(UNFINISHED_IDX) would set for the tab headers.
        mLeftTab.setSelected(true);
        mLeftSelected.setVisibility(View.VISIBLE);

        mUnfinishedList = (ListView) findViewById(R.id.unfinished_list);
        mFinishedList = (ListView) findViewById(R.id.finished_list);

    }

    @Override
    public void onClick(View v) {
        // A tap on the tab that is already selected does nothing, so its list is not hidden and
        // shown again for no reason.
        if (R.id.left_tab == v.getId()) {
            if (!v.isSelected()) {
                setTabState(UNFINISHED_IDX);
            }
        } else if (R.id.right_tab == v.getId()) {
            if (!v.isSelected()) {
                setTabState(FINISHED_IDX);
            }
        }
    }

    /**
     * Any idx other than UNFINISHED_IDX is treated as the finished tab, and each branch sets both
     * tabs, both markers and both lists, so the result does not depend on the previous state.
     */
    void setTabState(int idx) {
        if (idx == UNFINISHED_IDX) {
            mRightTab.setSelected(false);
            mRightSelected.setVisibility(View.GONE);

            mLeftTab.setSelected(true);
            mLeftSelected.setVisibility(View.VISIBLE);

            mFinishedList.setVisibility(View.GONE);
            mUnfinishedList.setVisibility(View.VISIBLE);
        } else {
            mLeftTab.setSelected(false);
            mLeftSelected.setVisibility(View.GONE);

            mRightTab.setSelected(true);
            mRightSelected.setVisibility(View.VISIBLE);

            mFinishedList.setVisibility(View.VISIBLE);
            mUnfinishedList.setVisibility(View.GONE);
        }
    }

    void initData() {
        // The unfinished request overrides only onSuccess, so its errors are handled by
        // ResponseListener itself.
        HomeworkDao.getUnfinishedHomework(null, new ResponseListener(getContext()) {
            @Override
            public void onSuccess(int statusCode, JsonObject jsonObject) throws IOException, JSONException {
                super.onSuccess(statusCode, jsonObject);
                Log.d(TAG, "Request success " + jsonObject);

                // If the body is null or has no "data" member, the method returns early and the
                // current adapter and rows stay as they were.
                if (null != jsonObject) {
                    JsonArray data = jsonObject.getAsJsonArray("data");

                    if (data == null) return;
                    Log.d(TAG, "Unfinished Questions size: " + data.size());
                    // If parsing fails, the list is replaced with an empty one, so the unfinished
                    // tab shows no rows and the adapter is still rebuilt.
                    try {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<HomeworkItem>
                        // type, which a plain class literal cannot express, so Gson builds
                        // HomeworkItem objects.
                        Type listType = new TypeToken<List<HomeworkItem>>() {
                        }.getType();

                        mUnfinishedData = gson.fromJson(data, listType);
                    } catch (Exception e) {
                        mUnfinishedData = new ArrayList<>();
                    }
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter is bound to the list just parsed; the old adapter and
                            // its list are dropped.
                            mUnfinishedAdapter = new HomeworkAdapter(mUnfinishedData, UNFINISHED_IDX);
                            mUnfinishedList.setAdapter(mUnfinishedAdapter);
                        }
                    });

                }

            }
        });

        // The finished request parses without a try block and overrides onError to show a
        // parse-error toast.
        HomeworkDao.getFinishedHomework(null, new ResponseListener(getContext()) {
            @Override
            public void onSuccess(int statusCode, JsonObject jsonObject) throws IOException, JSONException {
                super.onSuccess(statusCode, jsonObject);
                if (null != jsonObject) {
                    JsonArray data = jsonObject.getAsJsonArray("data");
                    Log.d(TAG, "Request success " + jsonObject.toString());

                    if (data == null) return;
                    Log.d(TAG, "Finished Questions size: " + data.size());
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<HomeworkItem>>() {
                    }.getType();

                    mFinishedData = gson.fromJson(data, listType);
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            mFinishedAdapter = new HomeworkAdapter(mFinishedData, FINISHED_IDX);
                            mFinishedList.setAdapter(mFinishedAdapter);
                        }
                    });
                }

            }

            @Override
            public void onError() {
                // The toast is posted through runOnUiThread so it is shown from the UI thread,
                // whichever thread reports the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.makeToast(getContext(), getContext().getString(R.string.tip_pars_error));
                    }
                });

            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Both lists are fetched again on every switch to visible, so the data reflects the latest
        // server state each time the page is opened.
        if (isVisibleToUser) {
            initData();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.homework_page;
    }

    /**
     * The type field is fixed per adapter, so every row in one list uses the same mode.
     */
    class HomeworkAdapter extends BaseAdapter {
        List<HomeworkItem> data;
        int type;

        HomeworkAdapter(List<HomeworkItem> data, int type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse; the ViewHolder stored as
            // its tag saves repeated findViewById calls when views are recycled.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.homework_item, null);
                holder = new ViewHolder();
                holder.courseName = convertView.findViewById(R.id.course_name);
                holder.bookName = convertView.findViewById(R.id.book_name);
                holder.doHomework = convertView.findViewById(R.id.do_homework);
                holder.scoreBg = convertView.findViewById(R.id.score_bg);
                holder.score = convertView.findViewById(R.id.score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.courseName.setText(data.get(position).title);
            holder.bookName.setText(data.get(position).bookName);

            Logger.d("type: " + type);
            // Each branch sets the visibility of both the button and the score views, so a row
            // never relies on the layout's defaults.
            if (type == UNFINISHED_IDX) {
                holder.doHomework.setVisibility(View.VISIBLE);
                // The listener is set again on each bind, so a reused row opens the homework at
                // its current position and not at the one it showed before.
                holder.doHomework.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), FlySoundActivity.class);
                        intent.putExtra("homework_finished", false);
                        intent.putExtra("homeworkId", data.get(position).homeWorkId);
                        intent.putExtra("type", data.get(position).type);

                        startActivity(intent);

                        // After the activity is started, a count event is recorded through
                        // GEOCount for this tap.
                        GEOCount.getInstance().count("M40", getContext());
                    }
                });

                holder.score.setVisibility(View.GONE);
                holder.scoreBg.setVisibility(View.GONE);
            } else {
                holder.doHomework.setVisibility(View.GONE);

                holder.score.setVisibility(View.VISIBLE);
                holder.scoreBg.setVisibility(View.VISIBLE);
                holder.score.setText(String.valueOf(data.get(position).score));

                // Only a score of exactly 100 gets the score_100 background; for example 99 or 0
                // gets the plain score background.
                if (data.get(position).score == 100) {
                    holder.scoreBg.setImageResource(R.drawable.score_100);
                } else {
                    holder.scoreBg.setImageResource(R.drawable.score);
                }

                // In finished rows the badge image is the tap target, and it opens the same
                // activity with homework_finished set to true.
                holder.scoreBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), FlySoundActivity.class);
                        intent.putExtra("homework_finished", true);
                        intent.putExtra("homeworkId", data.get(position).homeWorkId);
                        intent.putExtra("type", data.get(position).type);

                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }

    class ViewHolder {
        TextView courseName;
        TextView bookName;
        TextView doHomework;
        ImageView scoreBg;
        TextView score;
    }
}
