package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 组合策略持仓
 */
public class GroupPositionInfo {
    public int xuhao;               //序号
    public int market;              //交易市场
    public String comboCode;        //组合策略代码
    public String comboName;        //组合策略名称
    public String comboId;          //组合编码
    public String kysl;             //可用数量
    public String kbsl;             //可拆分数量
    public int dqDate;              //到期日 yyyyMMdd
    public int legCount;            //成分合约个数

    public String LegCode1;         //第一腿合约代码
    public String LegName1;         //第一腿合约名称
    public String LegType1;         //第一腿合约类型 C/P
    public int LegDirect1;          //第一腿持仓方向
    public String LegoneItemFdyk1;  //第一腿单张浮动盈亏
    public String LegCode2;
    public String LegName2;
    public String LegType2;
    public int LegDirect2;
    public String LegoneItemFdyk2;

    public String zuHeFdyk;         //组合浮动盈亏
    public String dwbzjsq;          //单位保证金（释放前）
    public String dwbzjsf;          //单位保证金（释放）
    public String bzjsq;            //保证金（释放前）
    public String bzjsf;            //保证金（释放）
    public boolean isShowbzjsf;     //是否显示释放保证金
    public boolean isSelected;      //是否选中

    public Map<Integer, String> FiledList = new HashMap<>();  //显示字段：字段id -> 值
}
