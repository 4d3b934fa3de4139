/*
 * Acts as a relay between its caller and a login screen. On creation it reads the broker id from
 * the app configuration, and for each id it lists it starts QlMoNiLoginForGPActivity with this
 * activity's own intent, so any extras the caller put on that intent reach the login screen. When
 * the login screen returns, its result code is passed to whoever started this activity, and this
 * activity then finishes.
 */
package com.sellalia.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForGPActivity;

public class LoginForGPActivity extends FragmentActivity{

    private void startLoginActivity(Intent intent, Class<?> tClass){
        // setClass retargets the same intent object rather than a copy, keeping the caller's
        // extras; request code 1 is not checked in onActivityResult.
        intent.setClass(this,tClass);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is forwarded; the returned data intent is dropped, so the caller
        // receives the code with no data.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A fresh empty intent is the fallback, so the launch still happens without extras.
        if(intent==null){
            intent = new Intent();
        }
        int type = QlMobileApp.getInstance().mConfigInfo.getBrokerId();
        // Every listed id, for example 61, routes to the same QlMoNiLoginForGPActivity.
        if (type == 50) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 75) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 52) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 64) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 99) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 9) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 11) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 214) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 49) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 78) {
            startLoginActivity(intent,QlMoNiLoginForGPActivity.class);
        } else if (type == 34) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 45) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 59) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 85) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 35 ) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 205) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 220) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 43) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 13) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 72) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }  else if (type == 61) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }  else if (type == 218) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }  else if (type == 217) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }  else if (type == 219) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }else if (type == 63) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }  else if (type == 3001) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 3003) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 3002) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (type == 31) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }else if(type==29||type==79){
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }
    }
}
