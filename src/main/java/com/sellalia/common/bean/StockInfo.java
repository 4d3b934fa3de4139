package com.sellalia.common.bean;

/**
 * 行情数据（价格类字段为按 priceTimes 位小数放大的整数）；按代码排序
 */
public class StockInfo implements Comparable<StockInfo> {
    public int pageId;              //请求页面标识，原样带回
    public boolean isPush;          //是否为推送数据

    public byte market;             //市场
    public String zqdm;             //证券代码
    public String zqmc;             //证券名称
    public String zqmc_qq;          //期权合约名称
    public byte zqlb;               //证券类别
    public int stockType;           //期权类型 0认购 1认沽
    public byte priceTimes;         //价格小数位数
    public byte xsws;               //结算价小数位数
    public Short VOLUNIT = 1;       //成交量单位
    public int unit;                //现手单位
    public String status;           //交易状态代码
    public int kcbStatus;           //科创板交易状态
    public int cybStatus;           //创业板交易状态
    public int hqtime;              //行情时间
    public int minuteCount;         //分时总分钟数
    public int timeNum;             //交易时段个数
    public String[] startTime = new String[0];  //各交易时段开始时间
    public String[] endTime = new String[0];    //各交易时段结束时间

    public int now;                 //现价
    public double titleNow;         //现价（实际价格）
    public int yesterday;           //昨收
    public int ZRJSJ;               //昨日结算价
    public int jrjsj;               //今日结算价
    public int open;                //开盘
    public int high;                //最高
    public int low;                 //最低
    public int average;             //均价
    public int buy;                 //买价
    public int sell;                //卖价
    public int zxj;                 //最新价
    public int upprice;             //涨停价
    public int downprice;           //跌停价
    public int zd;                  //涨跌
    public int zf;                  //涨幅
    public int zf5;                 //5分钟涨幅
    public int amplitude;           //振幅
    public int sj;                  //市净率
    public int syl;                 //市盈率
    public int hsl;                 //换手率
    public int lb;                  //量比
    public int wb;                  //委比
    public int qrd;                 //强弱度
    public int jjjz;                //基金净值
    public int mnjz;                //模拟净值
    public int index_up;            //上涨家数
    public int index_same;          //平盘家数
    public int index_down;          //下跌家数

    public long volume;             //成交量
    public long amount;             //成交额
    public long realvol;            //现手
    public long npzl;               //内盘
    public long wpzl;               //外盘
    public long ltgb;               //流通股本
    public long zgb;                //总股本
    public long ltsz;               //流通市值
    public long zsz;                //总市值
    public long kcbFX;              //科创板发行
    public long zzcgb;              //总资产

    public int[] buyprice = new int[5];     //买1..买5价
    public long[] buyvolume = new long[5];  //买1..买5量
    public int[] sellprice = new int[5];    //卖1..卖5价
    public long[] sellvolume = new long[5]; //卖1..卖5量

    //期权
    public long cc;                 //持仓量
    public long zrcc;               //昨日持仓
    public int KC;                  //开仓
    public int PC;                  //平仓
    public int llPrice;             //理论价格
    public int inValue;             //内在价值
    public int timeValue;           //时间价值
    public int yjl;                 //溢价率
    public int gg;                  //杠杆
    public int zsgg;                //真实杠杆
    public int xsd;                 //虚实度
    public int yb;                  //隐波
    public int Delta;
    public int Gamma;
    public int Vega;
    public int Theta;
    public int Rho;
    public int dqDate;              //到期日 yyyyMMdd

    //提醒标记（1 表示有）
    public int tp;                  //停牌
    public int cq;                  //除权
    public int xg;                  //新挂
    public int dq;                  //到期

    //盘后固定价格交易
    public int phcjj;               //盘后成交价
    public long phBuyNum;           //盘后买入量
    public long phSellNum;          //盘后卖出量
    public long phl;                //盘后量
    public double phe;              //盘后额
    public PHWeighed mPHWeighed = new PHWeighed();  //质押回购加权数据

    public StockInfo() {
    }

    public StockInfo(byte market, String zqmc) {
        this.market = market;
        this.zqmc = zqmc;
    }

    public StockInfo(byte market, String zqdm, String zqmc) {
        this.market = market;
        this.zqdm = zqdm;
        this.zqmc = zqmc;
    }

    /**
     * 按证券代码升序，没有代码的排在最前
     */
    @Override
    public int compareTo(StockInfo other) {
        String code = zqdm == null ? "" : zqdm;
        String otherCode = other == null || other.zqdm == null ? "" : other.zqdm;
        return code.compareTo(otherCode);
    }

    /**
     * 质押回购加权数据（放大 10^6 的整数）
     */
    public static class PHWeighed {
        public long ulWARate;           //加权平均利率
        public long ulWABP;             //加权平均价
        public long ulWAPreCloseRate;   //昨收盘加权平均利率
    }
}
