/*
 * Home screen with a grid of menu entries. initView sets the title and the grid click handler.
 * initData then loads titles from main_menu_arr, pairs each with the icon at the same index, and
 * installs MainMenuAdapter. A tap's grid position selects the activity to open in doItemClick, and
 * most entries also record a count code through GEOCount. The position constants, title array
 * order and icon order must all line up.
 */
package com.cyneza.geo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneza.geo.AwesomeGameActivity;
import com.cyneza.geo.EasyEnglishActivity;
import com.cyneza.geo.MP3ZoneActivity;
import com.cyneza.geo.ParentChildActivity;
import com.cyneza.geo.R;
import com.cyneza.geo.WebViewActivity;
import com.cyneza.geo.WinSumZoneActivity;
import com.cyneza.geo.model.MainMenu;
import com.cyneza.geo.utils.GEOCount;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";
    private GridView mGridView;
    MainMenuAdapter mAdapter;
    /**
     * These indexes are grid positions. They are valid only while main_menu_arr and mMenuIcons
     * keep this order.
     */
    private final int EASY_ENGLISH_IDX  = 0;
    private final int MP3_ZONE_IDX      = 1;
    private final int PARENT_CHILD_IDX  = 2;
    private final int WIN_SUM_IDX       = 3;
    private final int AWESOME_GAME_IDX  = 4;
    private final int QUESTION_SURVEY_IDX   = 5;
    List<MainMenu> mData = new ArrayList<>();
    int[] mMenuIcons = new int[]{
            R.mipmap.menu_easy_english,
            R.mipmap.menu_mp3,
            R.mipmap.menu_parent_child,
            R.mipmap.menu_summer,
            R.mipmap.menu_awesome_game,
            R.mipmap.menu_question_survey
    };
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarTitle("GEO KIDS");
        mGridView = (GridView)findViewById(R.id.main_menu);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(position);
            }
        });
    }

    /**
     * Each case but the survey starts its activity and then passes a fixed code string to
     * GEOCount. The survey case opens WebViewActivity with a title and URL as extras and records
     * nothing. A position without a case does nothing.
     */
    void doItemClick(int pos){
        switch (pos){
            case EASY_ENGLISH_IDX:
                startActivity(new Intent(getContext(),EasyEnglishActivity.class));
                GEOCount.getInstance().count("M60",getContext());
                break;
            case MP3_ZONE_IDX:
                startActivity(new Intent(getContext(),MP3ZoneActivity.class));
                GEOCount.getInstance().count("M40",getContext());
                break;
            case PARENT_CHILD_IDX:
                startActivity(new Intent(getContext(),ParentChildActivity.class));
                GEOCount.getInstance().count("M50",getContext());
                break;
            case WIN_SUM_IDX:
                startActivity(new Intent(getContext(),WinSumZoneActivity.class));
                GEOCount.getInstance().count("M60",getContext());
                break;
            case AWESOME_GAME_IDX:
                startActivity(new Intent(getContext(), AwesomeGameActivity.class));
                GEOCount.getInstance().count("M20",getContext());
                break;
            case QUESTION_SURVEY_IDX:
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("web_view_title",getString(R.string.question_survey));
                intent.putExtra("web_view_url", "https://web.learning.example/se/questionnaire001.htm");
                startActivity(intent);
                break;
        }
    }

    /**
     * onActivityCreated runs after onViewCreated, and therefore after initView, so mGridView is
     * already set when initData uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Icons are indexed by title position, so main_menu_arr must not have more entries than
     * mMenuIcons (6), or this throws ArrayIndexOutOfBoundsException. Each call fills mData anew,
     * so a recreated view shows each item once.
     */
    void initData(){
        mData.clear();
        String[] titles = getResources().getStringArray(R.array.main_menu_arr);
        for( int i = 0; i < titles.length; i++ ){
            mData.add(new MainMenu(titles[i],mMenuIcons[i]));
        }
        // A new adapter is built on each call, and it reads mData directly, so the clear and
        // refill above are what it displays.
        mAdapter = new MainMenuAdapter();
        mGridView.setAdapter(mAdapter);
    }
    @Override
    protected int getContentView() {
        return R.layout.home_page;
    }

    /**
     * Each getCount, getItem and getView call reads the fragment's mData list, so the adapter
     * keeps no copy of the data.
     */
    class MainMenuAdapter extends BaseAdapter{
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Rows are recycled. A new row is inflated and its ViewHolder stored as the tag only
            // when no convertView is supplied. Otherwise the stored holder is reused, and the
            // title and icon are always reset for the current position.
            if( convertView == null ){
                convertView = inflater.inflate(R.layout.menu_item_layout,null,false);
                vHolder = new ViewHolder();
                vHolder.menuTitle = convertView.findViewById(R.id.menu_title);
                vHolder.menuImg   = convertView.findViewById(R.id.menu_img);
                convertView.setTag(vHolder);
            }else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.menuImg.setImageResource(mData.get(position).iconId );
            vHolder.menuTitle.setText(mData.get(position).name);
            Log.d(TAG, "iconId: " + mData.get(position).iconId);
            return convertView;
        }
    }
    class ViewHolder{
        TextView menuTitle;
        ImageView menuImg;
    }
}
