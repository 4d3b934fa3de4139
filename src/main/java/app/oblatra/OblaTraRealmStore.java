/*
 * Keeps a per-market dictionary of OblaTraItem entries in a Realm file and answers lookups on it.
 * saveDict deletes the stored rows of the response's market in an async transaction, and both of
 * its callbacks then call writeDict. writeDict inserts the new rows with sort flags read from the
 * ini file and saves the market's md5Flag on success. After any write, or when the list is empty,
 * handleMarketCache clears preference caches for markets 1 and 2. Each method that opens a Realm
 * keeps it in the shared realm field and releases it through closeRealm, which also clears the Rx
 * subscriptions.
 */
package app.oblatra;

import android.text.TextUtils;
import android.util.SparseArray;

import app.cache.manager.DictPreferenceManager;
import app.cache.manager.KcbSha1Manager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OblaTraItem;
import com.sellalia.common.bean.OblaTraRealmItem;
import com.sellalia.common.bean.OblaTraResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PinyinUtils;
import com.sellalia.utils.PreferenceHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

public class OblaTraRealmStore implements OblaTraStore {
    private static final String TAG = "h";
    private CompositeDisposable disposables;
    /**
     * Shared by all methods: each one that opens a Realm stores it here, and the async callbacks
     * close whatever instance the field holds when they run.
     */
    private Realm realm;

    /**
     * Sets the process-wide default configuration that every getDefaultInstance call here relies
     * on; a schema change deletes the file instead of migrating it, so stored rows are lost until
     * the next saveDict.
     */
    public OblaTraRealmStore() {
        RealmConfiguration.Builder dbBuilder = new RealmConfiguration.Builder();
        dbBuilder.deleteRealmIfMigrationNeeded();
        dbBuilder.name("qlRealm.realm");
        Realm.setDefaultConfiguration(dbBuilder.build());
    }

    @Override
    public void saveDict(OblaTraResp oblaTraResp) {
        try {
            // An empty list deletes and writes nothing and saves no md5Flag; only the market's
            // preference caches are cleared. A null list throws, and the catch below only prints
            // the exception.
            if(oblaTraResp.mDictList.size() == 0) {
                handleMarketCache(oblaTraResp.market);
                return;
            }
            realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery<OblaTraRealmItem> items = realm.where(OblaTraRealmItem.class);
                    items.equalTo("market", oblaTraResp.market);
                    RealmResults<OblaTraRealmItem> results = items.findAll();

                    Logger.logInfo(TAG, "删除的市场--->market:"+oblaTraResp.market+" ，个数："+results.size());
                    for (OblaTraRealmItem item:results) {
                        item.deleteFromRealm();
                    }
                }
            }, () -> {
                Logger.logInfo(TAG, "delete onSuccess");
                // This closes the field, not the transaction's parameter, before writeDict opens a
                // new instance into the same field.
                closeRealm(realm);

                writeDict(oblaTraResp);
            }, error -> {
                // On a failed delete the write still runs, and old rows whose primaryKey the new
                // list doesn't reuse remain.
                Logger.logInfo(TAG, "delete onError");
                closeRealm(realm);

                writeDict(oblaTraResp);
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can run without saveDict's delete; rows with a matching primaryKey are then
     * replaced and all others are kept.
     */
    public void writeDict(final OblaTraResp oblaTraResp) {
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Read inside the transaction, so a non-numeric entry makes parseInt throw,
                    // which fails the whole write and takes the error callback.
                    SparseArray<Integer> markets = loadSortMap("markets");//市场排序
                    SparseArray<Integer> types = loadSortMap("types");//证券类别排序

                    for (OblaTraItem dictItem : oblaTraResp.mDictList) {
                        // primaryKey joins the zqdm text and the market number, e.g. zqdm "abc" in
                        // market 2 gives "abc2".
                        OblaTraRealmItem item = new OblaTraRealmItem();
                        //主键
                        item.realmSet$primaryKey(dictItem.zqdm+dictItem.market);
                        item.realmSet$market(dictItem.market);
                        item.realmSet$zqdm(dictItem.zqdm);
                        // Filled from zj_realZqdm; queryFuzzy returns this column as the name for
                        // market 23.
                        item.realmSet$zj_realzqmc(dictItem.zj_realZqdm);
                        item.realmSet$subMatter(dictItem.subMatter);
                        item.realmSet$zqlb(dictItem.zqlb);
                        item.realmSet$subMatter_dm(dictItem.subMatter_dm);
                        item.realmSet$zqmc(dictItem.zqmc);
                        item.realmSet$sortFlag(getMarketSortFlag(dictItem, markets));//市场排序
                        item.realmSet$zqlbSortFlag(getZqlbSortFlag(dictItem, types));//业务分类排序
                        // When neither case matches, e.g. market 5 with an empty zqmc or market 23
                        // with an empty zj_realZqdm, mcIndex is left unset, with no fallback to
                        // the other field.
                        if(!TextUtils.isEmpty(dictItem.zqmc) && dictItem.market != 23) {
                            //保存证券名称索引---市场23除外
                            item.realmSet$mcIndex(PinyinUtils.getIndex(dictItem.zqmc));
                        }else if(dictItem.market == 23 && !TextUtils.isEmpty(dictItem.zj_realZqdm)){
                            //市场23用代码索引
                            item.realmSet$mcIndex(PinyinUtils.getIndex(dictItem.zj_realZqdm));
                        }
                        // Replaces any stored row with the same primaryKey, so duplicates within
                        // the list keep the last one.
                        realm.insertOrUpdate(item);
                    }
                }
            }, () -> {
                //每个市场的md5标识
                Logger.logInfo(TAG, "md5show: cachemd5Flag = " + oblaTraResp.market + "-" + oblaTraResp.md5Flag);
                // The md5Flag is saved only here, after a successful write.
                QlMobileApp.getInstance().getDataManager().saveMd5Flag(oblaTraResp.market, oblaTraResp.md5Flag);

                Logger.logInfo(TAG, "onSuccess--->market:" + oblaTraResp.market + " 时间:" + DateUtils.currentTime());
                handleMarketCache(oblaTraResp.market);
                closeRealm(realm);
            }, error -> {
                // A failed write saves no md5Flag but still clears the market's caches.
                Logger.logInfo(TAG, "onError--->market:" + oblaTraResp.market + " 时间:" + DateUtils.currentTimeText());
                Logger.logError(TAG, "onError: " + error.toString());
                handleMarketCache(oblaTraResp.market);
                closeRealm(realm);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the position of zqlb in the ini "types" list, or 127 when it is absent; with types
     * "3,1,7", zqlb 1 gives 1 and zqlb 9 gives 127.
     */
    private int getZqlbSortFlag(OblaTraItem dictItem, SparseArray<Integer> types) {
        Integer zqlbFlag = types.get(dictItem.zqlb);
        return zqlbFlag != null ? zqlbFlag : 127;
    }
    /**
     * Runs synchronously on the calling thread, matching market exactly and zqdm ignoring case;
     * returns "" when no row matches or the query throws.
     */
    @Override
    public String getSubMatterDm(int market, String zqdm) {
        realm = Realm.getDefaultInstance();

        String maitterDm = "";

        try {
            RealmQuery<OblaTraRealmItem> items = realm.where(OblaTraRealmItem.class);
            items.equalTo("market", market);
            items.equalTo("zqdm", zqdm, Case.INSENSITIVE);
            OblaTraRealmItem item = items.findFirst();
            // The value is read from a detached copy, before finally closes the realm.
            if(item != null) maitterDm = realm.copyFromRealm(item).realmGet$subMatter_dm();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeRealm(realm);
        }

        return maitterDm;
    }

    /**
     * 清除市场对应的缓存
     */
    private void handleMarketCache(int market) {
        // Market 1 clears the "kcb_sha1" preference and KcbSha1Manager, and market 2 clears
        // DictPreferenceManager; other markets clear nothing.
        if (market == 1) {
            PreferenceHelper.getInstance(QlMobileApp.getInstance().getContext()).putString("kcb_sha1", "");
            KcbSha1Manager.getInstance().clear();
        } else if (market == 2) {
           DictPreferenceManager.getInstance().clear();
        }
    }

    /**
     * 获取文件里的排序规则
     */
    private SparseArray<Integer> loadSortMap(String group) {
        // Reads a comma-separated list from section "requestdict", key group; a missing key gives
        // "", which yields an empty map.
        String val = QlMobileApp.getInstance().getMIniFile().readString("requestdict", group, "");
        String[] split = val.split(",");
        SparseArray<Integer> sparseArray = new SparseArray<>();
        int sort = 0;
        // Each non-empty entry maps to its position among the non-empty entries: "2,1,,4" gives 2
        // to 0, 1 to 1 and 4 to 2.
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                sparseArray.put(Integer.parseInt(s), sort++);
            }
        }
        return sparseArray;
    }

    /**
     * 设置数据库查询排序--市场
     * @return sortFlag
     */
    private int getMarketSortFlag(OblaTraItem dictItem, SparseArray<Integer> markets) {
        // Items with zqlb 1 always get 100. Any other item whose market is not in the list gets
        // 127, as unlisted categories do in getZqlbSortFlag.
        return dictItem.zqlb != 1 ? markets.get(dictItem.market, 127) : 100;
    }

    /**
     * Synchronous on the calling thread; matches rows of the given market whose zqmc contains
     * queryCode, case-sensitive by Realm's default.
     */
    @Override
    public List<StockInfo> queryFuzzy(String queryCode, int market) {
        realm = Realm.getDefaultInstance();

        final List<StockInfo> mDatas = new ArrayList<>();

        try {
            RealmQuery<OblaTraRealmItem> items = realm.where(OblaTraRealmItem.class);
            items.equalTo("market", market);
            items.contains("zqmc", queryCode);
            RealmResults<OblaTraRealmItem> results = items.findAll();

            // mDatas holds only what this subscription delivers before finally runs closeRealm,
            // which clears the subscription; the log below reports that count.
            final Disposable disposable = results.asFlowable()
                    .flatMap((Function<RealmResults<OblaTraRealmItem>, Publisher<OblaTraRealmItem>>) list -> Flowable.fromIterable(list))
                    .map(item -> {
                        StockInfo si = new StockInfo();
                        // Markets above 127 wrap in the byte cast, e.g. 200 becomes -56.
                        si.market = (byte) item.realmGet$market();
                        // For market 23 the returned name is zj_realzqmc, even though the search
                        // matched zqmc.
                        if(market == 23){
                            si.zqmc = item.realmGet$zj_realzqmc();
                        }else{
                            si.zqmc = item.realmGet$zqmc();
                        }
                        si.zqdm = item.realmGet$zqdm();

                        return si;
                    }).subscribe(new Consumer<StockInfo>() {
                        @Override
                        public void accept(StockInfo s) throws Exception {
                            mDatas.add(s);
                        }
                    });
            addSubscription(disposable);
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeRealm(realm);
        }

        Logger.logInfo(TAG, "queryStockFuzzy: " + mDatas.size());

        return mDatas;
    }

    /**
     * Subscriptions are cleared before the close for every caller, including getSubMatterDm; a
     * null or already closed realm is skipped.
     */
    private void closeRealm(Realm realm) {
        cancelSubscriptions();

        if(realm != null && !realm.isClosed()) {
            Logger.logInfo(TAG, "主动关闭realm");
            realm.close();
        }
    }

    private void addSubscription(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * clear disposes the held subscriptions but keeps the container usable for later
     * addSubscription calls.
     */
    private void cancelSubscriptions() {
        if(disposables != null) {
            disposables.clear();
        }
    }
}
