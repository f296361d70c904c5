/*
 * Lets the user pick one series from a list whose first row is an "All" header, and stores the
 * picked index per type through PrefUtils. Indexes are ListView positions, so 0 is the header and
 * adapter row n sits at position n+1. The index is loaded on construction and again on each show,
 * changes on row and header taps, and is saved only by Save or Reset. setChecked moves the visible
 * check mark from the old row to the new one, and a registered listener hears each change.
 */
package com.cyneza.geo.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.geo.R;
import com.cyneza.geo.model.LessonTypeItem;
import com.cyneza.geo.utils.Logger;
import com.cyneza.geo.utils.PrefUtils;

import java.util.List;
import java.util.Map;

public class EasyEngDialogUI extends DialogUI implements View.OnClickListener {
	View mExitBtn;
	View mResetBtn;
	View mSaveBtn;
	
	public ListView mSeriesList;
	SeriesAdapter mSeriesAdapter;
	List<LessonTypeItem> mSeriesData;
	OnDrawerEventListener mListener;
	View mListVHeader;
	int mSelectedIdx = 0; // selected position in list, 0 is the header

	int mType;
	private final String TAG = "";
	int mLastSelectedIdx;
	Map<Integer, Boolean> mSelectedMap;

	@Override
	public void showDialog() {
		super.showDialog();
		// Reloading drops any choice made but not saved before the dialog was last closed.
		mSelectedIdx = PrefUtils.getEasyEnglishSelIdx(mType);
		// rows are bound again by setAdapter; the header's check follows the saved choice here
		mListVHeader.findViewById(R.id.series_check).setSelected(mSelectedIdx == 0);
	}
	
	public EasyEngDialogUI(Context context, int type) {
		super(context);
		mType = type;
		// mType must be set before this read, because the saved index is stored per type.
		mSelectedIdx = PrefUtils.getEasyEnglishSelIdx(mType);
	}

	public EasyEngDialogUI(Context context, Map<Integer, Boolean> selectMap) {
		super(context);
		this.mSelectedMap = selectMap;
	}

	@Override
	void onFinishInflate() {
		super.onFinishInflate();
		mExitBtn = findViewById(R.id.exit);
		mResetBtn = findViewById(R.id.reset);
		mSeriesList = (ListView) findViewById(R.id.series_list);
		// initListHeader adds the header to mSeriesList, so it has to follow the list lookup.
		initListHeader();
		mSaveBtn = findViewById(R.id.save);
		
		mExitBtn.setOnClickListener(this);
		mResetBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position passed on counts the header, so it matches the indexes PrefUtils
				// stores.
				setChecked(view, position);
				if (mListener != null)
					mListener.onDrawerEvent(position);
			}
		});
	}

	/**
	 * The header reuses the row layout and acts as position 0 when clicked.
	 */
	void initListHeader() {
		mListVHeader = LayoutInflater.from(mContext).inflate(R.layout.series_item, null);
		mListVHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setChecked(view, 0);
				if (mListener != null)
					mListener.onDrawerEvent(0);
			}
		});
		TextView seriesName = mListVHeader.findViewById(R.id.series_name);
		seriesName.setText("All");
		
		View check = mListVHeader.findViewById(R.id.series_check);
		// the header is checked when nothing else is selected
		check.setSelected(mSelectedIdx == 0);
		mSeriesList.addHeaderView(mListVHeader);
	}

	/**
	 * Clears the check on the previously selected view and sets it on the tapped one. The old view
	 * is the header when the index is 0 or less; otherwise it is the on-screen child at
	 * mSelectedIdx minus the first visible position (selected 5, first visible 3 gives child 2).
	 * If that row is scrolled off, getChildAt yields null and nothing is cleared here, and getView
	 * later draws that row unchecked because mSelectedIdx has moved on.
	 */
	void setChecked(View view, int position) {
		final View checkView = view.findViewById(R.id.series_check);
		View clearView = null;
		if (mListVHeader != null && mSelectedIdx <= 0) {
			clearView = mListVHeader.findViewById(R.id.series_check);
		} else {
			// child views are indexed from the first visible position
			View selectedChild = mSeriesList.getChildAt(mSelectedIdx - mSeriesList.getFirstVisiblePosition());
			clearView = selectedChild != null ? selectedChild.findViewById(R.id.series_check) : null;
		}
		// Tapping the already selected row leaves its check in place.
		if (mSelectedIdx != position && clearView != null) {
			clearView.setSelected(false);
		}
		if (!checkView.isSelected()) {
			checkView.setSelected(true);
		}
		mSelectedIdx = position;
		Logger.d("selected: " + position);
	}

	/**
	 * One adapter is reused, and setting it again rebinds every visible row so the checks follow
	 * mSelectedIdx.
	 */
	public void setAdapter(List<LessonTypeItem> seriesData) {
		this.mSeriesData = seriesData;
		if (mSeriesAdapter == null) {
			mSeriesAdapter = new SeriesAdapter();
		}
		mSeriesList.setAdapter(mSeriesAdapter);
	}

	@Override
	public void onClick(View v) {
		if (R.id.exit == v.getId()) {
			closeDialog();
		} else if (R.id.reset == v.getId()) {
			// Reset selects the header, stores 0 at once and notifies the listener, and does
			// nothing if the header is already selected.
			if (mSelectedIdx == 0) return;
			setChecked(mListVHeader, 0);
			PrefUtils.saveEasyEnglishSelIdx(mType, mSelectedIdx);
			if (mListener != null) 
				mListener.onDrawerEvent(mSelectedIdx);
		} else if (R.id.save == v.getId()) {
			// Save is the only path that stores a row selection; Exit closes without storing.
			PrefUtils.saveEasyEnglishSelIdx(mType, mSelectedIdx);
			closeDialog();
		}
	}

	/**
	 * The value passed is the ListView position, with 0 meaning the "All" header.
	 */
	public static interface OnDrawerEventListener {
		public void onDrawerEvent(int series);
	}

	public void setOnDrawerEventListener(OnDrawerEventListener dListener) {
		mListener = dListener;
	}

	class ViewHolder {
		ImageView seriesCheck;
		TextView seriesName;
	}

	class SeriesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With no data set, the list shows only the header.
			if (mSeriesData == null)
				return 0;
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.series_item, null);
				holder = new ViewHolder();
				holder.seriesName = convertView.findViewById(R.id.series_name);
				holder.seriesCheck = convertView.findViewById(R.id.series_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// mSelectedIdx counts the header, so adapter row p is checked when mSelectedIdx is
			// p+1; for example, an index of 3 checks adapter row 2.
			holder.seriesCheck.setSelected((mSelectedIdx - 1) == position);
			holder.seriesName.setText(mSeriesData.get(position).cname);
			return convertView;
		}

	}

	@Override
	public int getDialogLayout() {
		return R.layout.easy_eng_dialog_layout;
	}
}
