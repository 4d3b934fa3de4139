package app.subject.stock.fragment;

import android.os.Message;
import android.widget.TextView;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.StockPos;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A summary card of the stock position pagers (StockPositionFragment, StockOpenActivity): a title
 * and three figures. A card that asks the stock trade session for today's list (146/3 or 146/5)
 * takes the reply from EventBus, so the page's own handler keeps the position replies.
 */
public abstract class StockCardFragment extends BaseFragment {

    private TextView[] labels;
    private TextView[] values;

    @Override
    public int getLayoutId() {
        return R.layout.stock_fragment_card;
    }

    @Override
    protected void initViews() {
        labels = new TextView[]{(TextView) rootView.findViewById(R.id.tv_card_label1),
                (TextView) rootView.findViewById(R.id.tv_card_label2), (TextView) rootView.findViewById(R.id.tv_card_label3)};
        values = new TextView[]{(TextView) rootView.findViewById(R.id.tv_card_value1),
                (TextView) rootView.findViewById(R.id.tv_card_value2), (TextView) rootView.findViewById(R.id.tv_card_value3)};
        ((TextView) rootView.findViewById(R.id.tv_card_title)).setText(title());
        String[] names = labels();
        for (int i = 0; i < labels.length; i++) {
            labels[i].setText(names[i]);
        }
    }

    protected abstract String title();

    protected abstract String[] labels();

    /**
     * The 146 sub-function this card asks for, or 0 when it asks for nothing.
     */
    protected int querySub() {
        return 0;
    }

    /**
     * The card's figures from the reply of querySub().
     */
    protected void onList(RecordSet list) {
    }

    protected void setValues(String... texts) {
        for (int i = 0; i < values.length && i < texts.length; i++) {
            values[i].setText(texts[i]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int sub = querySub();
        if (sub != 0 && app.isGpLogin && app.mTradegpNet != null) {
            StockPos pos = new StockPos();
            pos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            pos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            pos.market = 0;
            pos.start = 0;
            pos.num = 50;
            app.mTradegpNet.queryToday(pos, sub);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        Message msg = event.getMessage();
        if (values != null && msg.what == 100 && msg.arg2 == 146 && msg.arg1 == querySub()
                && msg.obj instanceof RecordSet) {
            onList((RecordSet) msg.obj);
        }
    }

    /**
     * A number field of the current row, 0 when empty.
     */
    protected static double number(RecordSet r, int field) {
        try {
            return Double.parseDouble(r.getString(field));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    protected static final int DEAL_AMOUNT = TradeProtocol.F_DEAL_AMOUNT;
}
