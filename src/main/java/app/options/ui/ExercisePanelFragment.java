/*
 * Panel that takes the position chosen in the list, checks a typed quantity and sends an exercise
 * request on the shared trade connection with this fragment's handler attached. The reply comes
 * back through handleMessage, which filters on arg1 and shows the order number or the error. After
 * a success it clears the input and asks the linked PositionFragment to query again. That refresh
 * happens only if setPositionFragment was called.
 */
package app.options.ui;

import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.options.core.net.HqPacket;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;

import core.trade.client.net.QueryResponse;

import net.dramenia.trade.TradeProtocol;

/**
 * 行权页上方的面板：显示持仓列表选中的合约与可用数量，输入数量后申报行权（16 行权委托），
 * 成功后让持仓列表重新查询。
 */
public class ExercisePanelFragment extends BaseFragment implements OrderPanel {

    private TextView contractView;
    private TextView availableView;
    private EditText numEdit;
    /**
     * Null until a position is picked; submitExercise refuses to send while it is null.
     */
    private OrderQueryInfo selected;
    private PositionFragment positionFragment;

    public void setPositionFragment(PositionFragment positionFragment) {
        this.positionFragment = positionFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_exercise_panel;
    }

    @Override
    protected void initView() {
        contractView = rootView.findViewById(R.id.tv_exercise_contract);
        availableView = rootView.findViewById(R.id.tv_exercise_available);
        numEdit = rootView.findViewById(R.id.et_exercise_num);
        rootView.findViewById(R.id.btn_exercise).setOnClickListener(v -> submitExercise());
    }

    @Override
    public void onPositionSelected(String json) {
        // The whole row arrives as JSON and is parsed again on each selection, replacing the
        // previous choice.
        selected = new Gson().fromJson(json, OrderQueryInfo.class);
        contractView.setText(selected.hyName + "  " + selected.hydm);
        availableView.setText("可用数量：" + selected.kysl);
    }

    @Override
    public void onGroupData(HqPacket packet) {
    }

    private void submitExercise() {
        if (selected == null) {
            showMessage("请选择行权合约");
            return;
        }
        String num = numEdit.getText().toString().trim();
        // isDigitsOnly rejects signs and decimals. A digit string too large for an int makes
        // parseNum return -1, so 99999999999 is refused just like 0.
        if (TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num) || parseNum(num) <= 0) {
            showMessage("请输入正确的行权数量");
            return;
        }
        OrderBean bean = new OrderBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.market = selected.market;
        bean.gdzh = selected.gdzh;
        bean.hydm = selected.hydm;
        bean.wtNum = parseNum(num);
        // The handler is set just before sending, so this page receives the reply on the shared
        // connection.
        app.mTradeqqNet.setHandler(handler);
        showLoading("正在提交...");
        app.mTradeqqNet.sendRequest(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_EXERCISE, bean);
    }

    private static int parseNum(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Other replies on the shared connection are ignored, and the loading indicator stays up
        // until the exercise reply arrives.
        if (msg.arg1 != TradeProtocol.SUB16_EXERCISE) {
            return;
        }
        hideLoading();
        if (msg.what == 100 && msg.obj instanceof QueryResponse) {
            QueryResponse response = (QueryResponse) msg.obj;
            // Moves to the first row before reading the order number from it.
            response.moveToRow(0);
            showDialog("提示", "行权申报成功，委托编号：" + response.getString(TradeProtocol.D_ORDER_NO));
            numEdit.setText("");
            if (positionFragment != null) {
                positionFragment.requestPosition();
            }
        } else if (msg.what == 102 || msg.what == 106) {
            // Reached for what 102 or 106. It shows the server's text when obj is a String,
            // otherwise a timeout message; any other code only hides the loading indicator.
            showDialog("提示", msg.obj instanceof String ? (String) msg.obj : "请求超时");
        }
    }
}
