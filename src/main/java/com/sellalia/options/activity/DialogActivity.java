/*
 * Shows the string extra message in a dialog-styled layout and closes when the OK button is
 * pressed; it keeps no state and sets no result.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lczq.qqb.fz.R;

/**
 * 风险提示框：以对话框样式显示 Intent 中 "message" 的文字（RiskTipManager 传入的服务器风险提示），
 * 点“确定”关闭。
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_dialog);
        TextView messageView = findViewById(R.id.tv_dialog_message);
        // A missing extra gives null, which the TextView shows as empty text.
        messageView.setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btn_dialog_ok).setOnClickListener(v -> finish());
    }
}
