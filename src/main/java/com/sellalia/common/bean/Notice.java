/*
 * Stores one option reminder as a row of a LitePal table: because the class extends DataSupport,
 * its private fields map to columns that can be saved and queried. Name, code and dates are
 * strings, each reminder kind is an int flag set to 1 when present, and the two underlying prices
 * are doubles. The setters assign fields directly, with no checking.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

/**
 * 期权提醒记录（本地数据库表，按 tp / cq / xg / xq 列查询）
 */
public class Notice extends DataSupport {
    private String name;       //名称
    private String code;       //代码
    /**
     * Held as a yyyyMMdd string, so two dates compare correctly as text only when both have all
     * eight digits.
     */
    private String data;       //日期 yyyyMMdd（到期日等）
    private String cqData;     //除权数据
    private int tp;            //1 停牌
    private int cq;            //1 除权
    private int xg;            //1 新挂
    private int dq;            //1 到期
    private int xq;            //1 来自T型报价标的菜单
    private double yesterday;  //标的昨收价
    private double noterday;   //标的前收价

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCqData() {
        return cqData;
    }

    public void setCqData(String cqData) {
        this.cqData = cqData;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getCq() {
        return cq;
    }

    public void setCq(int cq) {
        this.cq = cq;
    }

    /**
     * xg, dq and xq, like yesterday below, have a setter but no getter in this class.
     */
    public void setXg(int xg) {
        this.xg = xg;
    }

    public void setDq(int dq) {
        this.dq = dq;
    }

    public void setXq(int xq) {
        this.xq = xq;
    }

    public void setYesterday(double yesterday) {
        this.yesterday = yesterday;
    }

    public double getNoterday() {
        return noterday;
    }

    public void setNoterday(double noterday) {
        this.noterday = noterday;
    }
}
