/*
 * Shows a risk questionnaire and submits the chosen answers over the stock trading connection.
 * When the intent brings no questions, replies chain on the shared handler: the question reply
 * sends the choice query, the choice reply sends the paper query, and the paper reply builds the
 * page, so questions exist before choices attach to them. showPaper makes one RadioGroup per
 * question, and onClick reads them back by index into 'questNo:letter,' pairs. The answer reply
 * sets the result and finishes; replies with what 102 or 106 only show a toast.
 */
package com.sellalia.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import core.trade.client.net.QueryResponse;
import net.dramenia.trade.TradeProtocol;
import sdk.base.connect.net.TradeGpNet;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.login.RiskCheckData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风险测评（适当性）：试卷由调用方带来（paper_title、paper_item，股票下单时 from_where 2），
 * 或按 protical_index 向交易服务器取（试题 36、选项 37、试卷 39；期权登录时 from_where 1）。
 * 每题选一项（A..D）后提交答案（40），服务器评出新的风险等级，测评完成返回 273。测评由股票交易
 * 连接（mTradegpNet）上的客户问卷功能提供。
 */
public class RiskCheckActivity extends BaseActivity implements View.OnClickListener {

    private String protocolIndex;
    private String paperTitle;
    /**
     * Either the caller's list or one built from replies; answerGroups matches it index for index
     * once showPaper has run.
     */
    private List<RiskCheckData> questions = new ArrayList<>();
    /**
     * Rebuilt by showPaper; the submit loop reads group i for question i.
     */
    private final List<RadioGroup> answerGroups = new ArrayList<>();

    private TextView paperTitleText;
    private LinearLayout questionLayout;

    @Override
    @SuppressWarnings("unchecked")
    protected void initExtras() {
        protocolIndex = getIntent().getStringExtra("protical_index");
        paperTitle = getIntent().getStringExtra("paper_title");
        Serializable paper = getIntent().getSerializableExtra("paper_item");
        // Anything that is not a List leaves the empty list, which sends initData down the fetch
        // path.
        if (paper instanceof List) {
            questions = (List<RiskCheckData>) paper;
        }
    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_risk_check);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.optlogin_risk_check);
        paperTitleText = findViewById(R.id.tv_paper_title);
        questionLayout = findViewById(R.id.layout_risk_questions);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.btn_risk_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Without a stock connection the page closes at once with a toast, before anything is
        // shown.
        if (net() == null) {
            showToast("请先登录股票交易");
            finish();
        } else if (questions.isEmpty()) {
            net().setHandler(handler);
            net().queryQuestions(sdxInfo(""));
        } else {
            showPaper();
        }
    }

    private TradeGpNet net() {
        return app.mTradegpNet;
    }

    /**
     * Every request carries the stock account's ZJZH and PassWord plus protocolIndex; mutualValue
     * is empty for queries and holds the answer string on submit.
     */
    private SdxInfo sdxInfo(String mutualValue) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        info.mutualValue = mutualValue;
        return info;
    }

    private void showPaper() {
        paperTitleText.setText(paperTitle);
        // Cleared first so a rebuild neither duplicates questions nor leaves stale groups in
        // answerGroups.
        questionLayout.removeAllViews();
        answerGroups.clear();
        for (RiskCheckData question : questions) {
            TextView titleText = (TextView) getLayoutInflater().inflate(R.layout.ql_item_risk_question, questionLayout, false);
            titleText.setText(question.title);
            questionLayout.addView(titleText);
            RadioGroup group = new RadioGroup(this);
            for (int i = 0; i < question.chooseItem.size(); i++) {
                RadioButton choice = new RadioButton(this);
                // A unique id lets getCheckedRadioButtonId report the choice and findViewById find
                // it again in onClick.
                choice.setId(View.generateViewId());
                // The tag is the option letter: index 0 gives A, index 3 gives D, and a fifth
                // option would get E.
                choice.setTag((char) ('A' + i));
                choice.setText(question.chooseItem.get(i));
                group.addView(choice);
            }
            questionLayout.addView(group);
            answerGroups.add(group);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.btn_risk_submit) {
            StringBuilder answers = new StringBuilder();
            // Stops at the first unanswered question: with question 2 blank the toast reads 请回答第2题
            // and nothing is sent.
            for (int i = 0; i < questions.size(); i++) {
                RadioGroup group = answerGroups.get(i);
                // With nothing checked the id is -1 and findViewById returns null.
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                if (checked == null) {
                    showToast("请回答第" + (i + 1) + "题");
                    return;
                }
                // Each answer adds questNo, a colon, the letter and a comma: questions 1 and 2
                // answered B and A give '1:B,2:A,', trailing comma included.
                answers.append(questions.get(i).questNo).append(':').append(checked.getTag()).append(',');
            }
            net().setHandler(handler);
            net().submitRiskAnswers(sdxInfo(answers.toString()));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // For what 102 or 106, obj is shown only when it is a String.
        if (msg.what == 102 || msg.what == 106) {
            if (msg.obj instanceof String) showToast((String) msg.obj);
            return;
        }
        // Any other message that is not what 100 with a QueryResponse is ignored.
        if (msg.what != 100 || !(msg.obj instanceof QueryResponse)) {
            return;
        }
        QueryResponse response = (QueryResponse) msg.obj;
        if (msg.arg1 == TradeProtocol.SUB_GP_QUESTIONS) {
            // A new list replaces any earlier one, so a repeated fetch starts clean.
            questions = new ArrayList<>();
            for (int i = 0; i < response.getRowCount(); i++) {
                response.moveToRow(i);
                RiskCheckData data = new RiskCheckData();
                data.questNo = response.getInt(682);
                // The title is the number, 、 and the question text: number 3 and text X give
                // '3、X'.
                data.title = data.questNo + "、" + response.getString(685);
                questions.add(data);
            }
            net().queryRiskQuestions(sdxInfo(""));
        } else if (msg.arg1 == TradeProtocol.SUB_GP_CHOICES) {
            // Choices are assigned four per question in row order: rows 0 to 3 go to question 0,
            // rows 4 to 7 to question 1, and rows past the last question are dropped by the i / 4
            // bound.
            for (int i = 0; i < response.getRowCount() && i / 4 < questions.size(); i++) {
                response.moveToRow(i);
                questions.get(i / 4).chooseItem.add(response.getString(687));
            }
            net().queryRiskAnswers(sdxInfo(""));
        } else if (msg.arg1 == TradeProtocol.SUB_GP_PAPER) {
            // Read without moveToRow, from whichever row the response currently points to;
            // showPaper then builds the page from the questions gathered so far.
            paperTitle = response.getString(693);
            showPaper();
        } else if (msg.arg1 == TradeProtocol.SUB_GP_ANSWERS) {
            // An empty level gives the plain message; otherwise the level is appended.
            String level = response.getString(TradeProtocol.F_RISK_LEVEL);
            showToast(TextUtils.isEmpty(level) ? "风险测评完成" : "风险测评完成，风险等级：" + level);
            // Set before finish so the caller receives 273 with the closing activity.
            setResult(273);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the handler only if it is still this page's, so a handler set later by another
        // page is kept.
        if (net() != null && net().getHandler() == handler) {
            net().setHandler(null);
        }
        super.onDestroy();
    }
}
