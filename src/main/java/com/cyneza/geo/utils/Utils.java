/*
 * Static helpers shared by screens: status-bar and navigation-bar adjustments, image loading
 * through Glide, short toasts, the logout and relogin dialogs, and the folder that holds recorded
 * answers. Both dialogs come from one builder whose OK button clears the session and restarts at
 * LoginActivity.
 */
package com.cyneza.geo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.cyneza.geo.LoginActivity;
import com.cyneza.geo.R;

import java.io.File;

public class Utils {

    public static void setStatusBarLightMode(Window window, boolean light) {
        View decorView = window.getDecorView();
        // Only the light-status-bar bit changes and every other visibility flag is kept; passing
        // true asks for dark status-bar icons on a light bar.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Pads the view's bottom by the navigation bar's height.
     */
    public static void setPaddingNav(View view) {
        Resources res = view.getResources();
        // The height is looked up by name in the platform's resources, and a missing id adds
        // nothing. It is added to the existing bottom padding, so calling this twice on one view
        // adds it twice.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int navHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + navHeight);
    }

    public static void setImgVDrawable(String url, ImageView imageView) {
        // Glide loads the image in the background and fills the view when the load finishes, tied
        // to the view's context.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks to confirm, then clears the session and opens LoginActivity as a new task.
     */
    public static AlertDialog.Builder makeLogoutDialog(Context context, String title, String msg) {
        // Returns the builder so the caller can add to it and show it; cancel just closes the
        // dialog.
        return makeLogoutBuilder(context, title, msg).setNegativeButton(R.string.cancel, null);
    }

    /**
     * The logout dialog for a session that the server ended: one button, not cancelable.
     */
    public static Dialog makeReloginDialog(Context context, String title, String msg) {
        // With no negative button and cancel disabled, OK is the only way out of this dialog.
        return makeLogoutBuilder(context, title, msg).setCancelable(false).create();
    }

    private static AlertDialog.Builder makeLogoutBuilder(final Context context, String title, String msg) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.setLogout();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK lets a context that is not an activity start the screen, and
                        // CLEAR_TASK drops the existing back stack, so Back cannot return to
                        // screens of the ended session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * The folder of recorded answers in the app's cache dir, created when missing.
     */
    public static File getAudioCacheDir(Context context) {
        // The folder lives under getCacheDir, so the system may delete recordings when storage
        // runs low; mkdirs only runs when the folder is missing.
        File dir = new File(context.getCacheDir(), Constants.RECORD_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
