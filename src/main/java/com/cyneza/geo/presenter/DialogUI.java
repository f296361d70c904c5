/*
 * Wraps a custom dialog whose content view is inflated from a layout and handed to the dialog with
 * a gravity, size, animation style and window flag. Subclasses name their layout through
 * getDialogLayout and look up their views in onFinishInflate. Each setDJJoeDialog variant calls
 * onFinishInflate right after inflating, so subclass lookups work only once one of those variants
 * has run. Callers then show or close the dialog, or attach a dismiss listener, through thin
 * pass-throughs.
 */
package com.cyneza.geo.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.cyneza.geo.R;
import com.cyneza.geo.views.DJJoeDialog;

public abstract class DialogUI {
	Context mContext;
	DJJoeDialog mDialog;
	Resources mRes;
	View mDJJoeLayout;

	public DialogUI(Context context) {
		mContext = context;
		mRes = context.getResources();
		// Without an explicit style id the shared dialog style is used.
		mDialog = new DJJoeDialog(context, R.style.style_dialog);
	}
	
	public DialogUI(Context context, int resId) {
		mContext = context;
		mRes = context.getResources();
		mDialog = new DJJoeDialog(context, resId);
	}

	public void setDJJoeDialog(int dialogId, int gravity, int width, int height,
			int animStyle, int flag) {
		mDJJoeLayout = LayoutInflater.from(mContext)
				.inflate(dialogId, null);
		mDialog.setDialog(mDJJoeLayout, gravity, width, height, animStyle,
				flag);
		// Runs after setDialog, so subclasses see a layout that is already attached to the dialog.
		onFinishInflate();
	}
	
	public void setDJJoeDialog(int gravity, int width, int height) {
		mDJJoeLayout = LayoutInflater.from(mContext)
				.inflate(getDialogLayout(), null);
		
		mDialog.setDialog(mDJJoeLayout, gravity, width, height, getAnimStyle(gravity), LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		onFinishInflate();
	}
	
	public void setDJJoeDialog(int gravity) {
		mDJJoeLayout = LayoutInflater.from(mContext)
				.inflate(getDialogLayout(), null);
		// A right-anchored dialog gets a fixed width from the x600 dimension, and any other
		// gravity fills the parent width; height always fills the parent, and the right-slide
		// animation is used whatever the gravity.
		int dialogWidth = Gravity.RIGHT == gravity ? mContext.getResources().getDimensionPixelOffset(R.dimen.x600) : LayoutParams.MATCH_PARENT;
 		mDialog.setDialog(mDJJoeLayout, gravity, dialogWidth, LayoutParams.MATCH_PARENT, R.style.r_dialog_anim, LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		onFinishInflate();
	}

	void onFinishInflate() {
		
	}
	
	/**
	 * Looks only inside the inflated content, and mDJJoeLayout stays null until a setDJJoeDialog
	 * variant has run.
	 */
	protected View findViewById(int id) {
		return mDJJoeLayout.findViewById(id);
	}

	public void showDialog() {
		mDialog.show();
	}

	public void closeDialog() {
		mDialog.dismiss();
	}
	
	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}
	
	public abstract int getDialogLayout();
	
	public void setOnDialogDismissListener(DialogInterface.OnDismissListener listener) {
		mDialog.setOnDismissListener(listener);
	}
	
	/**
	 * Gravity is compared by equality, so only plain BOTTOM gets the bottom animation; every other
	 * value, including combined flags such as BOTTOM|CENTER_HORIZONTAL, gets the right animation.
	 */
	private int getAnimStyle(int gravity) {
		if (Gravity.BOTTOM == gravity) 
			return R.style.b_dialog_anim;
		else 
			return R.style.r_dialog_anim;
	}
}
