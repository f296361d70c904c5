/*
 * Runs the login screen: the user enters an account and password, and the login request is sent
 * only after the agreement checkbox has been ticked. UserDao.requestLogin calls back into
 * onSuccess. A msg of "success" stores the token and user data through PrefUtils, opens
 * GEOMainActivity and closes this screen, while any other reply shows a toast. The isAgreement
 * flag is the state shared between the checkbox image and the login button. It is not saved, so it
 * is false again each time the activity is created.
 */
package com.cyneza.geo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyneza.geo.dao.UserDao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.utils.GEOCount;
import com.cyneza.geo.utils.PrefUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {

    private final String TAG = "LoginActivity";

    EditText mAccountEdt, mPswEdt;
    TextView mLoginBtn;
    TextView mAgreements;
    ImageView mAgreement;

    /**
     * 判断是否同意协议
     */
    boolean isAgreement = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTBar(R.layout.login_layout);
        initViews();
    }

    void initViews() {

        mAccountEdt = findViewById(R.id.account);
        mPswEdt = findViewById(R.id.password);
        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only while isAgreement is true; otherwise a toast asks the
                // user to read and accept the agreements below.
                if (isAgreement){
                    login();
                }else {
                    Toast.makeText(LoginActivity.this,"请详细阅读并勾选同意下方的软件许可及服务协议、隐私政策，即可登陆应用！",Toast.LENGTH_SHORT).show();

                }
            }
        });

        mAgreement = findViewById(R.id.iv_agreement);
        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and has Glide swap the image between the check and
                // uncheck drawables, so the picture always shows the current value.
                isAgreement = !isAgreement;
                Glide.with(LoginActivity.this).load(isAgreement ? R.mipmap.check : R.mipmap.uncheck).into(mAgreement);
            }
        });

        mAgreements = findViewById(R.id.lin_agreement);
        mAgreements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreements page opens in WebViewActivity, which receives its address through
                // the "web_view_url" extra.
                Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
                intent.putExtra("web_view_url", "https://agreements.example/app/agreement_list.html");
                startActivity(intent);
            }
        });

        //prefill the last logged-in account
        String lastAccount = PrefUtils.getLoginAccount();

        // If no account was stored, the field stays empty; the value comes from saveLoginAccount
        // after an earlier successful login.
        if (lastAccount != null) {
            mAccountEdt.setText(lastAccount);
        }
    }


    String getAccountTxt() {
        return mAccountEdt.getText().toString();
    }

    String getPswTxt() {
        return mPswEdt.getText().toString();
    }

    void login() {

        // Field text is sent as typed under the keys ID and PWD, and empty fields are sent as
        // empty strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", getAccountTxt());
        params.put("PWD", getPswTxt());
        UserDao.requestLogin(params, new ResponseListener(LoginActivity.this) {
            @Override
            public void onSuccess(int statusCode, JsonObject result) throws IOException, JSONException {
                super.onSuccess(statusCode, result);

                if (result != null) {
                    // Only a msg of exactly "success" counts as a login; any other msg value is
                    // reported as a wrong password.
                    if (result.get("msg").getAsString().equals("success")){
                        // initPrefsByName is called with the account before the token and user
                        // data are written.
                        PrefUtils.initPrefsByName(LoginActivity.this,getAccountTxt());
                        JsonObject data = result.getAsJsonObject("data");                        
                        PrefUtils.setLogin(data.get("token").getAsString());
                        PrefUtils.saveCurrentUser(data.toString());
                        // The token is stored before GEOMainActivity starts, because that
                        // activity's onCreate sends the user back here when PrefUtils.hasLogin()
                        // is false.
                        Intent intent = new Intent(LoginActivity.this, GEOMainActivity.class);
                        startActivity(intent);
                        GEOCount.getInstance().count("Login",LoginActivity.this);
                        // The account is saved so that initViews can prefill it on the next visit.
                        PrefUtils.saveLoginAccount(getAccountTxt());
                        saveSDK();
                        finish();
                    }else{
                        // As in the null-result branch, the toast is posted through notifyUIUpdate
                        // instead of being shown directly.
                        notifyUIUpdate(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.tip_psw_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }else{
                    notifyUIUpdate(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.tip_login_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // A null result means the request returned no body to inspect, so only the
                    // generic failure toast and this log are produced.
                    Log.d(TAG, "Login failed！");
                }
            }
        });
    }

    private void saveSDK() {
        // Sets sdkInit=true in the private "sdk" preferences; commit() writes synchronously before
        // finish() runs.
        SharedPreferences sp = getSharedPreferences("sdk", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sdkInit", true);
        editor.commit();
    }
}
