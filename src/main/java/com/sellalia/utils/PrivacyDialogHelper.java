/*
 * Shows a privacy-consent dialog until acceptance is saved, gated on the PrivacyProtocol config
 * section, and reports acceptance through PrivacyCallback. checkPrivacyProtocol stores the
 * activity and callback on the instance, builds tipList from config and shows a non-cancelable
 * dialog. Its layout and button handling depend on the QSID value from config: 31 gets one text
 * with a clickable link, and other values get a checklist that must be fully ticked. Confirm saves
 * the flag and either calls back or, for 31, opens showAuthorizationDialog, which calls back
 * itself.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TipInfor;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDialogHelper {
    private QlMobileApp app;
    protected TradeConfig iniFile;
    private Activity activity;
    /**
     * Set by checkPrivacyProtocol and read later by button listeners and showAuthorizationDialog,
     * so those cannot work before it has run.
     */
    private PrivacyCallback callback;

    public interface PrivacyCallback {
        void onAccepted();
    }

    /**
     * Cleared and refilled from config on every check; the checklist adapter shows it and checkbox
     * changes update its items.
     */
    private List<TipInfor> tipList = new ArrayList<>();
    /**
     * Ends up as the last TipInfor built in the config loop, even one built for an empty menu
     * line; the link in the QSID 31 text uses it.
     */
    private TipInfor currentTip = null;
    /**
     * Only read when QSID is 49.
     */
    private int mode = 0; // 不同意时的处理: 0 继续回调, 1 返回上一页
    private MultiLayoutAdapter<TipInfor> adapter;

    // 静态工厂方法
    public static PrivacyDialogHelper newInstance() {
        return new PrivacyDialogHelper();
    }

    // 显示不同意提示
    public void showDisagreeTip() {
        // One-button notice that outside touches cannot close; failures while showing are logged
        // instead of thrown.
        try {
            DialogUtils dialog = new DialogUtils(activity, "提示", "根据《中华人民共和国网络安全法》等法律法规的规定，示例金融建议您同意签署《示例金融期权宝隐私政策协议》。如您不同意协议，您将无法使用本APP提供的服务，您可以选择示例金融PC网上交易方式继续使用示例金融相关服务。", null, true);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setBtnYesTitle("我知道了");
        } catch (Exception e) {
            Logger.logError("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * Sets how a decline is handled before running the check; calling checkPrivacyProtocol
     * directly keeps the previous mode, which is 0 on a fresh instance.
     */
    public void showPrivacyProtocol(Activity act, PrivacyCallback callback, int Mode) {
        this.mode = Mode;
        checkPrivacyProtocol(act, callback);
    }

    /**
     * 检查隐私协议确认
     *
     * @param act      Activity
     * @param callback 回调接口
     */
    public void checkPrivacyProtocol(Activity act, PrivacyCallback callback) {
        // A null activity returns without calling back.
        if (act == null) {
            return;
        }
        this.callback = callback;
        this.activity = act;

        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();

        // The dialog appears only when protocol is 1 and the saved flag is unset; in every other
        // case the callback runs at once.
        if (iniFile.readInt("PrivacyProtocol", "protocol", 0) == 1) {
            if (!app.spUtils.getBoolean("yinSiXieYiAndMianZe", false)) {
                tipList.clear();
                int nItemNum = iniFile.readInt("PrivacyProtocol", "num", 0);
                // Reads menu1..menuN, each a comma-separated title, detail page title, isUrl
                // ("true" in any letter case, else false) and URL or asset file name. Empty lines
                // add nothing to the list but still replace currentTip.
                for (int i = 0; i < nItemNum; i++) {
                    String key = "menu" + (i + 1);
                    String value = iniFile.readString("PrivacyProtocol", key, "");

                    currentTip = new TipInfor();
                    if (value.length() > 0) {
                        String strTmp = StringSplitUtils.getField(value, 1, ',');
                        currentTip.title = strTmp;

                        strTmp = StringSplitUtils.getField(value, 2, ',');
                        currentTip.detailPageTitle = strTmp;

                        strTmp = StringSplitUtils.getField(value, 3, ',');
                        currentTip.isUrl = Boolean.parseBoolean(strTmp);

                        strTmp = StringSplitUtils.getField(value, 4, ',');
                        currentTip.urlOrFileName = strTmp;

                        currentTip.isChecked = false;

                        tipList.add(currentTip);
                    }
                }

                LayoutInflater inflater = LayoutInflater.from(act);
                View contentView = inflater.inflate(R.layout.dialog_tip_infor, null, false);
                TextView tvDialogTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
                TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
                ListView mListView = (ListView) contentView.findViewById(R.id.list_tip);
                Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
                Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);

                // QSID 49 and 31 relabel both buttons.
                if (app.getQSIDFromMIniFile() == 49 || app.getQSIDFromMIniFile() == 31) {
                    btnCancel.setText("不同意");
                    btnConfirm.setText("同意并继续");
                }

                // QSID 31 hides the checklist and enables confirm at once, showing privacy_text
                // with one link.
                if (app.getQSIDFromMIniFile() == 31) {
                    tvDialogTitle.setVisibility(View.VISIBLE);
                    tvDialogTitle.setText("温馨提示");
                    tvTitle.setTypeface(null, Typeface.NORMAL);
                    btnConfirm.setEnabled(true);
                    mListView.setVisibility(View.GONE);

                    // 2. 要设置的Span对象
                    SpannableString msp = new SpannableString(act.getResources().getString(R.string.privacy_text));
                    // 3. 设置点击事件
                    if (currentTip != null && currentTip.title != null) {
                        // The offsets drop the title's first and last character; e.g. a
                        // 6-character title found at index 10 gives nBegin 11 and nEnd 15, linking
                        // the middle four.
                        int nBegin = msp.toString().indexOf(currentTip.title) + 1;// 文本起始的下标
                        int nEnd = currentTip.title.length() + nBegin - 2;// 文本结束的下标
                        msp.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View view) {
                                // 在这儿点击事件中进行跳转即可
                                PageOpener.open(act, currentTip.detailPageTitle, currentTip.urlOrFileName, false);
                            }

                            /**
                             * 给子文本设置颜色
                             */
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);// 去掉下划线
                                ds.setColor(act.getResources().getColor(R.color.beak_text_blue));// 改变颜色
                            }
                        }, nBegin, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 4. 首先要设置TextView设置MovementMethod对象
                    tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    tvTitle.setText(msp);
                    tvTitle.setHighlightColor(Color.TRANSPARENT);// 去掉点击高亮效果
                } else {
                    // Confirm starts disabled here; setupTipList turns it on once every item is
                    // checked.
                    btnConfirm.setEnabled(false);
                    btnCancel.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_yinsi_blue));
                    tvTitle.setText(iniFile.readString("PrivacyProtocol", "c_title", ""));
                    setupTipList(mListView, btnConfirm);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.dialog_translucent);
                // Not cancelable, so back presses and outside touches cannot close it; only the
                // button listeners dismiss it.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();

                dialog.setView(contentView, 50, 0, 50, 0);
                dialog.show();

                // Both listeners read QSID again at click time.
                btnConfirm.setOnClickListener(view -> {
                    // Saving true first makes later checks go straight to the callback.
                    app.spUtils.putBoolean("yinSiXieYiAndMianZe", true);
                    dialog.dismiss();

                    if (app.getQSIDFromMIniFile() == 31) {
                        showAuthorizationDialog();
                    } else {
                        if (callback != null) {
                            callback.onAccepted();
                        }
                    }
                });

                btnCancel.setOnClickListener(view -> {
                    // QSID 49: mode 0 saves false and still calls onAccepted, mode 1 saves false
                    // and calls onBackPressed; any other mode leaves the dialog open. QSID 31 only
                    // shows the notice and keeps the dialog up. Every other QSID saves false and
                    // ends the process with System.exit(0).
                    if (app.getQSIDFromMIniFile() == 49) {
                        if (mode == 0) {
                            app.spUtils.putBoolean("yinSiXieYiAndMianZe", false);
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onAccepted();
                            }
                        } else if (mode == 1) {
                            app.spUtils.putBoolean("yinSiXieYiAndMianZe", false);
                            dialog.dismiss();
                            act.onBackPressed();
                        }
                    } else if (app.getQSIDFromMIniFile() == 31) {
                        showDisagreeTip();
                    } else {
                        app.spUtils.putBoolean("yinSiXieYiAndMianZe", false);
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
            } else {
                if (callback != null) {
                    callback.onAccepted();
                }
            }
        } else {
            if (callback != null) {
                callback.onAccepted();
            }
        }
    }

    private void setupTipList(ListView mListView, Button btnConfirm) {
        // Gray matches the disabled state set before this call.
        btnConfirm.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_yinsi_gray));

        adapter = new MultiLayoutAdapter<TipInfor>(activity, new int[]{R.layout.dialog_tip_item}) {
            @Override
            protected void convert(ViewHolder holder, TipInfor item) {
                if (item == null) {
                    return;
                }

                CheckBox itemCheck = (CheckBox) holder.getView(R.id.item_check);
                TextView itemName = (TextView) holder.getView(R.id.item_name);

                itemName.setText(StringUtils.isEmpty((CharSequence) item.title) ? "" : item.title);

                // Any change disables confirm; a check then rescans every item and re-enables it
                // only when all are checked, so unchecking any box leaves it off.
                itemCheck.setOnCheckedChangeListener((compoundButton, isCheck) -> {
                    item.isChecked = isCheck;

                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_yinsi_gray));

                    if (isCheck) {
                        boolean isAllCheck = true;
                        for (int i = 0; i < tipList.size(); i++) {
                            // Indexes the adapter by tipList's size, since tipList is the list
                            // passed to setData below.
                            TipInfor temp = (TipInfor) adapter.getItemAt(i);
                            if (!temp.isChecked) {
                                isAllCheck = false;
                            }
                        }

                        if (isAllCheck) {
                            btnConfirm.setEnabled(true);
                            btnConfirm.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_yinsi_blue));
                        }
                    }
                });

                itemName.setOnClickListener(view -> {
                    // isUrl false means urlOrFileName names an asset shown by showPrivacyDetail;
                    // true opens it as a page under the detail title.
                    if (!item.isUrl) {
                        showPrivacyDetail(item.urlOrFileName);
                    } else {
                        PageOpener.open(app.getContext(), item.detailPageTitle, item.urlOrFileName, false);
                    }
                });
            }
        };

        mListView.setAdapter(adapter);
        adapter.setData(tipList);
    }


    // 授权对话框
    public void showAuthorizationDialog() {
        // Uses the activity and callback stored by checkPrivacyProtocol; if building or showing
        // throws, the error is logged and the callback never runs.
        try {
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            View contentView = inflater.inflate(R.layout.dialog_tip_info_agree, null, false);
            TextView tvTitle = contentView.findViewById(R.id.tv_title);
            TextView tvMsg = contentView.findViewById(R.id.tv_msg);
            TextView tvMsg1 = contentView.findViewById(R.id.tv_msg1);
            TextView tvMsg2 = contentView.findViewById(R.id.tv_msg2);
            TextView tvMsg3 = contentView.findViewById(R.id.tv_msg3);
            Button btnConfirm = contentView.findViewById(R.id.btn_confirm);

            tvTitle.setText("需要下列权限才能正常使用");
            tvMsg.setText("读取设备标识权限");
            tvMsg1.setText("由于监管机构要求交易时需要留痕,因此需要读取您的手机硬件信息.");
            tvMsg2.setText("获取设备存储权限");
            tvMsg3.setText("由于监管机构要求交易时需要留痕,同时为提升您的使用体验,记录崩溃日志,因此需要读取您的设备存储权限.");

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.dialog_translucent);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            dialog.setView(contentView, 50, 0, 50, 0);
            dialog.show();

            // The single button is the only way out: it dismisses and reports acceptance.
            btnConfirm.setOnClickListener(view -> {
                dialog.dismiss();
                if (this.callback != null) {
                    this.callback.onAccepted();
                }
            });
        } catch (Exception e) {
            Logger.logError("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * Receives a tip's urlOrFileName, reads it as asset text through AssetFileReader and shows it
     * without padding.
     */
    private void showPrivacyDetail(String detailPageTitle) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View contentView = inflater.inflate(R.layout.dialog_yinsi_mianze_deteail, null, false);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);

        tvContent.setText(AssetFileReader.read(activity, detailPageTitle));

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.dialog_translucent);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        dialog.setView(contentView, 0, 0, 0, 0);
        dialog.show();

        // tvConfirm is the only way to close this non-cancelable dialog.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
