/*
 * Reuses the base index tab, but its index list comes from a string the caller supplies instead of
 * the ini file. create stores config, title and tip in fields and mirrors them in the arguments.
 * restoreArgs reads them back when the fields are empty after recreation. initData restores them
 * before the base class parses indexConfig(), then shows the title and tip.
 */
package app.quote.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lczq.qqb.fz.R;

/**
 * 波动指数中按配置列出的页签：指数列表由调用方给出（QlmobileConfig.getIndexConfig()），
 * title 不为空时显示在列表上方。
 */
public class ConfigIndexFactory extends IndexFactory {

    private String config;
    private String title;
    private String tip;

    public static ConfigIndexFactory create(String config, String title, String tip) {
        ConfigIndexFactory fragment = new ConfigIndexFactory();
        // A null config is stored as an empty string, which makes the base class show its empty
        // view.
        fragment.config = config == null ? "" : config;
        fragment.title = title;
        fragment.tip = tip;
        Bundle args = new Bundle();
        args.putString("config", fragment.config);
        args.putString("title", title);
        args.putString("tip", tip);
        fragment.setArguments(args);
        return fragment;
    }

    private void restoreArgs() {
        Bundle args = getArguments();
        // A recreated fragment is built without create, so config is null; in that case all three
        // values are reloaded from the arguments.
        if (config == null && args != null) {
            config = args.getString("config", "");
            title = args.getString("title");
            tip = args.getString("tip");
        }
        if (config == null) {
            config = "";
        }
    }

    @Override
    protected String indexConfig() {
        return config;
    }

    @Override
    protected void initData() {
        // This must run before super.initData, which calls indexConfig() to build the index list.
        restoreArgs();
        super.initData();
        TextView titleView = rootView.findViewById(R.id.tv_index_title);
        // The title view is made visible only for a non-empty title; otherwise it keeps the
        // layout's own visibility.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // A non-empty tip replaces the empty view's text; it is seen only when no index could be
        // parsed.
        if (!TextUtils.isEmpty(tip)) {
            ((TextView) rootView.findViewById(R.id.tv_empty)).setText(tip);
        }
    }
}
