/*
 * Shows a screen with a title and the text AssetFileReader returns for a file name, both taken
 * from the launching intent. onCreate styles the status bar, blocks screenshots when config asks,
 * then binds the views; onPause schedules a toast with the app name and onResume dismisses it.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ToastTaskManager;
import com.sellalia.utils.AssetFileReader;

public class PublicLoadlocalFileActivity extends Activity {

    public static String EXTRA_TITLE = "title";
    public static String EXTRA_FILE_NAME = "fileName";

    private TextView tvTitle;
    private TextView tvContent;

    private String title = "";
    private String fileName = "";

    /**
     * A null intent keeps the empty defaults; an extra that is absent gives null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return;
        title = intent.getStringExtra(EXTRA_TITLE);
        fileName = intent.getStringExtra(EXTRA_FILE_NAME);
    }

    /**
     * Must run after onCreate has found both TextViews.
     */
    private void bindContent() {
        readIntentExtras();
        tvTitle.setText(title);
        tvContent.setText(AssetFileReader.readFile(this, fileName));
    }

    private void initStatusBar() {
        try {
            // The status bar takes the title colour, with dark text unless
            // ql_statusbar_text_is_white is "true"; exceptions are only printed, so the screen
            // still opens.
            ImmersionBar immersionBar = ImmersionBar.with(this);
            //用顶部背景色或者图片代替状态栏
            immersionBar.statusBarColor(R.color.ql_title_bg);
            //解决状态栏字体颜色
            immersionBar.statusBarDarkFont(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicloadfile_activity);
        initStatusBar();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        if (QlMobileApp.getInstance().mConfigInfo.isSecureScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        tvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvContent = findViewById(R.id.tv_content);
        bindContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: leaving schedules a toast with the app name, and returning
        // dismisses it.
        ToastTaskManager.getInstance().scheduleToast(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToastTaskManager.getInstance().dismissLatestToast(this, getString(R.string.ql_app_name));
    }
}
