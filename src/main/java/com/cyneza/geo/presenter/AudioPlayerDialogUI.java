/*
 * Supplies the player dialog layout to the shared dialog base and adds no behaviour of its own
 * after inflation.
 */
package com.cyneza.geo.presenter;

import android.content.Context;

import com.cyneza.geo.R;

public class AudioPlayerDialogUI extends DialogUI {

	public AudioPlayerDialogUI(Context context) {
		super(context);
	}
	
	@Override
	void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public int getDialogLayout() {
		return R.layout.player_dialog_layout;
	}
}
