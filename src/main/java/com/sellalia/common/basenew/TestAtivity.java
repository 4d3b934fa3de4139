/*
 * Manual test screen for the options SDK. onCreate sets up the SDK with a token provider that
 * hands back the current token field on each request, then routes nine labels to onClick. The
 * first six labels open SDK pages through jumpToPage. The seventh lets the user type a token, the
 * eighth clears the token and pushes an empty one to the SDK, and the ninth loads the SDK's trade
 * fragment into fl_content.
 */
package com.sellalia.common.basenew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.feng.skin.manager.base.SkinBaseFragmentActivity;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QLOptionsSDKGetTokenLisener;
import com.sellalia.common.app.QqLoadFragmentLisener;

public class TestAtivity extends SkinBaseFragmentActivity implements View.OnClickListener {

    TextView tvLabel, tvLabel2, tvLabel3, tvLabel4, tvLabel5, tvLabel6, tvLabel7, tvLabel8, tvLabel9;
    /**
     * Starts empty; label 7 replaces it, label 8 clears it, and the SDK reads it through the
     * getToken callback set in onCreate.
     */
    String token = "";

    @Override
    public void onClick(View v) {
        // Ids are compared in order; a click on a view with none of these ids does nothing.
        if (v.getId() == R.id.tv_label) {
            QLOptionsSDK.getInstance().jumpToPage(this, QLOptionsSDK.JumpPage.PAGE_QQHQ, null);
        } else if (v.getId() == R.id.tv_labe2) {
            QLOptionsSDK.getInstance().jumpToPage(this, QLOptionsSDK.JumpPage.PAGE_OPTIONAL, null);
        } else if (v.getId() == R.id.tv_labe3) {
            QLOptionsSDK.getInstance().jumpToPage(this, QLOptionsSDK.JumpPage.PAGE_TRADE_QQ, null);
        } else if (v.getId() == R.id.tv_labe4) {
            QLOptionsSDK.getInstance().jumpToPage(this, QLOptionsSDK.JumpPage.PAGE_ORDER, null);
        } else if (v.getId() == R.id.tv_labe5) {
            QLOptionsSDK.getInstance().jumpToPage(this, QLOptionsSDK.JumpPage.PAGE_POSITION, null);
        } else if (v.getId() == R.id.tv_labe6) {
            QLOptionsSDK.getInstance().jumpToPage(this, QLOptionsSDK.JumpPage.PAGE_SEARCH, null);
        } else if (v.getId() == R.id.tv_labe7) {
            final EditText input = new EditText(this);
            input.setFocusable(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入token").setIcon(android.R.drawable.ic_dialog_info).setView(input).setNegativeButton("Cancel", null);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed token is kept only in the field and is not pushed with setToken;
                    // the SDK gets it the next time it calls getToken. Cancel leaves the old
                    // value.
                    token = input.getText().toString();
                }
            });
            builder.show();
        } else if (v.getId() == R.id.tv_labe8) {
            // Both the field and the SDK are cleared, so later getToken calls also return the
            // empty string.
            token = "";
            QLOptionsSDK.getInstance().setToken(token);
        } else if (v.getId() == R.id.tv_labe9) {
            // The transaction is begun before the asynchronous fragment request and committed only
            // in the success callback; on failure nothing happens and the container keeps its
            // content.
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            QLOptionsSDK.getInstance().getQLOptionsFragment(QLOptionsSDK.FragmentPage.FRAGMENT_TRADE, new QqLoadFragmentLisener() {
                @Override
                public void loadFragmentSucced(Fragment fragment) {
                    transaction.replace(R.id.fl_content, fragment);
                    transaction.commit();
                }

                @Override
                public void loadFragmnetFaild(String msg) {

                }
            });
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        // The callback reads the field when it is called, so a token entered later through label 7
        // is seen. isRefreshToken is not looked at, and a null callBack gets no reply.
        QLOptionsSDK.getInstance().initSdkData(getApplicationContext(), new QLOptionsSDKGetTokenLisener() {
            @Override
            public void getToken(Context context, boolean isRefreshToken, GetTokenCallBack callBack) {
                if (callBack != null) {
                    callBack.tokenCallBack(token);
                }
            }
        });

        tvLabel = findViewById(R.id.tv_label);
        tvLabel2 = findViewById(R.id.tv_labe2);
        tvLabel3 = findViewById(R.id.tv_labe3);
        tvLabel4 = findViewById(R.id.tv_labe4);
        tvLabel5 = findViewById(R.id.tv_labe5);
        tvLabel6 = findViewById(R.id.tv_labe6);
        tvLabel7 = findViewById(R.id.tv_labe7);
        tvLabel8 = findViewById(R.id.tv_labe8);
        tvLabel9 = findViewById(R.id.tv_labe9);

        // this::onClick works the same as passing this, so every label goes through the id chain
        // in onClick.
        tvLabel.setOnClickListener(this::onClick);
        tvLabel2.setOnClickListener(this::onClick);
        tvLabel3.setOnClickListener(this::onClick);
        tvLabel4.setOnClickListener(this::onClick);
        tvLabel5.setOnClickListener(this::onClick);
        tvLabel6.setOnClickListener(this::onClick);
        tvLabel7.setOnClickListener(this::onClick);
        tvLabel8.setOnClickListener(this::onClick);
        tvLabel9.setOnClickListener(this::onClick);

    }
}
