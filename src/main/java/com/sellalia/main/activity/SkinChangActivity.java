/*
 * Switches between the default theme and a "black.skin" skin, recording the choice as the boolean
 * "skin_style" (true for default). Each pick moves the check mark to its own icon, saves the flag
 * and applies the theme at once. initView reads the flag, defaulting to true, so the mark matches
 * the saved choice on open.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.AssetFileReader;

import java.io.File;

public class SkinChangActivity extends BaseActivity {

    private TextView titleView;
    private ImageView selectedIcon;
    private ImageView selectedIcon2;

    /**
     * Takes a View so it can serve as a click handler. It restores the built-in theme and saves
     * true.
     */
    public void SelectStyle(View view) {
        selectedIcon.setVisibility(View.VISIBLE);
        selectedIcon2.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", true);
        ThemeManager.getInstance().restoreDefaultTheme();
    }

    /**
     * Saves false, then loads the skin file through ThemeManager.
     */
    public void SelectStyle2(View view) {
        selectedIcon2.setVisibility(View.VISIBLE);
        selectedIcon.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", false);
        // The skin file is copied from assets to the app's private files directory on every selection
        // and then loaded from that path.
        String skinPlugPath = getFilesDir() + File.separator + "black.skin";
        AssetFileReader.copyAssetToFile(context,"black.skin",skinPlugPath);
        File file = new File(skinPlugPath);
        ThemeManager.getInstance().loadSkin(file.getAbsolutePath(),null);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_skin_chang);
    }

    @Override
    protected void initData() {

    }

    /**
     * Uses titleView set in initView, so initView must run first.
     */
    @Override
    protected void initText() {
        titleView.setText("风格切换");
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        selectedIcon2 = (ImageView) findViewById(R.id.iv_selected2);
        // Nothing saved yet counts as the default style.
        boolean isSelectStyle1 = app.spUtils.getBoolean("skin_style", true);
        if (isSelectStyle1){
            selectedIcon.setVisibility(View.VISIBLE);
            selectedIcon2.setVisibility(View.INVISIBLE);
        } else {
            selectedIcon.setVisibility(View.INVISIBLE);
            selectedIcon2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
