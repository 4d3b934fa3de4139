/*
 * Reads and replaces locally stored HoldingStock rows in Realm. saveHoldings turns a reply
 * RecordSet into unmanaged HoldingStock objects. Then, in an async transaction, it deletes every
 * row with the same status and inserts the new ones. The query methods filter by status, market
 * and code. They wait for Realm's async result through a change listener and hand converted data
 * to a DataCallback. Each method takes its own default Realm instance and passes it to closeRealm
 * on its completion paths.
 */
package holding;

import android.text.TextUtils;

import app.options.core.net.HqPacket;
import callback.DataCallback;

import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.Logger;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries HoldingStock rows by holdType, market and code, and reports through DataCallback; the
 * stock account's replies fill them (saveHoldings).
 */
public class HoldingStockRepository {

    /**
     * Log tag passed to Logger in closeRealm.
     */
    private static final String TAG = "a";

    private static HoldingStockRepository instance;

    /**
     * Created on the first call and reused afterwards; the repository keeps no other state.
     */
    public static HoldingStockRepository getInstance() {
        if (instance == null) {
            instance = new HoldingStockRepository();
        }
        return instance;
    }

    // 查询持仓类型为 3 的记录
    public void queryHoldings(final StockInfo stockInfo,final DataCallback callback) {
        queryHoldingsByType(stockInfo,3,callback);
    }

    // 查询持仓类型为 2 的记录
    public void queryHoldingsType2(final StockInfo stockInfo, final DataCallback callback) {
        queryHoldingsByType(stockInfo,2,callback);
    }

    /**
     * Runs an async query for rows whose status equals holdType and whose market and code match
     * stockInfo. The market is compared in String form to match the text field filled by
     * saveHoldings. The callback gets a List of HoldingStockResp, which is empty when nothing
     * matches. Realm async queries need a Looper thread, and the listener runs on that thread.
     */
    public void queryHoldingsByType(final StockInfo stockInfo, final int holdType, final DataCallback callback) {
        final Realm realm = Realm.getDefaultInstance();
        final RealmQuery<HoldingStock> realmQuery = realm.where(HoldingStock.class);
        realmQuery.equalTo("status", holdType);
        realmQuery.equalTo("market", String.valueOf(stockInfo.market));
        realmQuery.equalTo("code", stockInfo.zqdm);
        RealmResults query = realmQuery.findAllAsync();
        query.addChangeListener(new RealmChangeListener<RealmResults<HoldingStock>>() {
            @Override
            public void onChange(RealmResults<HoldingStock> result) {
                // After success the listener is removed and the realm closed; otherwise later
                // writes to matching rows would call onSuccess again.
                if (result.isLoaded() && result.isValid()) {
                    List<HoldingStockResp> modifies = new ArrayList<>();
                    for (HoldingStock item : result) {
                        HoldingStockResp modify = new HoldingStockResp();
                        // Empty text leaves hsTradeType and hsCjl at their defaults.
                        if (!TextUtils.isEmpty(item.D())) {
                            modify.hsTradeType = Integer.parseInt(item.D());
                        }
                        modify.hsCjDate = item.l();
                        modify.hsCjTime = item.t();
                        // hsCbj takes the dealPrice field; for status other than 2, saveHoldings
                        // puts the cost value there.
                        modify.hsCbj = item.M();
                        if (!TextUtils.isEmpty(item.j())) {
                            modify.hsCjl = Long.parseLong(item.j());
                        }
                        modifies.add(modify);
                    }
                    callback.onSuccess(modifies);
                    result.removeAllChangeListeners();
                    closeRealm(realm);
                } else {
                    callback.onError();
                }
            }
        });
    }

    // 查询持仓类型为 1 的首条记录，并回调其 dealPrice
    public void queryLatestHolding(StockInfo stockInfo, final DataCallback callback) {
        final Realm realm = Realm.getDefaultInstance();
        final RealmQuery<HoldingStock> query = realm.where(HoldingStock.class);
        query.equalTo("status", 1);
        query.equalTo("market", String.valueOf(stockInfo.market));
        query.equalTo("code", stockInfo.zqdm);
        // findFirstAsync returns a placeholder at once. When no row matches, the loaded object is
        // invalid and the else branch calls onError.
        HoldingStock latestHolding = query.findFirstAsync();

        latestHolding.addChangeListener(new RealmChangeListener<HoldingStock>() {
            @Override
            public void onChange(HoldingStock holdingStock) {
                if (holdingStock.isLoaded() && holdingStock.isValid()) {
                    // For status 1 rows, this field holds the cost value written by saveHoldings.
                    String result = holdingStock.M();
                    // Delivers dealPrice as a String; the listener is removed and the realm closed
                    // after the delivery or the onError call.
                    callback.onSuccess(result);
                    holdingStock.removeAllChangeListeners();
                    closeRealm(realm);
                } else {
                    callback.onError();
                    holdingStock.removeAllChangeListeners();
                    closeRealm(realm);
                }
            }
        });
    }

    /**
     * 股票账户的当日成交（类型 2：买卖类别、成交价、成交量、日期、时间）或持仓（类型 1：成本价）存为本机的
     * 记录，替换该类型原有的记录。reply 的行选择不受影响。
     */
    public void saveHoldings(final int holdType, RecordSet reply) {
        RecordSet rows = new HqPacket(reply);
        final List<HoldingStock> holdings = new ArrayList<>();
        // The loop runs while moveToRow(i) returns true, and each row becomes one HoldingStock.
        for (int i = 0; rows.moveToRow(i); i++) {
            HoldingStock item = new HoldingStock();
            // Setting status to holdType lets the delete step and later queries find this set.
            item.d(holdType);
            item.x(rows.getString(TradeProtocol.F_MARKET));
            item.u(rows.getString(TradeProtocol.F_GP_CODE));
            item.e(rows.getString(TradeProtocol.F_GP_NAME));
            // Type 2 keeps trade details. Every other type stores only the cost value, and it goes
            // into dealPrice through o().
            if (holdType == 2) {
                item.l(rows.getString(TradeProtocol.F_MMLB));
                item.o(rows.getString(TradeProtocol.F_DEAL_PRICE));
                item.t(rows.getString(TradeProtocol.F_DEAL_QTY));
                item.m(rows.getString(TradeProtocol.F_DATE));
                item.s(rows.getString(TradeProtocol.F_DEAL_TIME));
            } else {
                item.o(rows.getString(TradeProtocol.F_GP_COST));
            }
            holdings.add(item);
        }
        // The objects are built before the transaction, so only the list enters the async
        // transaction, which runs with its own Realm r. Both the success and error callbacks close
        // the caller's instance.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(r -> {
            // Deleting first makes each save a full replacement for that status; rows with other
            // statuses are left alone.
            for (HoldingStock old : r.where(HoldingStock.class).equalTo("status", holdType).findAll()) {
                old.deleteFromRealm();
            }
            for (HoldingStock item : holdings) {
                r.insertOrUpdate(item);
            }
        }, () -> closeRealm(realm), error -> closeRealm(realm));
    }

    /**
     * The guard makes a repeat call on a closed instance a no-op. Realm counts instances, so each
     * getDefaultInstance needs one matching close.
     */
    private void closeRealm(Realm realm){
        if(realm != null && !realm.isClosed()){
            Logger.logInfo(TAG,"主动关闭realm");
            realm.close();
        }
    }

}
