/*
 * Holds the process-wide app state behind one lazily created singleton: preference-key names for
 * each server class, connection objects and their address arrays, login flags, cached stock lists
 * and parsed config files. init runs initBasicData and then initOther. initBasicData sets up
 * Realm, Stetho and the DataManager, stores the Context, registers address keys, seeds default
 * preferences and opens the certification connection. initOther runs app-level setup and may
 * register a connectivity receiver. The init*TradeNet methods build trade connections from address
 * lists, preferring the last-used address, and the reset*Connect methods tear them down; config
 * getters parse asset or downloaded ini files, some on every call and others cached until cleared.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import sdk.base.connect.net.CertifyNetManager;
import sdk.base.connect.net.TradeGpNet;
import sdk.base.connect.net.TradeQhNet;
import net.dramenia.trade.TradeNet;
import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;
import net.dramenia.transport.TaskExecutor;
import sdk.base.connect.reconnect.GpReconnectHandler;
import sdk.base.connect.reconnect.QqReconnectHandler;
import sdk.base.data.DataManager;
import sdk.base.data.LocalDataSource;
import sdk.base.data.RemoteDataSource;
import app.oblatra.OblaTraRealmStore;
import base.lib.core.util.text.StringUtils;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lczq.qqb.fz.R;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeDataInfo;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.bean.ZxStockInfoOld;
import com.sellalia.common.receiver.NetworkChangedReceiver;
import com.sellalia.common.service.ActivityTracker;
import com.sellalia.newlogin.LoginAddressRegistry;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.ReportManager;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.litepal.LitePalApplication;

/**
 * 描述：公共方法类
 */
public class QlMobileApp {
    /**
     * Asset file names read by the config getters: CONFIGPATH feeds getMIniFile and
     * getQLMobileMIniFile, and HQPATH is parsed once and cached by getHqCfg.
     */
    private static final String TRADEPATH = "trade.cfg";
    private static final String TRADEZTPATH = "trade_zhongtai.cfg";
    private static final String CONFIGPATH = "qlmobile.cfg";
    private static final String HQPATH = "hq_server.ini";
    /**
     * TRADECFG names both the bundled asset and the file in the app's private files dir that
     * getTradeConfigure compares against it.
     */
    public static final String TRADECFG = "trade_server.ini";
    public static boolean isMove = false;    //是否可以滑动
    public static boolean isShow;

    /**
     * Defaults to true, so ReportManager registration in initBasicData only happens if
     * IsPrintLog(false) is called before init.
     */
    private boolean IsDebug = true;     //是否打开输出日志,默认开启
    /**
     * Every activity held here is finished and the list emptied by clearActivityList, which
     * ExitApp calls.
     */
    public List<Activity> mActivityList = new ArrayList<>();    //存储Activityt堆栈

    /**
     * These hold preference key names, not addresses. initBasicData sets them by appId (appId 1
     * gives "HqIpFz") and registers them with LoginAddressRegistry; an appId other than 0, 1 or 2
     * leaves them null.
     */
    public String RzIp;
    public String HqIp;
    public String QqIp;
    public String GpIp;
    public String QhIp;
    public String IMEI = "NoPermissionGetIMEI";
    public String IMSI = "NoPermissionGetIMSI";
    public String ICCID = "";
    public String LINENUMBER = "";

    public long lastTimeQQ = 0;
    public long lastTimeGP = 0;

    public boolean IsQQTimeOut = false;
    public boolean IsGPTimeOut = false;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile QlMobileApp mQlMobileApp = null;
    public Activity mainActivity = null;
    public boolean IsBackground = false; //是否进入后台
    public boolean IsShowImportNotice = false;  //是否显示顶部的重要通告
    public boolean IsShowRiskTip = false;

    /**
     * Each connection stays null until its init method builds it; resetQqConnect and
     * resetGpConnect dereference mTradeqqNet and mTradegpNet without a null check.
     */
    public TradeGpNet mTradegpNet = null;
    public TradeNet mTradeqqNet = null;
    public TradeQhNet mTradeqhNet = null;
    public HqNet mHqNet1 = null;
    public HqNet mHqNet2 = null;
    public HqNet mHqNet = null;
    public HqNet mMessageNet = null;

    public CertifyNetManager mCertifyNet = null;

    public boolean qqSdxEnable = true;
    public boolean gpSdxEnable = true;

    public boolean isTradeLogin = false;
    public boolean isqqReconnect = true;

    public boolean isGpLogin = false;
    public boolean isgpReconnect = true;

    public boolean isFuturesLogin = false;  //是否为期货登录

    public List<StockPosition> lstStock = new ArrayList<>();
    public int position = 0;

    /**
     * Each count is set to the length of the matching array just before that array is passed to
     * connect.
     */
    public int mAddrNum_hq = 0;
    public String[] mAddress_hq = null;

    public int mAddrNum_QQ = 0;
    public String[] mAddress_QQ = null;

    public int mAddrNum_message = 0;
    public String[] mAddress_message = null;

    public int mAddrNum_QH = 0;
    public String[] mAddress_QH = null;

    public int mAddrNum_GP = 0;
    public String[] mAddress_GP = null;

    public int mAddrNum_Certify = 0;
    public String[] mAddress_Certify = null;

    public TradeDataInfo trade = new TradeDataInfo(); //保存交易的一些信息

    public int COUNTQQ = 0;
    public int COUNTGP = 0;
    public AccountInfo qqAccountInfo = new AccountInfo();
    public AccountInfo gpAccountInfo = new AccountInfo();

    public ConnectAddress mConnectAddress = null;

    public String passport = ""; //保存通行证字符串

    public TMenu mTMenu = new TMenu();   //保存登录成功后返回的菜单数据

    public List<StockInfo> mStockInfos = new ArrayList<>();
    public List<TrendInfo> mTrendInfos = new ArrayList<>();
    public ArrayList<KLineInfo> mKLineInfo = new ArrayList<>();

    public KLineData kLineData = new KLineData();

    public List<ZxStockInfo> mZxStockInfos = new ArrayList<>();

    public String QQZJZH = "";
    public String GPZJZH = "";

    public boolean isPurchase = true;  //是否可申购
    public boolean isMarket = true;  //是否可市价

    public String ProgressTimeQQ = "30";
    public String ProgressTimeGP = "30";

    public String fileVersion = " ";   //配置文件版本号

    public List<ZxStockInfoOld> mZxStockInfosOld = new ArrayList<>();

    public String yybCode = " ";  //保存营业部代码

    public int pkgNum = 5;

    public String fieldPMDTxt; //用于保存手机滚动股票的配置
    public String dishPrice = ""; //盘口价格

    public BrokersInfo mBrokersInfo = null;

    public int LoginWay = 0;

    /**
     * Filled lazily by getTradeCfg and getHqCfg. mTradeIniFile is cleared by saveConfigFile and
     * resetConfigurationFile, so the next getTradeCfg call reads the file again.
     */
    private TradeConfig mTradeIniFile = null; //读取交易配置文件
    private TradeConfig mHqIniFile = null; //读取行情配置文件

    public boolean isForTxbj = false;
    public boolean isKCB_CYBGG = false; //科创版，创业板公告可查
    public boolean isShowUW = false;

    public String notificationMsg; //保存透传的消息
    public boolean isShowPHFS = true; //是否显示排行方式

    public boolean isUpdate = false; //是否可以更新 ~ 升级

    public List<String> addressTest = new ArrayList<>();

    public static byte queryCodeType;
    public static final String FUTURES_INI = "futures.ini";
    public static final String FUTURES_TRADE_INI = "futures_trade.ini";
    public static final String HQ_LIST_INI = "gphqlist.ini";

    /**
     * Filled by addActivityClassName and matched by currentPageIsInQQ against getLocalClassName;
     * initBasicData clears it at its end.
     */
    public List<String> activityClassNames = new ArrayList<>();

    private Context mContext;
    public QlmobileConfig mConfigInfo;
    public String echoInfo;

    public PreferenceHelper spUtils;
    private DataManager dataManager;

    public static QlMobileApp getInstance() {

        // The unlocked check avoids synchronizing on every call; the second check, inside the
        // lock, stops two racing threads from each creating an instance.
        if(mQlMobileApp == null){
            synchronized (QlMobileApp.class){
                if(mQlMobileApp == null)
                    mQlMobileApp = new QlMobileApp();
            }
        }
        return mQlMobileApp;
    }

    /**
     * Null-like names are ignored. A name already present under StringUtils.equals is not added
     * again, and stored entries rejected by StringUtils.isEmpty are skipped in the comparison.
     */
    public void addActivityClassName(String classNames) {
        if(StringUtils.isEmpty(classNames))
            return;

        for (String item : activityClassNames) {
            if(StringUtils.isEmpty(item))
                continue;

            if(StringUtils.equals(classNames, item))
                return;
        }
        activityClassNames.add(classNames);
    }

    //清楚堆栈中所有的activity
    public void clearActivityList() {
        // Each tracked activity is finished first, and the list is then emptied so it no longer
        // holds them.
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
    }

    public void IsPrintLog(boolean isPrint) {
        IsDebug = isPrint;
    }

    //刚进入支持app初始化的函数
    public void init(Context context, int appId) {
        // Order matters: initBasicData assigns mContext, which initOther needs when
        // getQSIDFromMIniFile reads the config asset.
        initBasicData(context, appId);
        initOther(context);
    }

    //初始化基本数据
    public void initBasicData(Context context, int appId) {
        // initRealm runs before mContext is assigned, so it works only with the passed context.
        initRealm(context);
        mContext = context;

        if (appId == 0) {
            RzIp = "RzIp";
            HqIp = "HqIp";
            QqIp = "QqIp";
            GpIp = "GpIp";
            QhIp = "QhIp";
        } else if (appId == 1) {
            RzIp = "RzIpFz";
            HqIp = "HqIpFz";
            QqIp = "QqIpFz";
            GpIp = "GpIpFz";
            QhIp = "QhIpFz";
        } else if (appId == 2) {
            RzIp = "RzIpTest";
            HqIp = "HqIpTest";
            QqIp = "QqIpTest";
            GpIp = "GpIpTest";
            QhIp = "QhIpTest";
        }

        spUtils = PreferenceHelper.getInstance(mContext);

        // Cached address lists under these keys are dropped before the keys are registered again
        // with LoginAddressRegistry.
        spUtils.remove("addr_attestation");
        spUtils.remove("addr_hq");
        spUtils.remove("addr_trade_qq");
        spUtils.remove("addr_trade_gp");

        LoginAddressRegistry.getInstance().register("addr_attestation", RzIp);
        LoginAddressRegistry.getInstance().register("addr_hq", HqIp);
        LoginAddressRegistry.getInstance().register("addr_trade_qq", QqIp);
        LoginAddressRegistry.getInstance().register("addr_trade_gp", GpIp);
        LoginAddressRegistry.getInstance().register("addr_trade_qh", QhIp);
        // With the default IsDebug of true this registration is skipped.
        if (!IsDebug)
            ReportManager.getInstance().register(mContext); //错误收集注册

        // These steps read spUtils, assigned above; initHybjFiled and initZxData use it without a
        // null check, so it must be set before they run.
        initCertifyNet();
        initTxbjFiled();
        initHybjFiled();
        initZxData();

        LitePalApplication.initialize(mContext);

        mConnectAddress = new ConnectAddress();

        // A default is written only when the key is missing or empty, so a user's choice survives
        // later init calls.
        if (TextUtils.isEmpty(spUtils.getString("SETTING_LOGIN_TIME"))) {
            spUtils.putString("SETTING_LOGIN_TIME", mContext.getResources().getString(R.string.always_login));
        }

        if (TextUtils.isEmpty(spUtils.getString("POSITION_FILTER_SETTINGS"))) {
            spUtils.putString("POSITION_FILTER_SETTINGS", mContext.getResources().getString(R.string.keep_one_day));
        }

        String jsonStr = spUtils.getString("k_setingdata");
        // is_pingcang is reset to false on every init, while the k_setingdata default is written
        // only when that key is absent.
        spUtils.putBoolean("is_pingcang", false);
        if (jsonStr == null || jsonStr.isEmpty()) {
            spUtils.putString("k_setingdata", new Gson().toJson(new KlineSetingInfor()));
        }

        // Each getMIniFile call reads and parses qlmobile.cfg again. A missing key or any value
        // other than 1 leaves the flag false.
        isKCB_CYBGG = getMIniFile().getInt("isKCB_CYBGG", "enable", 0) == 1;
        isShowUW = getMIniFile().getInt("isShowUW", "enable", 0) == 1;
        isShowPHFS = spUtils.getBoolean("show_ph_fs", true);

        // Because the list is cleared at the end, names registered before init are dropped.
        activityClassNames.clear();
    }

    /**
     * addList is not used; the connection is started through ConnectionManager.
     */
    public void initMessageNet(final List<String> addList) {
        ConnectionManager.getInstance().connectMessage(); //连接消息
    }

    public void initHqNet(final List<String> addList) {
        ConnectionManager.getInstance().connectHq(); //连接行情
    }

    public void initQqTradeNet(final List<String> addList) {
        // A null or empty list only logs an error and leaves mTradeqqNet and the address array as
        // they were.
        if (addList != null && addList.size() != 0) {

            // The shared executor is shut down before the new TradeNet is built and connected.
            TaskExecutor.getInstance().shutdownExecutor();

            mTradeqqNet = new TradeNet(this);

            if (spUtils == null) {
                spUtils = PreferenceHelper.getInstance(mContext);
            }

            String IP = spUtils.getString("select_addr_trade_qq");


            List<String> addressList = getAddrList(addList,IP);//优先只用上次连接的地址

            mAddrNum_QQ = addressList.size();
            mAddress_QQ = new String[mAddrNum_QQ];
            int i = 0;
            for (String item : addressList) {
                Logger.debug("期权交易地址---->" + item);
                mAddress_QQ[i++] = item;
            }
            mTradeqqNet.connect(mAddress_QQ, mAddrNum_QQ);
        } else {
            Logger.error("=========无期权交易连接地址========");
        }
    }

    //有匹配上次连接地址的项时只返回该项，否则返回全部地址
    private List<String> getAddrList(List<String> addList,String IP) {
        // Matching is by substring and stops at the first hit, so list order decides which entry
        // is kept when several contain IP.
        List<String> list = new ArrayList<>();
        if(!TextUtils.isEmpty(IP)) {
            for (String item : addList) {
                if (item.contains(IP)) {
                    list.add(item);
                    break;
                }
            }
        }
        // When nothing matched, the caller's own list instance is returned rather than a copy.
        if(list.size() == 0)
            return addList;
        return list;
    }

    public void initGpTradeNet(final List<String> addList) {
        if (addList != null && addList.size() != 0) {

            // Same flow as initQqTradeNet, using TradeGpNet and the select_addr_trade_gp
            // preference.
            TaskExecutor.getInstance().shutdownExecutor();

            mTradegpNet = new TradeGpNet(this);

            if (spUtils == null) {
                spUtils = PreferenceHelper.getInstance(mContext);
            }

            String IP = spUtils.getString("select_addr_trade_gp");

            List<String> addressList = getAddrList(addList,IP);//优先只用上次连接的地址

            mAddrNum_GP = addressList.size();
            mAddress_GP = new String[mAddrNum_GP];
            int i = 0;
            for (String item : addressList) {
                Logger.debug("股票交易地址---->" + item);
                mAddress_GP[i++] = item;
            }
            mTradegpNet.connect(mAddress_GP, mAddrNum_GP);
        } else {
            Logger.error("=========无期权交易连接地址========");
        }
    }

    public void initQhTradeNet(final List<String> addList) {
        // Unlike the options and stock paths, there is no executor shutdown and no preference for
        // the last-used address; every entry is passed to connect in list order.
        if (addList != null && addList.size() != 0) {
            mTradeqhNet = new TradeQhNet(this);
            mAddrNum_QH = addList.size();
            mAddress_QH = new String[mAddrNum_QH];
            int i = 0;
            for (String item : addList) {
                Logger.debug("期货交易地址---->" + item);
                mAddress_QH[i++] = item;
            }
            mTradeqhNet.connect(mAddress_QH, mAddrNum_QH);
        } else {
            Logger.error("=========无期货交易连接地址========");
        }
    }

    public void initQlmobileCfg() {
        // Builds a new QlmobileConfig from this instance on each call, replacing any earlier one.
        mConfigInfo = new QlmobileConfig(this);
    }

    private void initTxbjFiled() {
        // Reassigns spUtils from mContext, so mContext must be set first. The txbj_is_save flag
        // means the default list is written only once, until preferences are cleared.
        spUtils = PreferenceHelper.getInstance(mContext);
        if (!spUtils.getBoolean("txbj_is_save")) {
            // Twenty field ids in a fixed order; initHybjFiled seeds the same list under its own
            // key.
            List<Integer> mItems = new ArrayList<>();
            mItems.add(5);
            mItems.add(17);
            mItems.add(23);
            mItems.add(6);
            mItems.add(160);
            mItems.add(72);
            mItems.add(73);
            mItems.add(182);
            mItems.add(178);
            mItems.add(179);
            mItems.add(177);
            mItems.add(180);
            mItems.add(181);
            mItems.add(171);
            mItems.add(183);
            mItems.add(172);
            mItems.add(173);
            mItems.add(174);
            mItems.add(175);
            mItems.add(176);
            spUtils.saveTxbjFields(mItems);
            spUtils.putBoolean("txbj_is_save", true);
        }
    }

    private void initHybjFiled() {
        // Uses spUtils without a null check, so it must run after spUtils is assigned, as
        // initBasicData does.
        if (!spUtils.getBoolean("hybj_is_save")) {
            List<Integer> mItems = new ArrayList<>();
            mItems.add(5);
            mItems.add(17);
            mItems.add(23);
            mItems.add(6);
            mItems.add(160);
            mItems.add(72);
            mItems.add(73);
            mItems.add(182);
            mItems.add(178);
            mItems.add(179);
            mItems.add(177);
            mItems.add(180);
            mItems.add(181);
            mItems.add(171);
            mItems.add(183);
            mItems.add(172);
            mItems.add(173);
            mItems.add(174);
            mItems.add(175);
            mItems.add(176);
            spUtils.saveHybjFields(mItems);
            spUtils.putBoolean("hybj_is_save", true);
        }
    }

    private void initZxData() {
        String jsonStr = spUtils.getString("zx_data");
        Log.i("zxJson", "zxJson>>>" + jsonStr);
        // No saved data leaves mZxStockInfos as the empty list it was initialized to.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            // A successful parse replaces the list. If it throws, the same JSON is parsed again in
            // the older ZxStockInfoOld shape.
            mZxStockInfos = new Gson().fromJson(jsonStr, new TypeToken<List<ZxStockInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // Fallback path: eight fields of each old entry are copied into a new ZxStockInfo
                // appended to mZxStockInfos. If this parse also fails, the error is only printed
                // and the list stays as it was.
                mZxStockInfosOld = new Gson().fromJson(jsonStr, new TypeToken<List<ZxStockInfoOld>>() {
                }.getType());
                if (mZxStockInfosOld != null) {
                    for (ZxStockInfoOld zxStockInfoOld : mZxStockInfosOld) {
                        ZxStockInfo info = new ZxStockInfo();
                        info.name = zxStockInfoOld.name;
                        info.zqdm = zxStockInfoOld.zqdm;
                        info.market = zxStockInfoOld.market;
                        info.remind = zxStockInfoOld.remind;
                        info.hytype = zxStockInfoOld.hytype;
                        info.openType = zxStockInfoOld.openType;
                        info.bdFlag = zxStockInfoOld.bdFlag;
                        info.isReSelect = zxStockInfoOld.isReSelect;
                        mZxStockInfos.add(info);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    //初始化sdk必备数据
    public void initSDKData(Context context) {
        // Same as initSDKData(context, 1).
        SdkInitializer.init(context,1);
    }

    public void initSDKData(Context context, int i) {
        SdkInitializer.init(context, i);
    }

    public void initRealm(Context context) {
        // Obtains the PreferenceHelper singleton for this context before the rest of the setup.
        PreferenceHelper.getInstance(context);


        io.realm.Realm.init(context);
        // The Stetho Realm inspector is configured with deleteIfMigrationNeeded set to true.
        final RealmInspectorModulesProvider.Builder builder = RealmInspectorModulesProvider.builder(context)
                .withDeleteIfMigrationNeeded(true);

        Stetho.initialize(
                Stetho.newInitializerBuilder(context)
                        .enableDumpapp(Stetho.defaultDumperPluginsProvider(context))
                        .enableWebKitInspector(builder.build())
                        .build());

        // getDataManager returns this instance once it is built here.
        dataManager = new DataManager(new RemoteDataSource(), new LocalDataSource(context), new OblaTraRealmStore());
    }

    //设置其他外层操作配置
    public void initOther(Context context) {
        // The context is cast to Application, so a non-Application context throws
        // ClassCastException here.
        AppInitializer.init((Application) context);
        // Reads qlmobile.cfg again; when login/qsdm is 205, no connectivity receiver is
        // registered.
        if (getQSIDFromMIniFile() != 205)
            registerNetListener(context);
    }

    private void initCertifyNet() {
        if (spUtils == null) {
            spUtils = PreferenceHelper.getInstance(mContext);
        }
        // Example: two stored addresses give a two-element array and a count of 2. An empty list
        // yields a zero-length array, and connect is called with count 0.
        List<String> addressList = spUtils.getStringList("addr_attestation");
        String[] certifyAddrs = new String[addressList.size()];
        if (addressList.size() > 0) {
            for (int i = 0; i < addressList.size(); i++) {
                certifyAddrs[i] = addressList.get(i);
            }
        }

        mCertifyNet = new CertifyNetManager(this);
        mAddress_Certify = certifyAddrs;
        mAddrNum_Certify = mAddress_Certify.length;
        mCertifyNet.connect(mAddress_Certify, mAddrNum_Certify);
    }

    //注册网络监听广播
    public void registerNetListener(Context context) {
        // Each call registers a new receiver instance for CONNECTIVITY_ACTION on the given
        // context; nothing in this class unregisters it.
        NetworkChangedReceiver networkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkChangedReceiver, intentFilter);
    }

    /**
     * 读取配置信息
     */
    public TradeConfig getMIniFile() {
        // Reads and parses the asset on every call with no caching; initBasicData calls it twice
        // and initOther once more through getQSIDFromMIniFile.
        TradeConfig mIniFile = new TradeConfig();
        String strFile = "";
        strFile = mIniFile.readAsset(mContext, CONFIGPATH);
        mIniFile.parse(strFile);
        return mIniFile;
    }

    /**
     * Identical in behaviour to getMIniFile; appendAddressString calls it once per section.
     */
    public TradeConfig getQLMobileMIniFile() {
        TradeConfig qlmobileMIniFile = new TradeConfig();
        String strFile = "";
        strFile = qlmobileMIniFile.readAsset(mContext, CONFIGPATH);
        qlmobileMIniFile.parse(strFile);
        return qlmobileMIniFile;
    }

    public TradeConfig getTradMIniFile() {
        TradeConfig tradeMIniFile = new TradeConfig();
        String strFile = "";
        strFile = tradeMIniFile.readAsset(mContext, TRADEPATH);
        tradeMIniFile.parse(strFile);
        return tradeMIniFile;
    }

    public TradeConfig getTradZtMIniFile() {
        TradeConfig tradZtMIniFile = new TradeConfig();
        String strFile = "";
        strFile = tradZtMIniFile.readAsset(mContext, TRADEZTPATH);
        tradZtMIniFile.parse(strFile);
        return tradZtMIniFile;
    }

    /**
     * PLEDGED_INI is declared further down, but as a static constant it is usable here.
     */
    public TradeConfig getPledgedIniFile() {
        TradeConfig pledgedIniFile = new TradeConfig();
        String strFile = "";
        strFile = pledgedIniFile.readAsset(mContext, PLEDGED_INI);
        pledgedIniFile.parse(strFile);
        return pledgedIniFile;
    }

    public TradeConfig getStockHqCfg() {
        TradeConfig StockHqMIniFile = new TradeConfig();
        String strFile = "";
        strFile = StockHqMIniFile.readAsset(mContext, HQ_LIST_INI);
        StockHqMIniFile.parse(strFile);
        return StockHqMIniFile;
    }

    public TradeConfig getFuturesCfg() {
        TradeConfig futuresIni = new TradeConfig();
        String strFile = "";
        strFile = futuresIni.readAsset(mContext, FUTURES_INI);
        futuresIni.parse(strFile);
        return futuresIni;
    }

    private TradeConfig mFuturesIni = null;

    public TradeConfig getFuturesTradeCfg() {
        // Cached after the first call; nothing in this class clears it.
        if (mFuturesIni == null) {
            mFuturesIni = new TradeConfig();
            String strFile = "";
            strFile = mFuturesIni.readAsset(mContext, FUTURES_TRADE_INI);
            mFuturesIni.parse(strFile);
        }
        return mFuturesIni;
    }

    /**
     * 获取交易配置信息
     */
    public TradeConfig getTradeCfg() {
        // Built once and cached. With mBrokersInfo set, the asset name includes the broker code,
        // so qsdm "12" gives trade_server12.ini. Otherwise getTradeConfigure replaces the empty
        // TradeConfig created above.
        if (mTradeIniFile == null) {
            mTradeIniFile = new TradeConfig();
            if (mBrokersInfo != null) {
                //配置文件名为 trade_server + qsdm + .ini
                String configfilename = "trade_server" + mBrokersInfo.qsdm + ".ini";
                Logger.info("QLMobileApp", "读取配置文件:" + configfilename);
                String strFile = "";
                strFile = mTradeIniFile.readAsset(mContext, configfilename);
                mTradeIniFile.parse(strFile);
            } else {
                mTradeIniFile = getTradeConfigure();
            }
        }
        return mTradeIniFile;
    }

    /**
     * 获取行情ini文件
     */
    public TradeConfig getHqCfg() {
        // Cached on first call; nothing in this class resets it.
        if (mHqIniFile == null) {
            mHqIniFile = new TradeConfig();
            String strFile = mHqIniFile.readAsset(mContext, HQPATH);
            mHqIniFile.parse(strFile);
        }
        return mHqIniFile;
    }

    public static final String PLEDGED_INI =  "pledged.cfg"; //质押融资列表配置文件

    public boolean getIsDebug() {
        return IsDebug;
    }

    //判断是否读取服务器配置文件并读取其中的配置信息
    public TradeConfig getTradeConfigure() {
        //首先获取本地配置文件
        TradeConfig localTradeConfig = new TradeConfig(mContext, TRADECFG);
        String localConfigVer = localTradeConfig.getString("base", "ver", "");
        IsShowImportNotice = ("yes").equals(localTradeConfig.getString("login", "是否显示重要通告", ""));
        //获取服务器配置文件
        File file = new File(mContext.getFilesDir(), TRADECFG);
        // Looks for a file named trade_server.ini in the app's private files dir; without it, the
        // bundled asset is used.
        if (file.exists() && file.isFile()) {
            //读取服务器配置文件版本号
            TradeConfig serverTradeCfg = new TradeConfig();
            serverTradeCfg.readLocalFile(mContext, TRADECFG);
            String serverConfigVer = serverTradeCfg.getString("base", "ver", "");
            Logger.info("initCfgINI--->本地配置文件版本号 = " + localConfigVer
                    + ", 服务器配置文件版本号 = " + serverConfigVer);
            boolean qrCondition = false; //起效条件
            // Plain string comparison, not numeric. Server "1.10" against local "1.9" compares '1'
            // with '9' and is negative, so the local file is kept. A missing ver reads as "" and
            // never beats a non-empty local version.
            qrCondition = serverConfigVer.compareTo(localConfigVer) > 0;
            //判断服务器版本高则启用服务器配置文件
            if (qrCondition) {
                Logger.info("initCfgINI--->目前使用服务器配置文件");
                return serverTradeCfg;
            } else {
                Logger.info("initCfgINI--->目前本地服务器配置文件");
                return localTradeConfig;
            }
        } else {
            Logger.info("initCfgINI--->目前本地服务器配置文件");
            return localTradeConfig;
        }
    }

    public void saveConfigFile(String filename, byte[] buf) {
        FileOutputStream os = null;
        Logger.error("trade", "saveConfigFile--->fileName = " + filename);
        try {
            //文件内容写入本地
            os = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Logger.error(e.toString());
            return;
        }

        // The bytes are decoded with the UNICODE charset, then re-encoded by getBytes with the
        // platform default charset.
        String strFile = EncodingUtils.getString(buf, "UNICODE");

        try {
            os.write(0xfeff); // unicode文件的BOM头
            os.write(strFile.getBytes());
        } catch (IOException e) {
            Logger.error(e.toString());
            return;
        }

        try {
            os.close();
            Logger.info("initCfgINI--->服务器配置文件下载完成!");
            // The cache is cleared only after a successful close. The next getTradeCfg then
            // rebuilds and, if mBrokersInfo is null, reruns the version check. Each earlier
            // failure returns with the old cache kept.
            mTradeIniFile = null;
        } catch (IOException e1) {
            Logger.error(e1.toString());
            return;
        }

    }

    public void resetQqConnect() {
        // Clears the login and reconnect flags and cancels the QqReconnectHandler task before
        // disconnecting. mTradeqqNet must already exist from initQqTradeNet.
        isTradeLogin = false;
        isqqReconnect = false;
        QqReconnectHandler.getInstance().cancel(); //掉线处理任务取消
        ConnectionManager.getInstance().status = 0;
        mTradeqqNet.disconnect();
        mTradeqqNet.resetState();
    }

    public void resetGpConnect() {
        isGpLogin = false;
        isgpReconnect = false;
        GpReconnectHandler.getInstance().cancel(); //掉线处理任务取消
        // This path resets ConnectionManager.retryCount, while resetQqConnect resets its status
        // field.
        ConnectionManager.getInstance().retryCount = 0;
        mTradegpNet.disconnect();
        mTradegpNet.resetState();
    }

    public int getQSIDFromMIniFile() {
        int QSID = 0;
        TradeConfig qlmobileConfig = getMIniFile();
        // Returns 0 when the login section has no qsdm.
        QSID = qlmobileConfig.getInt("login", "qsdm", 0);
        return QSID;
    }

    //重置加载配置文件
    public void resetConfigurationFile(){
        // The next getTradeCfg call rebuilds from the broker asset or getTradeConfigure.
        if(mTradeIniFile != null)
            mTradeIniFile = null;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 当前Activity是否在已登记的页面列表中
     */
    public boolean currentPageIsInQQ() {
        // getLocalClassName gives the name relative to the app package, so registered names must
        // use that form. A null current activity or an empty name gives false.
        Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
        String currentActivityName = "";
        if (currentActivity != null)
            currentActivityName = currentActivity.getLocalClassName();
        boolean isCurrentPage = false;
        if (!StringUtils.isEmpty(currentActivityName)) {
            for (String item : activityClassNames) {
                if (!StringUtils.isEmpty(item)) {
                    if (StringUtils.equals(currentActivityName, item)) {
                        isCurrentPage = true;
                    }
                }
            }
        }

        return isCurrentPage;
    }

    public void ExitApp(){
        //清楚activity堆栈
        clearActivityList();

        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void EntrySdkHomePage(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }


    private StringBuilder originData = new StringBuilder();

    public String getAddresWithName() {
        StringBuilder sb = new StringBuilder();

        // Joins three sections with ';': type 1 from HqIp, type 2 from QqIp and type 6 from RzIp
        // in qlmobile.cfg. These section names are fixed and do not follow the appId-selected
        // keys.
        appendAddressString("HqIp", "addr", sb, "1");
        sb.append(";");
        appendAddressString("QqIp", "addr", sb, "2");
        sb.append(";");
        appendAddressString("RzIp", "addr", sb, "6");

        return sb.toString();
    }

    private void appendAddressString(String content, String name, StringBuilder sb, String type) {
        TradeConfig configInfo = getQLMobileMIniFile();

        // Example: num 2 appends "type=1,addr1=A|P|1,addr2=B|Q|1". Here A/P and B/Q are the first
        // and second '|' fields of ip1 and ip2. num 0 appends only "type=1,".
        int addressNum = configInfo.getInt(content, "num", 0);
        sb.append("type=" + type + ",");

        for (int i = 0; i < addressNum; i++) {
            String addr1 = configInfo.getString(content, "ip" + (i + 1), "");
            String IP = StringSplitUtils.getField(addr1, 1, '|');
            String PORT = StringSplitUtils.getField(addr1, 2, '|');
            String addressName = name + (i + 1);
            // An empty first field drops the addrN=IP part, but the port and "|1" are still
            // appended.
            if (!TextUtils.isEmpty(IP)) {
                sb.append(addressName + "=" + IP + "|");
            }
            sb.append(PORT + "|");
            sb.append("1");
            if (i != (addressNum - 1))
                sb.append(",");
        }
    }

    public String getZxCodeList() {
        StringBuilder builder = new StringBuilder();
        for (ZxStockInfo item : mZxStockInfos) {
            // Markets 1 and 2 get a leading zero, so market 1 with zqdm "123456" gives
            // "01123456,". Other markets are appended as their plain number, and every code, the
            // last included, ends with a comma.
            builder.append(item.market == 1 || item.market == 2 ? "0" + item.market : item.market)
                    .append(item.zqdm).append(",");
        }
        return builder.toString();
    }

    public DataManager getDataManager() {
        // Before initRealm has run, each call builds a new DataManager that is not stored.
        return dataManager != null ? dataManager : new DataManager(new RemoteDataSource(), new LocalDataSource(mContext), new OblaTraRealmStore());
    }
}
