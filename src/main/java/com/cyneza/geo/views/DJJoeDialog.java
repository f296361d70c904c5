/*
 * Wraps Dialog with one-call setup of the content, window gravity, enter/exit animation style,
 * size and outside-touch cancelling. The setDialog overloads do the same work, except that the
 * second also sets the window flags.
 */
package com.cyneza.geo.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/******************************************************************************
 *dialog设置
 *
 *****************************************************************************/
public class DJJoeDialog extends Dialog {

    private Window window = null;

    public DJJoeDialog(Context context) {
        super(context);
    }

    public DJJoeDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDialog(View contentView, int gravity, int width, int height, int animation){
        setContentView(contentView);
        window = this.getWindow();
        window.setGravity(gravity);
        // Clearing the decor view's padding lets the content fill the width and height given
        // below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(animation);
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        // width and height go straight into the window's LayoutParams, so they take pixel sizes or
        // constants such as MATCH_PARENT.
        wl.width = width;
        wl.height = height;
        window.setAttributes(wl);
        this.setCanceledOnTouchOutside(true);
    }

    public void setDialog(View contentView, int gravity, int width, int height, int animation,int flag){
        setContentView(contentView);
        window = this.getWindow();
        window.setGravity(gravity);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(animation);
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        wl.width = width;
        wl.height = height;
        // This assignment replaces the whole flags word instead of adding bits, so any flag not in
        // the argument is cleared.
        wl.flags = flag;
        window.setAttributes(wl);
        this.setCanceledOnTouchOutside(true);
    }

}
