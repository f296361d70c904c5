/*
 * Base handler that RequestCenter calls with each outcome, and subclasses override what they need.
 * By default a failed request shows a connection-error toast and onError does nothing. onSuccess
 * reads the top-level "code" and "msg", and for code 1 with a session message it shows a relogin
 * dialog while the user is logged in. UI work is posted through mContext, which must be an
 * Activity.
 */
package com.cyneza.geo.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.cyneza.geo.R;
import com.cyneza.geo.utils.PrefUtils;
import com.cyneza.geo.utils.Utils;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;

public abstract class ResponseListener {

    final String TAG = "ResponseListener";
    Context mContext;

    /**
     * A null context leaves mContext null.
     */
    public ResponseListener(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    public void onFailure(IOException e) {
        Log.d(TAG, "Request failed: " + e.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.makeToast(mContext, mContext.getString(R.string.tip_connected_error));
            }
        });

    }

    public void onError(){
        return;
    }
    public void onSuccess(final int code, JsonObject object) throws IOException, JSONException {
        // 返回为String，如果要返回JSON，则需要将结果转换成JSON类型，然后在进行提取。
        if (object == null) {
            return;
        }
        // For {"code":1,"msg":"TokenExpire"}, resultCode is 1 and needRelogin is true, so the
        // dialog check is posted to the UI thread. Any other code ends here.
        final int resultCode = object.getAsJsonPrimitive("code").getAsInt();
        final String resultMsg = object.getAsJsonPrimitive("msg").getAsString();
        if (resultCode == 1) {
            if (needRelogin(resultMsg)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PrefUtils.hasLogin()) {
                            Log.d(TAG, "退出登录");
                            reLogin(mContext, resultMsg);
                        }

                    }
                });
            }
        }
    }

    /**
     * Casts mContext to Activity, so the listener must have been built with an Activity.
     */
    protected void runOnUiThread(Runnable runnable) {
        ((Activity) mContext).runOnUiThread(runnable);
    }

    /**
     * Exact, case-sensitive match against two fixed codes and two localized texts.
     */
    boolean needRelogin(String msg) {
        if (msg.equals("TokenExpire")
                || msg.equals(mContext.getString(R.string.tip_geo_account_timeout))
                || msg.equals(mContext.getString(R.string.tip_login_another_client))
                || msg.equals("LostToken")
        ) {
            return true;
        } else {
            return false;
        }
    }

    public void reLogin(Context context, String msg) {
        // Only TokenExpire is swapped for localized text, and the other messages are shown as
        // received.
        if (msg.equals("TokenExpire")) {
            msg = mContext.getString(R.string.tip_login_timeout);
        }
        Dialog dialog = Utils.makeReloginDialog(context, context.getString(R.string.logout_title), msg);
        dialog.show();
    }

}
